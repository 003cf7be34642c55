/*
 * Hands out the single SQLite database shared by the data managers, and creates the five-table
 * schema through DatabaseHelper when the file is first opened. getDatabase and release are
 * synchronized on the singleton. While one thread holds that monitor, every other thread's
 * database fetch blocks, and a test uses this to delay a worker. The helper is rebuilt whenever
 * the application object differs from the one it was created with.
 */
package com.mm.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mm.android.direct.gdmssphone.MyApplication;

/**
 * Owns the database devicechannel.db that the other managers work on. release() closes it; the
 * next use opens it again.
 */
public class StreamManager {
    private static final String DATABASE_NAME = "devicechannel.db";
    private static StreamManager instance;
    /**
     * Null before the first getDatabase and again after release.
     */
    private SQLiteOpenHelper helper;
    /**
     * The application object the helper was built with, compared by identity in getDatabase.
     */
    private Context context;

    private StreamManager() {
    }

    public static synchronized StreamManager getInstance() {
        if (instance == null)
            instance = new StreamManager();
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase() {
        // A new application instance (a new process) opens its own database
        if (context != MyApplication.getInstance())
            release();
        if (helper == null) {
            context = MyApplication.getInstance();
            helper = new DatabaseHelper(context);
        }
        // Opens the database, or returns it if already open; onCreate runs when the file has no
        // schema yet.
        return helper.getWritableDatabase();
    }

    /** The id of the row last inserted into the table, -1 if the last insert went elsewhere or failed. */
    public int getLastId(String table) {
        int id = -1;
        // last_insert_rowid belongs to the connection, so a row is found only if the latest insert
        // on it went into this table. The table name is joined into the SQL text as given.
        Cursor cursor = getDatabase().rawQuery("SELECT id FROM " + table + " WHERE rowid = last_insert_rowid()", null);
        if (cursor.moveToFirst())
            id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * After this, the next getDatabase call builds a new helper and opens the file again.
     */
    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 with an empty onUpgrade: an existing file is opened as it is, and onCreate
            // runs only for a new file.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS leaves tables that already exist untouched. In each table, id INTEGER
            // PRIMARY KEY is the rowid, which DeviceManager relies on when it takes insert's
            // return value as the id.
            db.execSQL("CREATE TABLE IF NOT EXISTS devices (id INTEGER PRIMARY KEY, name TEXT, address TEXT, port TEXT, "
                    + "username TEXT, password TEXT, devicetype INTEGER, type INTEGER, previewtype INTEGER, "
                    + "playbacktype INTEGER, channelcount INTEGER, multiplay INTEGER, vto INTEGER)");
            // When an insert leaves them out, type defaults to -1 and isVTO to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS channels (id INTEGER PRIMARY KEY, did INTEGER, num INTEGER, name TEXT, "
                    + "type INTEGER DEFAULT -1, isVTO INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS groups (id INTEGER PRIMARY KEY, name TEXT, channelMap TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS alarmchannel (id INTEGER PRIMARY KEY, did INTEGER, num INTEGER, name TEXT, state INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS pushs (id INTEGER PRIMARY KEY, deviceId INTEGER, pushtype INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
