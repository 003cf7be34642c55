/*
 * Upgrades the app's SQLite schema and stored data step by step, one method per target version,
 * each reading db.getVersion() and doing nothing once the database is already at or past its
 * target. Each step holds the DBHelper.instance() monitor, so it cannot interleave with other code
 * that locks the same object. Schema steps run inside a transaction and write the new version only
 * after marking it successful. A failure is logged and rethrown unchecked. The password steps
 * instead rewrite rows through DeviceManager outside any transaction.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mm.logic.utility.Aes256Utiles;
import com.mm.logic.utility.AesUtiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds no state of its own; the singleton only gives callers one shared object on which to call
 * upgradeDatabase.
 */
public class PhoneDBVersionManager {

    private static PhoneDBVersionManager dbVersionManager;

    /**
     * Lazy creation under the class lock, so concurrent first calls still get the same instance.
     */
    public static synchronized PhoneDBVersionManager instance() {
        if (dbVersionManager == null) {
            dbVersionManager = new PhoneDBVersionManager();
        }

        return dbVersionManager;
    }

    /**
     * 数据库升级
     *
     * @param db
     * @param context
     */

    public void upgradeDatabase(SQLiteDatabase db, Context context) {
        // Steps run in ascending order, and each returns early once the version reaches its
        // target. A database already at 103 therefore only does work from the 104 step on, and an
        // up-to-date database only reads the version in each step.
        upgradeToVersion100(db, context);
        upgradeToVersion101(db);
        upgradeToVersion102(db);
        upgradeToVersion103(db);
        upgradeToVersion104(db);
        upgradeToVersion105(db);
        upgradeToVersion106(db);
        upgradeToVersion109(db);
    }

