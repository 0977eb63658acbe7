/*
 * Runs on the worker's upload thread. It reads every waiting record, POSTs them as one JSON array
 * to the agent's URL, and deletes them up to the last id read only on a 2xx answer. After any
 * other status or an IOException, the records stay and the next checkAndUploadLog submits a new
 * task.
 */
package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.c.AnalyticsLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * The upload: POSTs the waiting records as one JSON array to the collector and deletes them once
 * it answers 2xx; otherwise they wait for the next try.
 */
final class UploadTask implements Runnable {

    /**
     * The worker argument is not kept; the task reaches state only through RecordDatabase and
     * CAAgent.
     */
    UploadTask(AnalyticsWorker instance) {
    }

    @Override
    public void run() {
        JSONArray records = new JSONArray();
        long last = RecordDatabase.read(records);
        // -1 means the store was empty, so no request is made.
        if (last == -1) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(CAAgent.sharedInstance().getUrl()).openConnection();
            // The 15 s connect and read limits bound how long this thread, and therefore the next
            // upload, can be held.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            // Try-with-resources closes the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(records.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Integer division: 200 and 204 give 2, 302 gives 3 and 500 gives 5, so only 2xx
            // deletes.
            if (code / 100 == 2) {
                RecordDatabase.delete(last);
            } else {
                AnalyticsLog.error("upload failed, the collector answered " + code);
            }
        } catch (IOException ex) {
            AnalyticsLog.error(ex);
        } finally {
            if (connection != null) {
                // Runs in finally, so the connection is released after an IOException too.
                connection.disconnect();
            }
        }
    }
}
