package com.cocos.analytics.b;

/** Every 60 seconds: the heartbeat. */
final class c implements Runnable {
    private final a instance;

    c(a instance) {
        this.instance = instance;
    }

    @Override
    public void run() {
        a.access$2800(instance);
    }
}
