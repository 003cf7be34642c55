// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
// Every call answers at once from the simulated devices (DeviceSimulator); setters change them in memory.
// A call that fails returns false/null and leaves its error code for GetLastError (codes in DeviceSimulator).
package com.company.NetSDK;

import java.util.HashSet;
import java.util.Set;

public class INetSDK {
    // QueryDevState types
    public static final int SDK_DEVSTATE_DISK = 2;
    public static final int SDK_DEVSTATE_SOFTWARE = 15;
    public static final int SDK_DEVSTATE_SDCARD = 40;
    // QuerySystemInfo type
    public static final int ABILITY_MULTIPLAY = 257;
    // GetDevConfig command
    public static final int SDK_DEV_DEVICECFG = 1;

    private static int optimizeMode;
    private static NET_PARAM netParam;
    private static final Set<Long> searches = new HashSet<Long>();
    private static long nextSearch = 1;

    public static int GetLastError() {
        return DeviceSimulator.getLastError();
    }

    // Login timing; kept, though no network is used
    public static void SetOptimizeMode(int mode, NET_PARAM param) {
        optimizeMode = mode;
        netParam = param;
    }

    // Closes every open login and search
    public static void Cleanup() {
        DeviceSimulator.logoutAll();
        synchronized (searches) {
            searches.clear();
        }
    }

    /**
     * Starts a LAN search: every device the data marks as found by a LAN search is reported to the
     * callback before this returns. Returns the search handle.
     */
    public static long StartSearchDevices(CB_fSearchDevicesCB callback) {
        long handle;
        synchronized (searches) {
            handle = nextSearch++;
            searches.add(handle);
        }
        for (DeviceSimulator.Device device : DeviceSimulator.allDevices()) {
            if (device.lanSearch) {
                DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
                DeviceSimulator.putText(info.szIP, device.address);
                info.nPort = device.port;
                DeviceSimulator.putText(info.szSerialNo, device.serial);
                DeviceSimulator.putText(info.szDeviceType, device.deviceType);
                info.byInitStatus = (byte) (device.initialised ? 2 : 1);
                callback.invoke(info);
            }
        }
        return handle;
    }

    public static boolean StopSearchDevices(long searchHandle) {
        synchronized (searches) {
            return searches.remove(searchHandle);
        }
    }

    // Gives an uninitialised device (found by a LAN search) its account
    public static boolean InitDevAccount(String serialNo, String userName, String password, int waittime) {
        return DeviceSimulator.initialise(serialNo, userName, password);
    }

