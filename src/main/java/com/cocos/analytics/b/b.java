package com.cocos.analytics.b;

/** Every 30 seconds: writes the buffered events and uploads the waiting records. */
class b implements Runnable {
    private final a instance;

    b(a instance) {
        this.instance = instance;
    }

    @Override
    public void run() {
        a.access$2300(instance);
    }
}
