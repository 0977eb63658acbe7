/*
 * Models one analytics event as a name plus the wall-clock time it was created, and turns it into
 * the JSON object that the worker buffers and stores.
 */
package com.cocos.analytics.a;

import com.cocos.analytics.c.AnalyticsLog;

import org.json.JSONException;
import org.json.JSONObject;

/** An analytics event: its name and the time it was made. */
public class Event {
    private final String name;
    /**
     * Milliseconds since the epoch, taken once in the constructor, so it records when the event
     * was made rather than when it was flushed or uploaded.
     */
    private final long time;

    public Event(String name) {
        this.name = name;
        time = System.currentTimeMillis();
    }

    public JSONObject toJson() {
        // A new object is built on each call; if a put throws, the error is logged and the object
        // is returned with whatever it already holds.
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("time", time);
        } catch (JSONException ex) {
            AnalyticsLog.error(ex);
        }
        return object;
    }
}
