package com.cocos.analytics.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cocos.analytics.CAAgent;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The record store: the events waiting for upload, in a SQLite database. */
final class f {
    private static final String TABLE = "records";
    private static SQLiteDatabase a;

    static synchronized void a() {
        Context context = CAAgent.sharedInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            a = context.openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            a.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, data BLOB)");
        } catch (SQLiteException ex) {
            com.cocos.analytics.c.b.a(ex);
            a = null;
        }
    }

    static synchronized boolean b() {
        return a != null && a.isOpen();
    }

    static synchronized long c() {
        return DatabaseUtils.queryNumEntries(a, TABLE);
    }

    static synchronized void a(String type, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        a.insert(TABLE, null, values);
    }

    /** Puts the data of each waiting record into records; gives the id of the last, or -1. */
    static synchronized long a(JSONArray records) {
        long last = -1;
        Cursor cursor = a.query(TABLE, new String[] {"id", "data"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                try {
                    records.put(new JSONObject(new String(cursor.getBlob(1), StandardCharsets.UTF_8)));
                } catch (JSONException ex) {
                    com.cocos.analytics.c.b.a(ex);
                }
                last = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return last;
    }

    /** Deletes the records sent: those up to and including the id given. */
    static synchronized void a(long last) {
        a.delete(TABLE, "id <= ?", new String[] {String.valueOf(last)});
    }
}
