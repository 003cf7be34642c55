package com.mm.buss.scan;

import android.content.Context;
import android.util.Base64;

import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.pmobplus.R;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.util.DeviceCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns devices into the text of an export QR code and a scanned code back into devices. The text
 * is a JSON array of DeviceCodec.toJson objects, gzip-compressed with DeviceCodec.compressBytes and
 * Base64-encoded.
 */
public class DeviceScanManager {

    private static DeviceScanManager instance;

    public static synchronized DeviceScanManager getInstance() {
        if (instance == null) {
            instance = new DeviceScanManager();
        }
        return instance;
    }

    public String exportDevices(List<DeviceInfo> devices) {
        JSONArray array = new JSONArray();
        for (DeviceInfo device : devices) {
            array.put(DeviceCodec.toJson(device));
        }
        try {
            byte[] compressed = DeviceCodec.compressBytes(array.toString().getBytes("UTF-8"));
            return Base64.encodeToString(compressed, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds the devices of an export text that are not stored yet (neither their name nor their
     * address and port) and returns their ids. Any other text gives an empty list.
     */
    public List<Integer> parseScanResult(String text, int type) {
        List<Integer> ids = new ArrayList<Integer>();
        JSONArray array;
        try {
            byte[] json = DeviceCodec.decompressBytes(Base64.decode(text, Base64.DEFAULT));
            array = new JSONArray(new String(json, "UTF-8"));
        } catch (Exception e) {
            return ids;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            DeviceInfo device = object == null ? null : DeviceCodec.parseDevice(object);
            if (device == null) {
                continue;
            }
            if (!DeviceManager.getInstance().isDeviceNameExist(device.getDeviceName(), type)
                    && !DeviceManager.getInstance().isDeviceExist(device.getAddress(), device.getPort(), type)) {
                Context context = MyApplication.getInstance();
                DeviceManager.getInstance().addDevice(device, context.getString(R.string.remote_chn_num),
                        context.getString(R.string.fun_alarm_out));
                ids.add(device.getId());
            }
        }
        return ids;
    }
}
