/*
 * Stores and reads device rows in the devices table of the database StreamManager hands out,
 * fetched afresh on each call through database(). toValues maps a DeviceInfo into a row and
 * fromCursor maps a row back, with the type column choosing which subclass to build. Ids fall into
 * two ranges. A device that already carries a positive id keeps it, and any other device is
 * numbered one past the highest id at or below 1000000. Adding a device with prefixes also creates
 * its channel and alarm output rows through other managers, and removing one deletes rows from
 * four tables in a single transaction.
 */
package com.mm.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The "devices" table. Devices listed by a cloud account get ids over 1000000 and are read-only. */
public class DeviceManager {
    /**
     * Created lazily; getInstance is synchronized so two threads cannot each build an instance.
     */
    private static DeviceManager instance;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null)
            instance = new DeviceManager();
        return instance;
    }

    private SQLiteDatabase database() {
        return StreamManager.getInstance().getDatabase();
    }

    /**
     * Leaves out id, so updateDevice never changes a row's id and insert adds the id separately.
     * Booleans are stored as 1 or 0.
     */
    private ContentValues toValues(DeviceInfo device) {
        ContentValues values = new ContentValues();
        values.put("name", device.getDeviceName());
        values.put("address", device.getAddress());
        values.put("port", device.getPort());
        values.put("username", device.getUserName());
        values.put("password", device.getPassword());
        values.put("devicetype", device.getDeviceType());
        values.put("type", device.getType());
        values.put("previewtype", device.getPreviewType());
        values.put("playbacktype", device.getPlaybackType());
        values.put("channelcount", device.getChannelCount());
        values.put("multiplay", device.isMultiPlayEnabled() ? 1 : 0);
        values.put("vto", device.hasVto() ? 1 : 0);
        return values;
    }

    /**
     * Type 1 builds an NvrDevice, type 2 an AlarmBoxDevice, and any other value a plain
     * DeviceInfo. Columns are found by name, so their order in the table does not matter, and a
     * missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private DeviceInfo fromCursor(Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        DeviceInfo device;
        if (type == 1)
            device = new NvrDevice();
        else if (type == 2)
            device = new AlarmBoxDevice();
        else
            device = new DeviceInfo();
        device.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        device.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        device.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
        device.setPort(cursor.getString(cursor.getColumnIndexOrThrow("port")));
        device.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
        device.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
        device.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow("devicetype")));
        device.setType(type);
        device.setPreviewType(cursor.getInt(cursor.getColumnIndexOrThrow("previewtype")));
        device.setPlaybackType(cursor.getInt(cursor.getColumnIndexOrThrow("playbacktype")));
        device.setChannelCount(cursor.getInt(cursor.getColumnIndexOrThrow("channelcount")));
        // Any nonzero value reads as true, which matches the 1/0 that toValues writes.
        device.setMultiPlayEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("multiplay")) != 0);
        device.setVto(cursor.getInt(cursor.getColumnIndexOrThrow("vto")) != 0);
        return device;
    }

    private List<DeviceInfo> query(String selection, String[] selectionArgs) {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        // A null projection reads all columns, and ordering by id means callers taking get(0) get
        // the lowest matching id.
        Cursor cursor = database().query("devices", null, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext())
            devices.add(fromCursor(cursor));
        cursor.close();
        return devices;
    }

    /** Adds the row; a device with an id (cloud devices) keeps it, another gets the next id up to 1000000. */
    public void addDevice(DeviceInfo device) {
        // The row id that insert returns is dropped here, so the caller's DeviceInfo keeps
        // whatever id it had, unlike in the three-argument overload.
        insert(device);
    }

    private long insert(DeviceInfo device) {
        ContentValues values = toValues(device);
        // Example: with local ids 1, 2 and 5 and a cloud id 1000003 stored, a device with id 0
        // gets 6, while a device arriving with id 1000004 keeps it.
        values.put("id", device.getId() > 0 ? device.getId() : nextLocalId());
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written, for
        // example when the id is already used as a primary key.
        return database().insert("devices", null, values);
    }

    /**
     * Expects one row with one column. The aggregate queries passed here always produce exactly
     * one row, even on an empty table.
     */
    private int queryNumber(String sql) {
        Cursor cursor = database().rawQuery(sql, null);
        cursor.moveToFirst();
        int number = cursor.getInt(0);
        cursor.close();
        return number;
    }

    // Local ids stay at or below 1000000, above which the ids of cloud devices begin
    private int nextLocalId() {
        // IFNULL turns an empty local range into 0, so the first local device gets id 1.
        return queryNumber("SELECT IFNULL(MAX(id), 0) + 1 FROM devices WHERE id <= 1000000");
    }

    /** The highest cloud device id stored, less the 1000000 offset; 0 when none is stored. */
    public int getLastCloudNumber() {
        // Example: with cloud ids 1000001 and 1000007 stored this returns 7. With none stored, MAX
        // is null, IFNULL gives 1000000 and the result is 0.
        return queryNumber("SELECT IFNULL(MAX(id), 1000000) - 1000000 FROM devices WHERE id > 1000000");
    }

    /** Adds the device with its channels ("prefix 01", ...) and 20 alarm outputs. */
    public void addDevice(DeviceInfo device, String channelPrefix, String alarmOutPrefix) {
        // Because id is declared INTEGER PRIMARY KEY, the rowid that insert returns is the id
        // column's value.
        long id = insert(device);
        // When the insert fails, no channels or alarm outputs are made and the device's id is left
        // unchanged.
        if (id != -1) {
            device.setId((int) id);
            // Channels and alarm outputs are keyed by the new id, so this must come after setId.
            ChannelManager.getInstance().addChannels(device.getId(), device.getChannelCount(), channelPrefix);
            AlarmOutManager.getInstance().addAlarmOutputs(device.getId(), 20, alarmOutPrefix);
        }
    }

    public void updateDevice(DeviceInfo device) {
        // Matches by id. If no row has that id, nothing changes and no error is reported.
        database().update("devices", toValues(device), "id=?", new String[]{String.valueOf(device.getId())});
    }

    /** Removes the device with its channels, alarm outputs and push subscriptions. */
    public void removeDevice(int id) {
        String[] args = new String[]{String.valueOf(id)};
        SQLiteDatabase database = database();
        // The four deletes commit together. If any of them throws, setTransactionSuccessful is
        // skipped and endTransaction rolls all of them back.
        database.beginTransaction();
        try {
            database.delete("devices", "id=?", args);
            database.delete("channels", "did=?", args);
            database.delete("alarmchannel", "did=?", args);
            database.delete("pushs", "deviceId=?", args);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public DeviceInfo getDevice(int id) {
        List<DeviceInfo> devices = query("id=?", new String[]{String.valueOf(id)});
        return devices.isEmpty() ? null : devices.get(0);
    }

    public DeviceInfo getDeviceByChannelId(int channelId) {
        // The subquery finds the owning device id. A channel id that does not exist yields no row,
        // so the method returns null.
        List<DeviceInfo> devices = query("id=(SELECT did FROM channels WHERE id=?)", new String[]{String.valueOf(channelId)});
        return devices.isEmpty() ? null : devices.get(0);
    }

    /** The devices of that kind (0 camera/recorder, 1 door station, 2 alarm box). */
    public List<DeviceInfo> getDevices(int type) {
        return query("type=?", new String[]{String.valueOf(type)});
    }

    public boolean isDeviceNameExist(String name, int type) {
        // Names are compared with SQLite's default case-sensitive text comparison, so "Cam" and
        // "cam" count as different.
        return !query("name=? AND type=?", new String[]{name, String.valueOf(type)}).isEmpty();
    }

    public boolean isDeviceExist(String address, String port, int type) {
        // Addresses match regardless of case because UPPER is applied on both sides. Ports are
        // compared as text, so "037777" does not match "37777".
        return !query("UPPER(address)=UPPER(?) AND port=? AND type=?", new String[]{address, port, String.valueOf(type)}).isEmpty();
    }

    public boolean isReadOnly(DeviceInfo device) {
        // Depends only on the id range, so id 1000000 itself still counts as local and editable.
        return device.getId() > 1000000;
    }

    /** Marks whether the device is (or holds) a door station. */
    public void setContainsVto(int vtoFlag, int id) {
        ContentValues values = new ContentValues();
        values.put("vto", vtoFlag);
        // Only the vto column is written; the rest of the row is left as it was.
        database().update("devices", values, "id=?", new String[]{String.valueOf(id)});
    }

    public void setChannelCount(int channelCount, int id) {
        ContentValues values = new ContentValues();
        values.put("channelcount", channelCount);
        // Writes only channelcount, matched by id, in the same way as setContainsVto.
        database().update("devices", values, "id=?", new String[]{String.valueOf(id)});
    }
}
