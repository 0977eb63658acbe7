/*
 * Moves events from an in-memory JSON buffer into RecordDatabase, and from there to the collector.
 * addEvent puts an event in the buffer and queues a check. checkAndUploadLog runs on one scheduler
 * thread, both every 30 s and after each event: it flushes the buffer to the store and, when
 * records are waiting, hands an UploadTask to a separate upload thread. The scheduler also runs a
 * heartbeat every 60 s, which is gated by a flag that CAAgent sets from the activity lifecycle.
 * destroy flushes and then shuts down both executors.
 */
package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.Event;
import com.cocos.analytics.a.HeartbeatEvent;
import com.cocos.analytics.c.AnalyticsLog;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class AnalyticsWorker
{
    /**
     * Static, so it is shared by every worker instance; it guards appends to buffer and its swap
     * for a new array.
     */
    private static final Object bufferLock = new Object();
    private ScheduledExecutorService scheduler = null;
    ExecutorService uploadExecutor = null;
    /**
     * Future of the last submitted UploadTask; checkAndUploadLog reads it so that at most one
     * upload is in flight.
     */
    Future upload = null;

    private JSONArray buffer = new JSONArray();

    boolean heartbeatEnabled = false;

    public AnalyticsWorker()
    {
        // A single thread runs both periodic tasks and every check that addEvent queues, so these
        // never overlap with each other.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // First run after 30 s; after that, each run starts 30 s after the previous one ends
        // (fixed delay, not fixed rate).
        scheduler.scheduleWithFixedDelay(
                new CheckAndUploadTask(this), 30, 30, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(
                new HeartbeatTask(this), 60, 60, TimeUnit.SECONDS);
        // A separate thread, so a slow POST does not hold up flushing and heartbeats; uploads
        // still run one after another.
        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    // Writes buffered events to the database and starts an upload when records are waiting.
    static void checkAndUploadLog(AnalyticsWorker instance)
    {
        AnalyticsLog.debug("checkAndUploadLog");
        if(!RecordDatabase.isOpen())
        {
            RecordDatabase.open();
        }
        // Checked again because open can leave the store closed, for example when there is no
        // context yet or SQLite throws.
        if(!RecordDatabase.isOpen())
        {
            AnalyticsLog.error("checkAndUploadLog, database is not open!");
        }
        else
        {
            // Flushing first means that events buffered since the last run are counted and
            // included in this upload.
            instance.flush();
            // Example: the store holds 3 records and the previous upload is still posting, so this
            // call only flushes and the records go out on a later check.
            if(RecordDatabase.count() != 0 && (instance.upload == null || instance.upload.isDone()))
            {
                instance.upload = instance.uploadExecutor.submit(new UploadTask(instance));
            }
        }
    }

    /**
     * Synchronized on the worker; when the store is not open, the record is not written.
     */
    private synchronized void addRecordToDataBase(String type, String data)
    {
        if(!RecordDatabase.isOpen())
        {
            AnalyticsLog.error("addRecordToDataBase, database init failed!");
            return;
        }
        RecordDatabase.insert(type, toBytes(data));
    }

    /**
     * Returns the UTF-8 bytes of str, or null when str is null or the encoding is unavailable.
     */
    private static byte[] toBytes(String str)
    {
        byte[] ret = null;
        if(str != null)
        {
            try
            {
                ret = str.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }

        return ret;
    }

    // Queues a heartbeat event while heartbeats are enabled.
    static void sendHeartbeat(AnalyticsWorker instance)
    {
        // The flag is on only between CAAgent.onResume and onPause, so heartbeats are queued only
        // while the activity is resumed.
        if(instance.heartbeatEnabled)
        {
            AnalyticsLog.debug("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            // Before CAAgent.init there is no context, so no heartbeat is made.
            if(context != null)
            {
                instance.addEvent(new HeartbeatEvent(context));
            }
        }
    }

    /**
     * Writes each buffered event's JSON text as a "userEvent" record, then starts a new empty
     * buffer. The whole loop runs under bufferLock, so addEvent cannot add an event between the
     * writes and the reset, where it would be dropped unwritten.
     */
    final void flush()
    {
        if(buffer != null)
        {
            synchronized(bufferLock) {
                for(int i = 0;i < buffer.length();i++)
                {
                    try {
                        addRecordToDataBase("userEvent", buffer.get(i).toString());
                    } catch (JSONException ex) {
                        AnalyticsLog.error(ex);
                    }
                }

                buffer = new JSONArray();
            }
        }
    }

    public final void destroy()
    {
        AnalyticsLog.debug("destroy...");
        // Flushing before shutdown puts buffered events into the store; shutdown lets already
        // queued tasks finish but takes no new ones.
        flush();
        scheduler.shutdown();
        uploadExecutor.shutdown();
    }

    public final void addEvent(Event event)
    {
        if(buffer != null)
        {
            synchronized(bufferLock) {
                buffer.put(event.toJson());
                // Each event also queues an immediate check, so it is written and uploaded without
                // waiting for the 30 s tick.
                scheduler.execute(new CheckAndUploadTask(this));
            }
        }
    }

    public final void disableHeartbeat()
    {
        // Written on the UI thread through CAAgent and read on the scheduler thread in
        // sendHeartbeat.
        heartbeatEnabled = false;
    }

    public final void enableHeartbeat()
    {
        heartbeatEnabled = true;
    }
}
