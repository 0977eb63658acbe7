package com.cocos.analytics.b;

/** After an event is queued: the same as b, at once. */
final class e extends b {

    e(a instance) {
        super(instance);
    }
}