    private void upgradeToVersion109(SQLiteDatabase db) {
        // Locking DBHelper.instance() serializes this step with any other code that synchronizes
        // on that same object.
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version < 109) {
                // Devices are gathered from getAllDeviceEx called with 0, 1 and 2 in turn, and
                // every one of them gets its password rewritten.
                List<Device> listDeviceCloud = new ArrayList<Device>();
                listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(0));
                listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(1));
                listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(2));

                for (Device device : listDeviceCloud) {
                    String strPwd = "";
                    try {
                        strPwd = device.getPassWord();
                        // The password currently stored for the device is encrypted with
                        // Aes256Utiles and written back by device id.
                        String strEncrypted2 = Aes256Utiles.encrypt(
                                "<AES_KEY>", strPwd);
                        DeviceManager.instance().updateDevicePwd(
                                strEncrypted2,
                                device.getId());
                    } catch (Exception e) {
                        e.printStackTrace();

                        // 加密失败时改存空密码
                        strPwd = "";
                        // The fallback still writes an encrypted value for the device. If this
                        // second attempt also fails, it is only logged and that device keeps
                        // whatever it held before.
                        try {
                            String strEncrypted2 = Aes256Utiles.encrypt(
                                    "<AES_KEY>", strPwd);
                            DeviceManager.instance().updateDevicePwd(
                                    strEncrypted2,
                                    device.getId());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Set after the loop and outside a transaction, so the version reaches 109 even
                // when some devices fell back or failed.
                db.setVersion(109);
            }
        }
    }

    private void upgradeToVersion100(SQLiteDatabase db, Context context) {
        synchronized (DBHelper.instance()) {
            String sql;
            int version = db.getVersion();
            // An already migrated database hands straight on to the 101 step. upgradeDatabase
            // later calls 101 again, which returns at once because the version is by then 101 or
            // more.
            if (version >= 100) {
                upgradeToVersion101(db);
                return;
            }
            // Everything up to setVersion commits or rolls back together, so a crash cannot leave
            // the new column without its rows.
            db.beginTransaction();
            try {
                SQLiteStatement updateStatement;
                sql = "ALTER TABLE pushs ADD pushtype INTEGER";
                db.execSQL(sql);

                sql = "UPDATE pushs SET pushtype = ? WHERE id = ?";
                updateStatement = db.compileStatement(sql);
                sql = "SELECT id FROM pushs";
                Cursor cursor = db.rawQuery(sql, null);
                // The added column starts as NULL on existing rows, so every row is given pushtype
                // 0 one id at a time.
                while (cursor.moveToNext()) {
                    updateStatement.bindLong(1, 0);
                    updateStatement.bindLong(2, cursor.getInt(0));
                    updateStatement.execute();
                }
                cursor.close();
                updateStatement.close();

                // Each device gets 20 alarm channels with num 0 to 19 and display names counting
                // from 1. For i = 0 the row is num 0, name "Alarm out channel 1", state 0.
                int num = 20;
                sql = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)";
                SQLiteStatement insertStatement = db.compileStatement(sql);
                sql = "SELECT id FROM devices";
                Cursor deviceCursor = db.rawQuery(sql, null);
                while (deviceCursor.moveToNext()) {
                    int did = deviceCursor.getInt(0);

                    for (int i = 0; i < num; i++) {
                        // Locale.US keeps the number in ASCII digits whatever the device locale
                        // is.
                        String strName = "Alarm out channel" + " "
                                + String.format(Locale.US, "%d", i + 1);

                        insertStatement.bindLong(1, did);
                        insertStatement.bindLong(2, i);
                        insertStatement.bindString(3, strName);
                        insertStatement.bindLong(4, 0);
                        insertStatement.execute();
                    }
                }
                deviceCursor.close();
                insertStatement.close();

                db.setTransactionSuccessful();

                // Written after the success flag and before endTransaction commits, so the version
                // moves only together with the schema change.
                db.setVersion(100);
            } catch (Exception e) {
                // The finally block ends the transaction without the success flag, rolling back
                // the column and inserted rows. The rethrow then lets the caller of
                // upgradeDatabase see the error.
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }

        }
    }

    private void upgradeToVersion101(SQLiteDatabase db) {
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version >= 101) {
                return;
            }

            db.beginTransaction();
            try {
                String sql;

                // The defaults fill existing device rows: previewType becomes 1 and playbackType
                // becomes 2.
                sql = "ALTER TABLE devices ADD previewType INTEGER default 1";
                db.execSQL(sql);

                sql = "ALTER TABLE devices ADD playbackType INTEGER default 2";
                db.execSQL(sql);

                db.setTransactionSuccessful();

                db.setVersion(101);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    private void upgradeToVersion102(SQLiteDatabase db) {
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version >= 102) {
                return;
            }

            db.beginTransaction();
            try {
                String sql;

                // The defaults fill existing rows, including previewno of -1 on every channel.
                sql = "ALTER TABLE devices ADD devicetype INTEGER default 3";
                db.execSQL(sql);

                sql = "ALTER TABLE devices ADD isSupportPreview INTEGER default 0";
                db.execSQL(sql);

                sql = "ALTER TABLE devices ADD hasVTO INTEGER default 0";
                db.execSQL(sql);

                sql = "ALTER TABLE channels ADD previewno INTEGER default -1";
                db.execSQL(sql);

                sql = "ALTER TABLE channels ADD isVTO INTEGER default 0";
                db.execSQL(sql);

                // 去掉 groups 表 channelMap 中每个通道 "&" 之后的部分
                String allgroupSql = "select * from groups";
                // Each comma-separated entry keeps only the text before its first "&". For
                // example, "a&1,b&2" becomes "a,b", and an entry without "&" is kept whole. An
                // empty channelMap splits to one empty entry and is written back as "". A NULL
                // channelMap makes split throw, which rolls back this whole step.
                Cursor cGroup = db.rawQuery(allgroupSql, null);
                while (cGroup.moveToNext()) {
                    StringBuffer sbNewChannel = new StringBuffer();
                    String channelMap = cGroup.getString(cGroup.getColumnIndex("channelMap"));
                    String[] channelList = channelMap.split(",");
                    int nCnt = channelList.length;
                    for (int i = 0; i < nCnt; i++) {
                        String[] keyValue = channelList[i].split("&");
                        String newValue = keyValue[0];

                        if (i == 0) {
                            sbNewChannel.append(newValue);
                        } else {
                            sbNewChannel.append("," + newValue);
                        }
                    }

                    String updategroupSql = "UPDATE groups SET channelMap = ? WHERE id = ?";
                    SQLiteStatement updategroupStatement = db.compileStatement(updategroupSql);
                    updategroupStatement.bindString(1, sbNewChannel.toString());
                    // Column 0 of "select *" is taken as the row id, which assumes id is the first
                    // column of groups.
                    updategroupStatement.bindLong(2, cGroup.getInt(0));
                    updategroupStatement.execute();
                    updategroupStatement.close();

                }
                cGroup.close();

                db.setTransactionSuccessful();

                db.setVersion(102);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    private void upgradeToVersion103(SQLiteDatabase db) {
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version >= 103) {
                return;
            }
            String sql;
            db.beginTransaction();
            try {
                sql = "ALTER TABLE devices ADD type INTEGER default 0";
                db.execSQL(sql);
                db.setTransactionSuccessful();
                db.setVersion(103);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    private void upgradeToVersion104(SQLiteDatabase db) {
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version >= 104) {
                return;
            }

            db.beginTransaction();
            try {
                // The change goes through DeviceManager and only applies to the device with id 1.
                Device device = DeviceManager.instance().getDeviceByID(1);
                if (device == null) {
                    return;
                } else {
                    String ip = "203.0.113.10";
                    String port = "37777";
                    // A device whose address and port still match the preset pair gets a
                    // replacement address, guest login and preset password. An entry that no
                    // longer matches is left alone.
                    if (device.getIp().equals(ip)
                            && (device.getPort().equals(port))) {
                        device.setIp("203.0.113.20");
                        device.setPort("37777");
                        device.setUserName("guest");
                        device.setPassWord("<DEMO_PASSWORD>");

                        DeviceManager.instance().updateDevice(device);
                    }
                }

                db.setTransactionSuccessful();

                db.setVersion(104);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    private void upgradeToVersion105(SQLiteDatabase db) {
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version >= 105) {
                return;
            }

            db.beginTransaction();
            try {
                final String UPDATE_DEVICE_SQL = "ALTER TABLE devices ADD isAlarm INTEGER DEFAULT 0";
                db.execSQL(UPDATE_DEVICE_SQL);

                db.setTransactionSuccessful();

                db.setVersion(105);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    private void upgradeToVersion106(SQLiteDatabase db) {
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version >= 106) {
                return;
            }

            db.beginTransaction();
            try {
                // The new roomno column has no default, so it is NULL on existing rows.
                final String UPDATE_DOOR_DETAIL_SQL = "ALTER TABLE doordetail ADD roomno VARCHAR";
                db.execSQL(UPDATE_DOOR_DETAIL_SQL);

                db.setTransactionSuccessful();

                db.setVersion(106);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Encrypts each stored password with AesUtiles outside any transaction. The first encryption
     * failure returns before setVersion, leaving the version below 107.
     */
    private void upgradeToVersion107(SQLiteDatabase db) {
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version >= 107) {
                return;
            }

            List<Device> listDeviceCloud = new ArrayList<Device>();
            listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(0));
            listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(1));
            listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(2));

            for (Device device : listDeviceCloud) {
                String strPwd = device.getPassWord();
                String strEncrypted = null;
                try {
                    strEncrypted = AesUtiles.encrypt("<AES_KEY>",
                            strPwd);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                DeviceManager.instance().updateDevicePwd(strEncrypted, device.getId());
            }

            db.setVersion(107);

        }
    }

    /**
     * Converts each password from AesUtiles form to Aes256Utiles form by decrypting and
     * re-encrypting with the same key string. As in the 107 step, any failure returns before
     * setVersion.
     */
    private void upgradeToVersion108(SQLiteDatabase db) {
        synchronized (DBHelper.instance()) {
            int version = db.getVersion();
            if (version >= 108) {
                return;
            }
            List<Device> listDeviceCloud = new ArrayList<Device>();
            listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(0));
            listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(1));
            listDeviceCloud.addAll(DeviceManager.instance().getAllDeviceEx(2));

            for (Device device : listDeviceCloud) {
                try {
                    String strPwd = device.getPassWord();
                    String strDecrypt;
                    strDecrypt = AesUtiles.decrypt("<AES_KEY>", strPwd);
                    String strEncrypted2 = Aes256Utiles.encrypt("<AES_KEY>", strDecrypt);
                    DeviceManager.instance().updateDevicePwd(strEncrypted2, device.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            db.setVersion(108);
        }

    }


}
