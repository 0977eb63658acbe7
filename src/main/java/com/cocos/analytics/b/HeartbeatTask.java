/*
 * Runnable that the scheduler runs every 60 s; sendHeartbeat itself decides whether a heartbeat is
 * queued.
 */
package com.cocos.analytics.b;

/** Every 60 seconds: the heartbeat. */
final class HeartbeatTask implements Runnable {
    private final AnalyticsWorker instance;

    HeartbeatTask(AnalyticsWorker instance) {
        this.instance = instance;
    }

    @Override
    public void run() {
        AnalyticsWorker.sendHeartbeat(instance);
    }
}
