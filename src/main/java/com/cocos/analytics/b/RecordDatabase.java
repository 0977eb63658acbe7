/*
 * Keeps the events waiting for upload in a SQLite table ordered by an autoincrement id. Every
 * method is static synchronized, so they all lock on the class, and the scheduler thread's inserts
 * never interleave with the upload thread's read and delete. An upload reads everything up to the
 * largest id, and after a 2xx it deletes only up to that id.
 */
package com.cocos.analytics.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.c.AnalyticsLog;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The record store: the events waiting for upload, in a SQLite database. */
final class RecordDatabase {
    private static final String TABLE = "records";
    /**
     * Null until open succeeds, and set back to null when opening fails.
     */
    private static SQLiteDatabase database;

    /**
     * Does nothing without a context; CREATE TABLE IF NOT EXISTS means that reopening keeps the
     * records already stored.
     */
    static synchronized void open() {
        Context context = CAAgent.sharedInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            database = context.openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, data BLOB)");
        } catch (SQLiteException ex) {
            AnalyticsLog.error(ex);
            database = null;
        }
    }

    static synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    static synchronized long count() {
        // count, insert, read and delete use database without a null check; AnalyticsWorker calls
        // isOpen or open before it reaches them.
        return DatabaseUtils.queryNumEntries(database, TABLE);
    }

    static synchronized void insert(String type, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        database.insert(TABLE, null, values);
    }

    /** Puts the data of each waiting record into records; gives the id of the last, or -1. */
    static synchronized long read(JSONArray records) {
        long last = -1;
        // Ordered by ascending id, so last ends as the largest id that was read.
        Cursor cursor = database.query(TABLE, new String[] {"id", "data"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                try {
                    // A record that fails to parse is logged and skipped, but last still moves
                    // past it, so the delete after a 2xx removes it too.
                    records.put(new JSONObject(new String(cursor.getBlob(1), StandardCharsets.UTF_8)));
                } catch (JSONException ex) {
                    AnalyticsLog.error(ex);
                }
                last = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return last;
    }

    /** Deletes the records sent: those up to and including the id given. */
    static synchronized void delete(long last) {
        // Example: a read returns ids 1–5, so last is 5; record 6, inserted during the POST,
        // survives this delete and goes out with the next upload.
        database.delete(TABLE, "id <= ?", new String[] {String.valueOf(last)});
    }
}
