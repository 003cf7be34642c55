package com.mm.data;

import java.util.List;

/** Keeps the devices an alarm box reports in the device table (no screen of this program reaches it). */
public class AlarmEventManager {
    private static AlarmEventManager instance;

    private AlarmEventManager() {
    }

    public static synchronized AlarmEventManager getInstance() {
        if (instance == null)
            instance = new AlarmEventManager();
        return instance;
    }

    /** Updates the stored ones, adds the others. */
    public void update(List<AlarmBoxDevice> devices) {
        for (AlarmBoxDevice device : devices) {
            if (DeviceManager.getInstance().getDevice(device.getId()) != null)
                DeviceManager.getInstance().updateDevice(device);
            else
                DeviceManager.getInstance().addDevice(device);
        }
    }
}
