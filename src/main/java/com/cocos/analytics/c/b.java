package com.cocos.analytics.c;

import android.util.Log;

/** The analytics agent's log. */
public final class b {
    private static final String TAG = "CocosAnalytics";

    public static void a(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void b(String message) {
        Log.e(TAG, message);
    }

    public static void c(String message) {
        Log.d(TAG, message);
    }
}
