package com.cocos.analytics.a;

import org.json.JSONException;
import org.json.JSONObject;

/** An analytics event: its name and the time it was made. */
public class c {
    private final String a;
    private final long b;

    public c(String name) {
        a = name;
        b = System.currentTimeMillis();
    }

    public JSONObject b() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", a);
            object.put("time", b);
        } catch (JSONException ex) {
            com.cocos.analytics.c.b.a(ex);
        }
        return object;
    }
}
