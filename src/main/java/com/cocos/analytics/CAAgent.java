package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.b.AnalyticsWorker;

/**
 * The analytics agent: holds the application context and the collector's URL, and runs the worker
 * that queues, stores and uploads events.
 */
public final class CAAgent {
    private static final CAAgent instance = new CAAgent();

    private Context context;
    private String url;
    private AnalyticsWorker worker;

    public static CAAgent sharedInstance() {
        return instance;
    }

    public static void init(Context context, String collectorUrl) {
        instance.context = context.getApplicationContext();
        instance.url = collectorUrl;
        // A second init before onDestroy keeps the one worker and its threads.
        if (instance.worker == null) {
            instance.worker = new AnalyticsWorker();
        }
    }

    public static void onResume() {
        if (instance.worker != null) {
            instance.worker.enableHeartbeat();
        }
    }

    public static void onPause() {
        if (instance.worker != null) {
            instance.worker.disableHeartbeat();
        }
    }

    public static void onDestroy() {
        if (instance.worker != null) {
            instance.worker.destroy();
            instance.worker = null;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }
}
