// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
// This class holds the simulated devices, cloud accounts and open logins that INetSDK, INameSolution and
// LoginManager answer from. The data file is read on first use (system property "netsdk.devices", default
// "stubs/devices.json" relative to the working directory) and read again when the property names another file.
// Nothing opens a socket.
package com.company.NetSDK;

import com.mm.Component.Login.LoginHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceSimulator {
    // Error codes as the SDK reports them (GetLastError, LoginHandle.errorCode)
    public static final int NET_ERROR = -1;
    public static final int NET_INVALID_HANDLE = -2147483644;
    public static final int NET_UNSUPPORTED = -2147483569;
    public static final int NET_LOGIN_ERROR_PASSWORD = -2147483548;
    public static final int NET_LOGIN_ERROR_USER = -2147483547;
    public static final int NET_LOGIN_ERROR_TIMEOUT = -2147483546;
    public static final int NET_LOGIN_ERROR_LOCKED = -2147483544;

    public static final int MAX_LOGIN_ATTEMPTS = 5;

    static class Device {
        String name;
        String address;
        String serial;
        int port;
        String user;
        String password;
        int moduleType;
        String deviceType;
        int typeCode;
        String softwareVersion;
        boolean multiPlay;
        String[] channelNames;
        String[] channelTypes;
        List<NET_DEV_DISKSTATE> disks = new ArrayList<NET_DEV_DISKSTATE>();
        int[] alarmStates = new int[0];
        int[] triggerModes;
        boolean hasSdCard;
        int sdTotal;
        int sdFree;
        boolean lanSearch;
        boolean initialised;
        int failedLogins;
        Set<String> pushTokens = new HashSet<String>();
    }

    static class Account {
        String name;
        String password;
        JSONArray devices;
    }

    private static String loadedPath;
    private static List<Device> devices = new ArrayList<Device>();
    private static List<Account> accounts = new ArrayList<Account>();
    private static final Map<Long, Device> sessions = new HashMap<Long, Device>();
    private static long nextHandle = 1;
    private static final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();

    static synchronized void ensureLoaded() {
        String path = System.getProperty("netsdk.devices", "stubs/devices.json");
        if (path.equals(loadedPath)) {
            return;
        }
        loadedPath = path;
        devices = new ArrayList<Device>();
        accounts = new ArrayList<Account>();
        sessions.clear();
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            JSONObject root = new JSONObject(text);
            JSONArray list = root.optJSONArray("devices");
            for (int i = 0; list != null && i < list.length(); i++) {
                devices.add(parseDevice(list.getJSONObject(i)));
            }
            JSONArray accountList = root.optJSONArray("accounts");
            for (int i = 0; accountList != null && i < accountList.length(); i++) {
                JSONObject item = accountList.getJSONObject(i);
                Account account = new Account();
                account.name = item.getString("name");
                account.password = item.getString("password");
                account.devices = item.optJSONArray("devices");
                if (account.devices == null) {
                    account.devices = new JSONArray();
                }
                accounts.add(account);
            }
        } catch (Exception e) {
            System.err.println("netsdk: cannot read device data " + path + ": " + e);
        }
    }

    private static Device parseDevice(JSONObject item) throws JSONException {
        Device device = new Device();
        device.name = item.getString("name");
        device.address = item.getString("address");
        device.serial = item.optString("serial", "");
        device.port = item.getInt("port");
        device.user = item.optString("user", "admin");
        device.password = item.optString("password", "");
        device.moduleType = item.optInt("module", 0);
        device.deviceType = item.optString("deviceType", "");
        device.typeCode = item.optInt("typeCode", 0);
        device.softwareVersion = item.optString("softwareVersion", "");
        device.multiPlay = item.optBoolean("multiPlay", false);
        JSONArray channels = item.optJSONArray("channels");
        int count = channels == null ? 0 : channels.length();
        device.channelNames = new String[count];
        device.channelTypes = new String[count];
        for (int i = 0; i < count; i++) {
            JSONObject channel = channels.getJSONObject(i);
            device.channelNames[i] = channel.optString("name", "");
            device.channelTypes[i] = channel.optString("type", "");
        }
        JSONArray disks = item.optJSONArray("disks");
        for (int i = 0; disks != null && i < disks.length(); i++) {
            JSONObject disk = disks.getJSONObject(i);
            NET_DEV_DISKSTATE state = new NET_DEV_DISKSTATE();
            state.bDiskNum = disk.optInt("number", i + 1);
            state.dwVolume = disk.getInt("totalMB");
            state.dwFreeSpace = disk.getInt("freeMB");
            state.dwStatus = disk.optInt("state", 1);
            device.disks.add(state);
        }
        JSONObject alarmOutputs = item.optJSONObject("alarmOutputs");
        if (alarmOutputs != null) {
            device.alarmStates = toIntArray(alarmOutputs.optJSONArray("states"));
            JSONArray modes = alarmOutputs.optJSONArray("triggerModes");
            device.triggerModes = modes == null ? null : toIntArray(modes);
        }
        JSONObject sdCard = item.optJSONObject("sdCard");
        if (sdCard != null) {
            device.hasSdCard = true;
            device.sdTotal = sdCard.getInt("totalMB");
            device.sdFree = sdCard.getInt("freeMB");
        }
        device.lanSearch = item.optBoolean("lanSearch", false);
        device.initialised = item.optBoolean("initialised", true);
        return device;
    }

    private static int[] toIntArray(JSONArray array) throws JSONException {
        int[] values = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    static void setLastError(int code) {
        lastError.set(code);
    }

    static int getLastError() {
        Integer code = lastError.get();
        return code == null ? 0 : code;
    }

    // The device of an open login, or null (last error: invalid handle)
    static synchronized Device session(long handle) {
        ensureLoaded();
        Device device = sessions.get(handle);
        if (device == null) {
            setLastError(NET_INVALID_HANDLE);
        }
        return device;
    }

    static synchronized List<Device> allDevices() {
        ensureLoaded();
        return new ArrayList<Device>(devices);
    }

    static void putText(byte[] target, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(bytes.length, target.length - 1);
        System.arraycopy(bytes, 0, target, 0, length);
        target[length] = 0;
    }

    /**
     * Logs in to the device reached at this address (IP, domain or serial number) and port. On success
     * result.handle is the new login; otherwise result.handle is 0 and result.errorCode says why: no device
     * there (timeout), a locked device, an unknown user, or a wrong password with result.byLeftLogTimes the
     * attempts left before the device locks.
     */
    public static synchronized void login(String address, String port, String user, String password, LoginHandle result) {
        ensureLoaded();
        result.handle = 0;
        result.byLeftLogTimes = 0;
        Device device = null;
        for (Device item : devices) {
            boolean addressMatches = address != null && (address.trim().equalsIgnoreCase(item.address)
                    || address.trim().equalsIgnoreCase(item.serial));
            if (addressMatches && String.valueOf(item.port).equals(port == null ? null : port.trim())) {
                device = item;
                break;
            }
        }
        if (device == null) {
            result.errorCode = NET_LOGIN_ERROR_TIMEOUT;
        } else if (device.failedLogins >= MAX_LOGIN_ATTEMPTS) {
            result.errorCode = NET_LOGIN_ERROR_LOCKED;
        } else if (!device.initialised || !device.user.equals(user)) {
            result.errorCode = NET_LOGIN_ERROR_USER;
        } else if (!device.password.equals(password)) {
            device.failedLogins++;
            if (device.failedLogins >= MAX_LOGIN_ATTEMPTS) {
                result.errorCode = NET_LOGIN_ERROR_LOCKED;
            } else {
                result.errorCode = NET_LOGIN_ERROR_PASSWORD;
                result.byLeftLogTimes = MAX_LOGIN_ATTEMPTS - device.failedLogins;
            }
        } else {
            device.failedLogins = 0;
            long handle = nextHandle++;
            sessions.put(handle, device);
            result.handle = handle;
            result.errorCode = 0;
            result.channelNumber = device.channelNames.length;
        }
        setLastError(result.errorCode);
    }

    public static synchronized void logout(long handle) {
        sessions.remove(handle);
    }

    static synchronized void logoutAll() {
        sessions.clear();
    }

    static synchronized boolean initialise(String serialNo, String user, String password) {
        ensureLoaded();
        for (Device device : devices) {
            if (device.serial.equals(serialNo)) {
                if (device.initialised) {
                    setLastError(NET_ERROR);
                    return false;
                }
                device.user = user;
                device.password = password;
                device.initialised = true;
                return true;
            }
        }
        setLastError(NET_LOGIN_ERROR_TIMEOUT);
        return false;
    }

    /**
     * The cloud's answer for an account: {"result":0,"devices":[...]} where each device is an object in the
     * form DeviceCodec.parseDevice reads (moduleType, deviceType = how it is reached, ip, port, deviceName,
     * userName, passWord), or {"result":2} when the account name or password is wrong.
     */
    public static synchronized String deviceList(String accountName, String password) {
        ensureLoaded();
        try {
            JSONObject answer = new JSONObject();
            for (Account account : accounts) {
                if (account.name.equals(accountName) && account.password.equals(password)) {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < account.devices.length(); i++) {
                        JSONObject entry = account.devices.getJSONObject(i);
                        Device device = findByName(entry.getString("device"));
                        if (device == null) {
                            continue;
                        }
                        JSONObject json = new JSONObject();
                        json.put("moduleType", device.moduleType);
                        json.put("deviceType", entry.optInt("deviceType", 3));
                        json.put("ip", device.address);
                        json.put("port", String.valueOf(device.port));
                        json.put("deviceName", device.name);
                        json.put("userName", device.user);
                        json.put("passWord", device.password);
                        if (entry.has("previewType")) {
                            json.put("previewType", entry.getInt("previewType"));
                            json.put("playbackType", entry.getInt("playbackType"));
                        }
                        list.put(json);
                    }
                    answer.put("result", 0);
                    answer.put("devices", list);
                    return answer.toString();
                }
            }
            answer.put("result", 2);
            return answer.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static Device findByName(String name) {
        for (Device device : devices) {
            if (device.name.equals(name)) {
                return device;
            }
        }
        return null;
    }
}
