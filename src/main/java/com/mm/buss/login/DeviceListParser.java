package com.mm.buss.login;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.util.DeviceCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the device list a cloud account answers with: {"result":0,"devices":[...]} (each device as
 * DeviceCodec.toJson writes it) or {"result":2} for a wrong password.
 */
public class DeviceListParser {
    private static DeviceListParser instance;

    private DeviceListParser() {
    }

    public static synchronized DeviceListParser getInstance() {
        if (instance == null)
            instance = new DeviceListParser();
        return instance;
    }

    /**
     * Adds the listed devices to deviceInfos, numbered in list order on from the highest cloud device
     * stored, so that 1000000 + number is an id no device holds. Returns 0 ok, 1 no devices, 2 wrong
     * password, -1 no (readable) answer.
     */
    public int parseDeviceList(String text, List<DeviceInfo> deviceInfos, int ruleType) {
        if (text == null || text.length() == 0)
            return -1;
        try {
            JSONObject json = new JSONObject(text);
            int result = json.optInt("result", -1);
            if (result != 0)
                return result == 2 ? 2 : -1;
            JSONArray devices = json.optJSONArray("devices");
            int added = 0;
            int lastNumber = DeviceManager.getInstance().getLastCloudNumber();
            for (int index = 0; devices != null && index < devices.length(); index++) {
                DeviceInfo device = DeviceCodec.parseDevice(devices.getJSONObject(index));
                if (device != null) {
                    device.setId(lastNumber + index + 1);
                    deviceInfos.add(device);
                    added++;
                }
            }
            return added == 0 ? 1 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