    /**
     * SDK_DEVSTATE_SOFTWARE fills SDKDEV_VERSION_INFO; SDK_DEVSTATE_DISK fills SDK_HARDDISK_STATE with the
     * disks; SDK_DEVSTATE_SDCARD fills SDK_HARDDISK_STATE with the SD card as its one disk (none: 0 disks).
     */
    public static boolean QueryDevState(long lLoginID, int type, Object out, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return false;
        }
        synchronized (DeviceSimulator.class) {
            if (type == SDK_DEVSTATE_SOFTWARE && out instanceof SDKDEV_VERSION_INFO) {
                SDKDEV_VERSION_INFO info = (SDKDEV_VERSION_INFO) out;
                DeviceSimulator.putText(info.szDevType, device.deviceType);
                DeviceSimulator.putText(info.szSoftWareVersion, device.softwareVersion);
                return true;
            }
            if (type == SDK_DEVSTATE_DISK && out instanceof SDK_HARDDISK_STATE) {
                SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) out;
                state.dwDiskNum = device.disks.size();
                state.stDisks = new NET_DEV_DISKSTATE[device.disks.size()];
                for (int i = 0; i < state.stDisks.length; i++) {
                    NET_DEV_DISKSTATE disk = device.disks.get(i);
                    NET_DEV_DISKSTATE copy = new NET_DEV_DISKSTATE();
                    copy.bDiskNum = disk.bDiskNum;
                    copy.dwVolume = disk.dwVolume;
                    copy.dwFreeSpace = disk.dwFreeSpace;
                    copy.dwStatus = disk.dwStatus;
                    state.stDisks[i] = copy;
                }
                return true;
            }
            if (type == SDK_DEVSTATE_SDCARD && out instanceof SDK_HARDDISK_STATE) {
                SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) out;
                if (device.hasSdCard) {
                    NET_DEV_DISKSTATE card = new NET_DEV_DISKSTATE();
                    card.bDiskNum = 1;
                    card.dwVolume = device.sdTotal;
                    card.dwFreeSpace = device.sdFree;
                    card.dwStatus = 1;
                    state.dwDiskNum = 1;
                    state.stDisks = new NET_DEV_DISKSTATE[]{card};
                } else {
                    state.dwDiskNum = 0;
                    state.stDisks = new NET_DEV_DISKSTATE[0];
                }
                return true;
            }
        }
        DeviceSimulator.setLastError(DeviceSimulator.NET_UNSUPPORTED);
        return false;
    }

    // ABILITY_MULTIPLAY fills SDK_MULTIPLAY_EN
    public static boolean QuerySystemInfo(long lLoginID, int type, Object out, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return false;
        }
        if (type == ABILITY_MULTIPLAY && out instanceof SDK_MULTIPLAY_EN) {
            ((SDK_MULTIPLAY_EN) out).nEnable = device.multiPlay ? 1 : 0;
            return true;
        }
        DeviceSimulator.setLastError(DeviceSimulator.NET_UNSUPPORTED);
        return false;
    }

    // SDK_DEV_DEVICECFG fills SDKDEV_SYSTEM_ATTR_CFG
    public static boolean GetDevConfig(long lLoginID, int command, int channel, Object out, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return false;
        }
        if (command == SDK_DEV_DEVICECFG && out instanceof SDKDEV_SYSTEM_ATTR_CFG) {
            ((SDKDEV_SYSTEM_ATTR_CFG) out).byDevType = (byte) device.typeCode;
            return true;
        }
        DeviceSimulator.setLastError(DeviceSimulator.NET_UNSUPPORTED);
        return false;
    }

    // The names of the device's channels, or null
    public static String[] QueryChannelName(long lLoginID, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return null;
        }
        synchronized (DeviceSimulator.class) {
            return device.channelNames.clone();
        }
    }

    // The kind of device behind each channel (e.g. "VTO" for a door station), or null
    public static String[] QueryChannelType(long lLoginID, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return null;
        }
        synchronized (DeviceSimulator.class) {
            return device.channelTypes.clone();
        }
    }

    // The states of the device's alarm outputs (an empty array when it has none), or null
    public static ALARM_CONTROL[] QueryAlarmOutState(long lLoginID, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return null;
        }
        synchronized (DeviceSimulator.class) {
            ALARM_CONTROL[] controls = new ALARM_CONTROL[device.alarmStates.length];
            for (int i = 0; i < controls.length; i++) {
                controls[i] = new ALARM_CONTROL();
                controls[i].index = i;
                controls[i].state = device.alarmStates[i];
            }
            return controls;
        }
    }

    // Switches the given alarm outputs (by index) to the given states
    public static boolean SetAlarmOutState(long lLoginID, ALARM_CONTROL[] controls, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return false;
        }
        synchronized (DeviceSimulator.class) {
            for (ALARM_CONTROL control : controls) {
                if (control.index < 0 || control.index >= device.alarmStates.length) {
                    DeviceSimulator.setLastError(DeviceSimulator.NET_ERROR);
                    return false;
                }
            }
            for (ALARM_CONTROL control : controls) {
                device.alarmStates[control.index] = control.state;
            }
            return true;
        }
    }

    // The trigger modes of the alarm outputs, or null (last error NET_UNSUPPORTED when the device has none)
    public static TRIGGER_MODE_CONTROL[] QueryTriggerMode(long lLoginID, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return null;
        }
        synchronized (DeviceSimulator.class) {
            if (device.triggerModes == null) {
                DeviceSimulator.setLastError(DeviceSimulator.NET_UNSUPPORTED);
                return null;
            }
            TRIGGER_MODE_CONTROL[] controls = new TRIGGER_MODE_CONTROL[device.triggerModes.length];
            for (int i = 0; i < controls.length; i++) {
                controls[i] = new TRIGGER_MODE_CONTROL();
                controls[i].index = i;
                controls[i].mode = device.triggerModes[i];
            }
            return controls;
        }
    }

    // Sets the trigger modes of the given alarm outputs (by index)
    public static boolean SetTriggerMode(long lLoginID, TRIGGER_MODE_CONTROL[] controls, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return false;
        }
        synchronized (DeviceSimulator.class) {
            if (device.triggerModes == null) {
                DeviceSimulator.setLastError(DeviceSimulator.NET_UNSUPPORTED);
                return false;
            }
            for (TRIGGER_MODE_CONTROL control : controls) {
                if (control.index < 0 || control.index >= device.triggerModes.length) {
                    DeviceSimulator.setLastError(DeviceSimulator.NET_ERROR);
                    return false;
                }
            }
            for (TRIGGER_MODE_CONTROL control : controls) {
                device.triggerModes[control.index] = control.mode;
            }
            return true;
        }
    }

    // Formats the SD card: all its space becomes free (last error NET_ERROR when there is no card)
    public static boolean FormatSDCard(long lLoginID, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return false;
        }
        synchronized (DeviceSimulator.class) {
            if (!device.hasSdCard) {
                DeviceSimulator.setLastError(DeviceSimulator.NET_ERROR);
                return false;
            }
            device.sdFree = device.sdTotal;
            return true;
        }
    }

    // Subscribes (or unsubscribes) a push token to the device's alarm events
    public static boolean SubscribePush(long lLoginID, String token, boolean subscribe, int waittime) {
        DeviceSimulator.Device device = DeviceSimulator.session(lLoginID);
        if (device == null) {
            return false;
        }
        synchronized (DeviceSimulator.class) {
            if (subscribe) {
                device.pushTokens.add(token);
            } else {
                device.pushTokens.remove(token);
            }
            return true;
        }
    }
}
