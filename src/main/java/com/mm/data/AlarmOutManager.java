/*
 * Stores a device's alarm outputs in the "alarmchannel" table, keyed by device id and num.
 * addAlarmOutputs replaces all rows of a device with numbered defaults. getChannels reads them
 * back in num order. updateChannels reconciles the rows with a given list inside one transaction.
 * The database comes from StreamManager on every call.
 */
package com.mm.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The "alarmchannel" table: a device's alarm outputs (num from 0, name, state). */
public class AlarmOutManager {
    private static AlarmOutManager instance;

    private AlarmOutManager() {
    }

    public static synchronized AlarmOutManager getInstance() {
        if (instance == null)
            instance = new AlarmOutManager();
        return instance;
    }

    /**
     * The database is looked up on each use rather than kept in a field.
     */
    private SQLiteDatabase database() {
        return StreamManager.getInstance().getDatabase();
    }

    private void insert(int deviceId, int num, String name, int state) {
        ContentValues values = new ContentValues();
        values.put("did", deviceId);
        values.put("num", num);
        values.put("name", name);
        values.put("state", state);
        database().insert("alarmchannel", null, values);
    }

    /**
     * Locale.US keeps the digits ASCII. For example, num 0 with prefix "Out" gives "Out 01", and
     * num 11 gives "Out 12".
     */
    private static String defaultName(String prefix, int num) {
        return String.format(Locale.US, "%s %02d", prefix, num + 1);
    }

    /**
     * The device's outputs become count outputs named "prefix 01", "prefix 02", ...: rows left under
     * its id by a deleted device go first.
     */
    public void addAlarmOutputs(int deviceId, int count, String prefix) {
        // Clearing first means a reused device id never ends up with duplicate nums.
        database().delete("alarmchannel", "did=?", new String[]{String.valueOf(deviceId)});
        for (int num = 0; num < count; num++)
            insert(deviceId, num, defaultName(prefix, num), 0);
    }

    public List<AlarmOutInfo> getChannels(int deviceId) {
        List<AlarmOutInfo> channels = new ArrayList<AlarmOutInfo>();
        // Sorted by num, so list position matches output order when the nums start at 0 without
        // gaps.
        Cursor cursor = database().query("alarmchannel", new String[]{"num", "name", "state"}, "did=?",
                new String[]{String.valueOf(deviceId)}, null, null, "num");
        while (cursor.moveToNext()) {
            AlarmOutInfo info = new AlarmOutInfo();
            info.setDeviceId(deviceId);
            info.setIndex(cursor.getInt(0));
            info.setName(cursor.getString(1));
            info.setState(cursor.getInt(2));
            channels.add(info);
        }
        // The cursor is closed only after the loop; an exception inside it would leave the cursor
        // open.
        cursor.close();
        return channels;
    }

    /**
     * The device's outputs become exactly these indexes with these states: stored names are kept,
     * new outputs are named "prefix n", outputs not listed are removed.
     */
    public void updateChannels(int deviceId, List<AlarmOutInfo> channels, String prefix) {
        SQLiteDatabase database = database();
        String device = String.valueOf(deviceId);
        // All updates, inserts and deletes commit together. An exception skips
        // setTransactionSuccessful, so endTransaction rolls everything back.
        database.beginTransaction();
        try {
            // The nums are kept as strings so they can be compared with the stored nums, which are
            // also turned into strings.
            List<String> kept = new ArrayList<String>();
            for (AlarmOutInfo info : channels) {
                String num = String.valueOf(info.getIndex());
                kept.add(num);
                ContentValues values = new ContentValues();
                values.put("state", info.getState());
                // An update that touches no row means the output is new, so it is inserted with a
                // default name. For example, with stored 0, 1 and 2 and a list of 1 and 3: 1 gets
                // its new state, 3 is added as "prefix 04", and 0 and 2 are deleted below.
                if (database.update("alarmchannel", values, "did=? AND num=?", new String[]{device, num}) == 0)
                    insert(deviceId, info.getIndex(), defaultName(prefix, info.getIndex()), info.getState());
            }
            // Every num in the list is in kept, so freshly inserted rows are never deleted here.
            for (AlarmOutInfo stored : getChannels(deviceId)) {
                String num = String.valueOf(stored.getIndex());
                if (!kept.contains(num))
                    database.delete("alarmchannel", "did=? AND num=?", new String[]{device, num});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
