package com.cocos.analytics.b;

/** Every 30 seconds and after each added event: writes the buffered events and uploads the waiting records. */
final class CheckAndUploadTask implements Runnable {
    private final AnalyticsWorker instance;

    CheckAndUploadTask(AnalyticsWorker instance) {
        this.instance = instance;
    }

    @Override
    public void run() {
        AnalyticsWorker.checkAndUploadLog(instance);
    }
}
