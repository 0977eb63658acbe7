// Stand-in for the Cocos2d-x engine (a host, not rebuilt here); the main
// looper stands for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static boolean sActivityVisible;

    static void init(Activity activity) {
        sActivity = activity;
    }

    static void setActivityVisible(boolean visible) {
        sActivityVisible = visible;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
