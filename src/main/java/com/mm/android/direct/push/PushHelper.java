package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.gdmssphone.AppDefine;

import java.util.Map;

/**
 * Keeps the stored push messages in step with the device list. Messages are stored in the
 * "pushMessage" preferences as CCTVMainActivity stores them: fields joined by "::", field 0 is
 * the device id.
 */
public class PushHelper {

    private static PushHelper instance;

    private Context context;

    private PushHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushHelper(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Drops the stored push messages of the device with this id.
     */
    public void removeDevice(int deviceId) {
        SharedPreferences sp = context.getSharedPreferences(AppDefine.SharedDefine.SHSRED_PUSH_MESSAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                String[] fields = ((String) entry.getValue()).split("::");
                if (fields[0].equals(String.valueOf(deviceId))) {
                    editor.remove(entry.getKey());
                }
            }
        }
        editor.commit();
    }
}
