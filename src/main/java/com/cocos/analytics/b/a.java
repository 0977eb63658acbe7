package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class a
{
    private static final Object e = new Object();
    private ScheduledExecutorService a = null;
    ExecutorService b_2 = null;
    Future c = null;

    private JSONArray d = new JSONArray();

    boolean f_2 = false;

    public a()
    {
        a = Executors.newSingleThreadScheduledExecutor();
        a.scheduleWithFixedDelay(
                new b(this), 30, 30, TimeUnit.SECONDS);
        a.scheduleWithFixedDelay(
                new c(this), 60, 60, TimeUnit.SECONDS);
        b_2 = Executors.newSingleThreadExecutor();
    }

    // Writes buffered events to the database and starts an upload when records are waiting.
    static void access$2300(a instance)
    {
        com.cocos.analytics.c.b.c("checkAndUploadLog");
        if(!f.b())
        {
            f.a();
        }
        if(!f.b())
        {
            com.cocos.analytics.c.b.b("checkAndUploadLog, database is not open!");
        }
        else
        {
            instance.d();
            if(f.c() != 0 && (instance.c == null || instance.c.isDone()))
            {
                instance.c = instance.b_2.submit(new d(instance));
            }
        }
    }

    private synchronized void a(String type, String data)
    {
        if(!f.b())
        {
            com.cocos.analytics.c.b.b("addRecordToDataBase, database init failed!");
            return;
        }
        f.a(type, a(data));
    }

    private static byte[] a(String str)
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
    static void access$2800(a instance)
    {
        if(instance.f_2)
        {
            com.cocos.analytics.c.b.c("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if(context != null)
            {
                instance.a(new com.cocos.analytics.a.e(context));
            }
        }
    }

    final void d()
    {
        if(d != null)
        {
            synchronized(e) {
                for(int i = 0;i < d.length();i++)
                {
                    try {
                        a("userEvent", d.get(i).toString());
                    } catch (JSONException ex) {
                        com.cocos.analytics.c.b.a(ex);
                    }
                }

                d = new JSONArray();
            }
        }
    }

    public final void a()
    {
        com.cocos.analytics.c.b.c("destroy...");
        d();
        a.shutdown();
        b_2.shutdown();
    }

    public final void a(com.cocos.analytics.a.c event)
    {
        if(d != null)
        {
            synchronized(e) {
                d.put(event.b());
                a.execute(new e(this));
            }
        }
    }

    public final void b()
    {
        f_2 = false;
    }

    public final void c()
    {
        f_2 = true;
    }
}
