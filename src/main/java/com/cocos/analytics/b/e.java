package com.cocos.analytics.b;

/** After an event is queued: writes the buffered events and uploads the waiting records. */
final class e implements Runnable {
    private final a instance;

    e(a instance) {
        this.instance = instance;
    }

    @Override
    public void run() {
        a.access$2300(instance);
    }
}
