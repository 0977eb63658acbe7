package com.cocos.analytics.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** The heartbeat event, which also carries the app's package name. */
public class e extends c {
    private final String a;

    public e(Context context) {
        super("heartbeat");
        a = context.getPackageName();
    }

    @Override
    public JSONObject b() {
        JSONObject object = super.b();
        try {
            object.put("package", a);
        } catch (JSONException ex) {
            com.cocos.analytics.c.b.a(ex);
        }
        return object;
    }
}
