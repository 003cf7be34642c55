/*
 * Stores a device's channels in the "channels" table, one row per channel, with an id, a device
 * id, a num, a name, a type and a door-station flag. Every read goes through query, which orders
 * the rows by num and then id. addChannels and resetChannels keep the ordinary (type -1) rows.
 * refreshChannels adds or removes the single zero channel according to the device's multi-play
 * flag. setChannelId marks door-station channels.
 */
package com.mm.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.pmobplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The "channels" table. Ordinary channels have type -1; the multi-play zero channel has type 0. */
public class ChannelManager {
    private static final int ZERO_CHANNEL_TYPE = 0;
    private static ChannelManager instance;

    private ChannelManager() {
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null)
            instance = new ChannelManager();
        return instance;
    }

    private SQLiteDatabase database() {
        return StreamManager.getInstance().getDatabase();
    }

    /**
     * The rows come sorted by num and then id, and any non-zero isVTO value reads as true.
     */
    private List<ChannelInfo> query(String selection, String[] selectionArgs) {
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        Cursor cursor = database().query("channels", new String[]{"id", "did", "num", "name", "type", "isVTO"},
                selection, selectionArgs, null, null, "num, id");
        while (cursor.moveToNext())
            channels.add(new ChannelInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5) != 0));
        cursor.close();
        return channels;
    }

    private void insert(int deviceId, int num, String name, int type) {
        ContentValues values = new ContentValues();
        values.put("did", deviceId);
        values.put("num", num);
        values.put("name", name);
        values.put("type", type);
        database().insert("channels", null, values);
    }

    /** Adds count ordinary channels named "prefix 01", "prefix 02", ... */
    public void addChannels(int deviceId, int count, String prefix) {
        // For example, count 3 with "Channel" inserts nums 0 to 2 named "Channel 01" to "Channel
        // 03".
        for (int num = 0; num < count; num++)
            insert(deviceId, num, String.format(Locale.US, "%s %02d", prefix, num + 1), -1);
    }

    public List<ChannelInfo> getChannels(int deviceId) {
        return query("did=?", new String[]{String.valueOf(deviceId)});
    }

    public ChannelInfo getChannel(int channelId) {
        List<ChannelInfo> channels = query("id=?", new String[]{String.valueOf(channelId)});
        // Returns null when no row has that id.
        return channels.isEmpty() ? null : channels.get(0);
    }

    /** The ordinary channels of the device the channel belongs to. */
    public List<ChannelInfo> getLinkedChannels(int channelId) {
        // The subquery finds the given channel's device, and type=-1 leaves out its zero channel.
        // An unknown id matches no device and gives an empty list.
        return query("did=(SELECT did FROM channels WHERE id=?) AND type=-1", new String[]{String.valueOf(channelId)});
    }

    /**
     * The device's ordinary channels become exactly these names: existing rows are renamed in the
     * order of their numbers (their ids stay), missing ones added, the rest removed.
     */
    public void resetChannels(int deviceId, String[] names) {
        // Read before the transaction, in num then id order, which decides which row takes which
        // name.
        List<ChannelInfo> channels = query("did=? AND type=-1", new String[]{String.valueOf(deviceId)});
        SQLiteDatabase database = database();
        database.beginTransaction();
        try {
            for (int num = 0; num < names.length; num++) {
                // For example, with four rows and two names, the first two rows are renamed as
                // nums 0 and 1 and the last two are deleted. With two rows and three names, both
                // rows are renamed and num 2 is inserted.
                if (num < channels.size()) {
                    ContentValues values = new ContentValues();
                    values.put("num", num);
                    values.put("name", names[num]);
                    database.update("channels", values, "id=?", new String[]{String.valueOf(channels.get(num).getId())});
                } else {
                    insert(deviceId, num, names[num], -1);
                }
            }
            for (int index = names.length; index < channels.size(); index++)
                database.delete("channels", "id=?", new String[]{String.valueOf(channels.get(index).getId())});
            // Called before the commit, so an exception here also rolls back the channel changes.
            DeviceManager.getInstance().setChannelCount(names.length, deviceId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Marks channel num of the device as a door-station channel (vtoFlag 1) or not (0). */
    public void setChannelId(int vtoFlag, int deviceId, int num) {
        ContentValues values = new ContentValues();
        values.put("isVTO", vtoFlag);
        // The type=-1 filter means the zero channel is never marked, even when it shares the num.
        database().update("channels", values, "did=? AND num=? AND type=-1",
                new String[]{String.valueOf(deviceId), String.valueOf(num)});
    }

    /** Adds the zero channel after the oldChannelCount ordinary ones when multi-play is on, removes it when off. */
    public void refreshChannels(DeviceInfo device, int oldChannelCount) {
        String[] args = new String[]{String.valueOf(device.getId()), String.valueOf(ZERO_CHANNEL_TYPE)};
        if (device.isMultiPlayEnabled()) {
            // Inserted only when missing, so repeated calls leave one zero channel. It takes num
            // oldChannelCount; with four ordinary channels (nums 0 to 3) it gets num 4 and sorts
            // last.
            if (query("did=? AND type=?", args).isEmpty())
                insert(device.getId(), oldChannelCount, MyApplication.getInstance().getString(R.string.data_zero_channel), ZERO_CHANNEL_TYPE);
        } else {
            // Deletes every zero-type row of the device when multi-play is off.
            database().delete("channels", "did=? AND type=?", args);
        }
    }
}
