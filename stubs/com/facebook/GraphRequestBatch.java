// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestBatch {
    private final GraphRequest[] mRequests;

    public GraphRequestBatch(GraphRequest... requests) {
        mRequests = requests;
    }

    public void setTimeout(int timeoutInMilliseconds) {
        // Nothing goes over a network here, so nothing can time out.
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : mRequests) {
                    request.answer();
                }
            }
        });
    }
}
