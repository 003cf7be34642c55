/*
 * Connects to networked video devices by name or peer-to-peer relay and keeps the local device
 * records in step with what each login reports. init decrypts a bundled raw resource into static
 * relay-server settings, which buildLoginParam, buildDeviceLoginInfo and loginDevice then read, so
 * init must run before any login. The singleton registers itself with LoginManager as its login
 * listener. After each real login it records the port and rejects unsupported models. Otherwise it
 * refreshes the channel list, VTO flag or multi-play flag, and it relays logout and disconnect
 * events to the DeviceLoginListener objects added through addListener.
 */
package com.mm.buss.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.buss.config.ConfigManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.param.ConfigInParam;
import com.mm.param.ConfigOutParam;
import com.mm.res.ResourceIds;
import com.mm.util.DeviceCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One shared instance acts as both the LoginManager callback target and the hub that fans events
 * out to app listeners.
 */
public class DeviceLoginHelper implements ILoginListener {
    private ArrayList<DeviceLoginListener> listeners;
    private static DeviceLoginHelper instance;
    private Context context;

    /**
     * These statics are empty or default until init runs parseServerConfig, and every instance
     * method that builds login data reads their current values.
     */
    private static String p2pServerChina = "";
    private static String p2pServerOverseas = "";
    private static String easy4ipServer = "appservices.easy4ipcloud.com:12378";
    private static String easy4ipHost = "appservices.easy4ipcloud.com";
    private static int easy4ipPort = 12378;


    private static String host = "";
    private static String p2pUrl = "";
    private static String p2pUrlOverseas = "";
    private static String dahuaUrl = "";
    private static String quickUrl = "";

    private static String p2pServerPassword = "";
    private static int p2pPort = 8800;

    /**
     * Registration with LoginManager happens once, here, so callbacks reach whichever instance
     * getInstance created first.
     */
    private DeviceLoginHelper() {
        LoginManager.instance().attachListener(this);
        listeners = new ArrayList<DeviceLoginListener>();
    }

    public static DeviceLoginHelper getInstance() {
        if (instance == null)
            instance = new DeviceLoginHelper();
        return instance;
    }

    /**
     * Joins every line of the stream, decoded as UTF-8, appending a '\n' after each line, so
     * "a\r\nb" becomes "a\nb\n". I/O errors are printed and whatever was read so far is returned.
     */
    public static String readStream(InputStream is) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String readLine = "";
        StringBuffer sb = new StringBuffer("");
        try {
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
                sb.append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private void syncMultiPlay(LoginHandle loginHandle) {
        // deviceId is a string in LoginHandle, so it is parsed to an Integer for the DeviceManager
        // lookup, and a non-numeric id throws NumberFormatException.
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(Integer.valueOf(loginHandle.deviceId));
        if (deviceInfo != null) {
            // The channel count is captured before the flag changes because refreshChannels needs
            // the previous count to rebuild the channel list.
            int oldChannels = deviceInfo.getChannelCount();
            SDK_MULTIPLAY_EN info = new SDK_MULTIPLAY_EN();
            // Asks the device for its multi-play ability with a 5000 ms timeout, and leaves the
            // record untouched when the query fails.
            if (INetSDK.QuerySystemInfo(loginHandle.handle, INetSDK.ABILITY_MULTIPLAY, info, 5000) == true) {
                boolean enabled = info.nEnable > 0;
                // Saving and refreshing happen only when the reported flag differs from the stored
                // one, so repeated logins cause no extra writes.
                if (deviceInfo.isMultiPlayEnabled() != enabled) {
                    deviceInfo.setMultiPlayEnabled(enabled);
                    DeviceManager.getInstance().updateDevice(deviceInfo);
                    ChannelManager.getInstance().refreshChannels(deviceInfo, oldChannels);
                }
            }
        }
    }

    /**
     * devType comes from isDeviceUnsupported, which fills it with the device's reported type
     * string, and the type counts as VTO whenever it contains "VTO".
     */
    private void updateChannels(LoginHandle loginHandle, String devType) {
        int vto = 0;
        if (devType.contains("VTO")) {
            vto = 1;
        }
        int channels = loginHandle.channelNumber;
        if (channels > 0) {
            String[] channelNames = new String[channels];
            for (int loop = 0; loop < channelNames.length; loop++) {
                // Builds default names from the configured prefix and a two-digit 1-based index,
                // so 3 channels with prefix "CH" give "CH 01", "CH 02" and "CH 03". Locale.US
                // keeps the digits ASCII.
                channelNames[loop] = String.format(Locale.US, "%s %02d", OEMConfig.instance().getChannelNamePrefix(), loop + 1);
            }
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(Integer.valueOf(loginHandle.deviceId));
            if (deviceInfo != null) {
                // Existing channels are replaced only when the device now reports a different
                // count, which keeps any renamed channels across ordinary reconnects.
                if (deviceInfo.getChannelCount() != channels) {
                    ChannelManager.getInstance().resetChannels(Integer.valueOf(loginHandle.deviceId).intValue(), channelNames);
                }
                // For a single-channel device the VTO flag is stored on both the device and its
                // channel 0.
                if (channels == 1) {
                    DeviceManager.getInstance().setContainsVto(vto, Integer.valueOf(loginHandle.deviceId).intValue());
                    ChannelManager.getInstance().setChannelId(vto, Integer.valueOf(loginHandle.deviceId).intValue(), 0);
                }
            }
        }
    }

    /**
     * Expects "KEY=value" lines separated by "\r\n", and unknown keys are ignored. A recognised
     * key needs a value after '='. A value containing '=' keeps only the text before the next '='.
     * P2P_PORT must parse as an int.
     */
    private static void parseServerConfig(String encrypt) {
        String[] nodes = encrypt.split("\r\n");
        for (int loop = 0; loop < nodes.length; loop++) {
            String[] keyvals = nodes[loop].split("=");
            if (keyvals[0].equals("P2P_SERVER_CHINA")) {
                p2pServerChina = keyvals[1];
            } else if (keyvals[0].equals("P2P_SERVER_OVERSEAS")) {
                p2pServerOverseas = keyvals[1];
            } else if (keyvals[0].equals("P2PURL")) {
                p2pUrl = keyvals[1];
            } else if (keyvals[0].equals("P2PURL_OVERSEAS")) {
                p2pUrlOverseas = keyvals[1];
            } else if (keyvals[0].equals("DAHUAURL")) {
                dahuaUrl = keyvals[1];
            } else if (keyvals[0].equals("QUICKURL")) {
                quickUrl = keyvals[1];
            } else if (keyvals[0].equals("P2P_SERVER_PWD")) {
                p2pServerPassword = keyvals[1];
            } else if (keyvals[0].equals("P2P_PORT")) {
                p2pPort = Integer.valueOf(keyvals[1]);
            }
        }
    }

    /**
     * Returns true when the logged-in device must be refused, and as a side effect appends the
     * device's type string to devType for the caller. When the identifier is "KL", or the
     * software-version query fails, it returns false and devType stays empty.
     */
    public static boolean isDeviceUnsupported(LoginHandle loginHandle, StringBuffer devType) {
        boolean deviceunSupport = false;
        String devTitle = OEMConfig.instance().getIdentifier();
        if ("KL".equals(devTitle)) {
            return deviceunSupport;
        }
        SDKDEV_VERSION_INFO stuVersionInfo = new SDKDEV_VERSION_INFO();
        boolean result = INetSDK.QueryDevState(loginHandle.handle, INetSDK.SDK_DEVSTATE_SOFTWARE, stuVersionInfo, 5000);
        if (result) {
            devType.append(DeviceCodec.decodeUtf8(stuVersionInfo.szDevType));
            ConfigInParam inparam = new ConfigInParam();
            inparam.command = INetSDK.SDK_DEV_DEVICECFG;
            inparam.channel = 0;
            ConfigOutParam outparam = new ConfigOutParam();
            SDKDEV_SYSTEM_ATTR_CFG deviceAttr = new SDKDEV_SYSTEM_ATTR_CFG();
            outparam.values = new Object[]{deviceAttr};
            ConfigManager.getInstance().queryConfig(
                    loginHandle.handle,
                    inparam,
                    outparam);
            // The numeric model code is read from the SDKDEV_SYSTEM_ATTR_CFG object that
            // queryConfig filled, not from the query's return value.
            byte iDeviceType = ((SDKDEV_SYSTEM_ATTR_CFG) outparam.values[0]).byDevType;

            // Codes 31 and 46 are copied onto the handle as dvrType, while other codes leave
            // dvrType as it was.
            if (iDeviceType == 31 || iDeviceType == 46) {
                loginHandle.dvrType = iDeviceType;
            }

            switch (iDeviceType) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 25:
                case 27:
                case 28:
                case 31:
                case 32:
                case 42:
                case 43:
                // For the listed codes, a version containing "KL" is always refused. Otherwise,
                // when the identifier is not "DH" and getIsIdentifier parses as true, the version
                // must contain the identifier: with identifier "XY", "2.1.XY" passes and "2.1.ZZ"
                // is refused.
                case 46: {
                    String szSoftWareVersion = DeviceCodec.decodeUtf8(stuVersionInfo.szSoftWareVersion);
                    if (szSoftWareVersion.contains("KL")) {
                        deviceunSupport = true;
                    } else if (!"DH".equals(devTitle)) {
                        if (Boolean.parseBoolean(OEMConfig.instance().getIsIdentifier())) {
                            deviceunSupport = !szSoftWareVersion.contains(devTitle);
                        }
                    }
                }
                break;
                // Code 26 is refused outright, and codes not listed here are accepted.
                case 26: {
                    deviceunSupport = true;
                }
                break;
            }
        }
        return deviceunSupport;
    }


    /**
     * Returns the value of the first API_KEY line, or "" when no line has that key.
     */
    private String parseApiKey(String encrypt) {
        String result = "";
        String[] nodes = encrypt.split("\r\n");
        for (int loop = 0; loop < nodes.length; loop++) {
            String[] keyvals = nodes[loop].split("=");
            if (keyvals[0].equals("API_KEY")) {
                result = keyvals[1];
                break;
            }
        }
        return result;
    }

    /**
     * Used for devices whose getType() is 1: only the VTO flag is updated, and only when the
     * device is still stored.
     */
    private void updateDeviceType(LoginHandle loginHandle, String devType) {
        int vto = 0;
        if (devType.contains("VTO")) {
            vto = 1;
        }
        if (DeviceManager.getInstance().getDevice(Integer.valueOf(loginHandle.deviceId)) != null) {
            DeviceManager.getInstance().setContainsVto(vto, Integer.valueOf(loginHandle.deviceId).intValue());
        }
    }

    /**
     * ruleType is passed on to the parser so it can interpret the returned list, and parsed
     * devices are added to deviceInfos. The int result is whatever DeviceListParser returns.
     */
    public int getDeviceList(String userName, String password, int ruleType, List<DeviceInfo> deviceInfos) {
        String url = p2pUrlOverseas;
        switch (ruleType) {
            case 0:
                url = p2pUrlOverseas;
                break;
            case 1:
                url = quickUrl;
                break;
            case 2:
                url = dahuaUrl;
                break;
            case 4:
                url = p2pUrl;
                break;
            default:
                break;
        }
        // The device list is always requested from the fixed host
        url = "www.devicecloud.example";

        String result = INameSolution.instance().GetDeviceList(userName, password, url);
        return DeviceListParser.getInstance().parseDeviceList(result, deviceInfos, ruleType);
    }

    public LoginParam buildLoginParam(DeviceInfo deviceInfo) {
        LoginParam loginParam = new LoginParam();
        loginParam.deviceID = String.valueOf(deviceInfo.getId());
        loginParam.user = deviceInfo.getUserName();
        loginParam.passWord = deviceInfo.getPassword();
        loginParam.port = deviceInfo.getPort();

        // Device types 0 and 4 are both serial-number logins through relay servers and differ only
        // in which server is tried first: overseas for 0, China for 4. Types 1 and 2 use the
        // address as a domain with loginType 1, and type 3 uses loginType 2. Any other type leaves
        // the type and address fields unset.
        switch (deviceInfo.getDeviceType()) {
            case 0:
                loginParam.loginType = 0;
                loginParam.deviceSequence = deviceInfo.getAddress();
                loginParam.p2pServer = new String[]{DeviceLoginHelper.p2pServerOverseas, DeviceLoginHelper.p2pServerChina};
                break;
            case 1:
            case 2:
                loginParam.loginType = 1;
                loginParam.domain = deviceInfo.getAddress();
                break;
            case 3:
                loginParam.loginType = 2;
                loginParam.domain = deviceInfo.getAddress();
                break;
            case 4:
                loginParam.loginType = 0;
                loginParam.deviceSequence = deviceInfo.getAddress();
                loginParam.p2pServer = new String[]{DeviceLoginHelper.p2pServerChina, DeviceLoginHelper.p2pServerOverseas};
                break;
        }
        return loginParam;
    }

    public void logoutDevice(int loginId) {
        LoginManager.instance().logout(String.valueOf(loginId));
    }

    /**
     * The context is kept for onDeviceRealLogin, which needs it for SharedPreferences, so
     * callbacks arriving before init would fail.
     */
    public void init(Context context) {
        this.context = context;
        InputStream is = context.getResources().openRawResource(ResourceIds.StringIds.test_encrypt);

        String dec = ConfigDecryptor.decrypt(this.context, readStream(is));
        parseServerConfig(dec);
        // Both relay servers are registered with the same password and port, each paired with its
        // own URL, and the overseas server also becomes the easy4ip cloud address.
        INameSolution.instance().AddP2PInfo(p2pServerChina, p2pServerPassword, p2pUrl, p2pPort);
        INameSolution.instance().AddP2PInfo(p2pServerOverseas, p2pServerPassword, p2pUrlOverseas, p2pPort);
        INameSolution.instance().setEasy4ipCloud(p2pServerOverseas);
        INameSolution.instance().setUseSSL(false);
        INameSolution.instance().setUseCA(false);
        INameSolution.instance().setAppServiceSwitch(false);

        // Only a fixed message is logged, and none of the parsed values are written out.
        Log.i("config_key", "server config loaded");
    }

    public void addListener(DeviceLoginListener listener) {
        listeners.add(listener);
    }

    /**
     * Sets the SDK's optimise mode with fixed timeouts in milliseconds (15000 wait, 8000 connect,
     * 10000 connection-info) before every attempt. The handle is returned whether or not the login
     * succeeded, and a handle of 0 means failure.
     */
    public LoginHandle loginDevice(DeviceInfo deviceInfo) {
        NET_PARAM stuNetParam = new NET_PARAM();
        stuNetParam.nWaittime = 15000;
        stuNetParam.nConnectTime = 8000;
        stuNetParam.nSubConnectSpaceTime = 50;
        stuNetParam.nGetConnInfoTime = 10 * 1000;
        stuNetParam.byNetType = 1;
        INetSDK.SetOptimizeMode(2, stuNetParam);

        DeviceLoginInfo deviceLogInfo = buildDeviceLoginInfo(deviceInfo);
        char[] buff = new char[256];
        LoginHandle loginHandle = INameSolution.instance().GetDeviceHandle(deviceLogInfo, buff);
        if (loginHandle.handle != 0) {
            // buff holds the P2P server the device was reached through, padded with '\0' (all '\0' when none)
            String server = buff[0] == 0 ? null : new String(buff).trim();
            // Only an already stored device is updated; an unsaved DeviceInfo is logged in without
            // being persisted.
            DeviceInfo savedDevice = DeviceManager.getInstance().getDevice(deviceInfo.getId());
            if (savedDevice != null) {
                savedDevice.setDeviceName(deviceInfo.getDeviceName());
                savedDevice.setAddress(deviceInfo.getAddress());
                savedDevice.setPort(deviceInfo.getPort());
                savedDevice.setUserName(deviceInfo.getUserName());
                savedDevice.setPassword(deviceInfo.getPassword());
                savedDevice.setPreviewType(deviceInfo.getPreviewType());
                savedDevice.setPlaybackType(deviceInfo.getPlaybackType());
                // The stored type is switched to whichever relay actually answered, so the next
                // buildDeviceLoginInfo tries that server first. An unknown or null server keeps
                // the stored type.
                if (DeviceLoginHelper.p2pServerOverseas.equals(server)) {
                    savedDevice.setDeviceType(0);
                } else if (DeviceLoginHelper.p2pServerChina.equals(server)) {
                    savedDevice.setDeviceType(4);
                }
                DeviceManager.getInstance().updateDevice(savedDevice);

                // The refreshed login info is rebuilt from the saved record, so INameSolution sees
                // the same server order that was just stored.
                INameSolution.instance().updatePreLoginDevice(buildDeviceLoginInfo(savedDevice));
            }
        }
        return loginHandle;
    }

    /**
     * Decrypts the same resource as init again on each call, and returns "" when the decrypted
     * text has no API_KEY line.
     */
    public String readApiKey(Context context) {
        InputStream is = context.getResources().openRawResource(ResourceIds.StringIds.test_encrypt);
        String dec = ConfigDecryptor.decrypt(context, readStream(is));
        return parseApiKey(dec);
    }

    public void logoutAllDevices() {
        LoginManager.instance().logoutAllDevice();
    }

    public void removeListener(DeviceLoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * Mirrors buildLoginParam, but for relay types it also sets domain to the matching P2P URL:
     * p2pUrlOverseas for type 0 and p2pUrl for type 4.
     */
    public DeviceLoginInfo buildDeviceLoginInfo(DeviceInfo deviceInfo) {
        DeviceLoginInfo loginInfo = new DeviceLoginInfo();
        loginInfo.deviceID = String.valueOf(deviceInfo.getId());
        loginInfo.user = deviceInfo.getUserName();
        loginInfo.passWord = deviceInfo.getPassword();
        loginInfo.port = deviceInfo.getPort();
        switch (deviceInfo.getDeviceType()) {
            case 0:
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = deviceInfo.getAddress();
                loginInfo.p2pServer = new String[]{DeviceLoginHelper.p2pServerOverseas, DeviceLoginHelper.p2pServerChina};
                loginInfo.domain = p2pUrlOverseas;
                break;
            case 1:
            case 2:
                loginInfo.LoginDeviceType = 1;
                loginInfo.domain = deviceInfo.getAddress();
                break;
            case 3:
                loginInfo.LoginDeviceType = 2;
                loginInfo.domain = deviceInfo.getAddress();
                break;
            case 4:
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = deviceInfo.getAddress();
                loginInfo.p2pServer = new String[]{DeviceLoginHelper.p2pServerChina, DeviceLoginHelper.p2pServerOverseas};
                loginInfo.domain = p2pUrl;
                break;
        }
        return loginInfo;
    }

    @Override
    public boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle loginHandle, String outPutMsg) {
        boolean result = true;
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(Integer.valueOf(loginInfo.deviceId));
        if (deviceInfo != null) {
            // The port reported by the login is saved under the device address in the "mapport"
            // file, and commit writes it synchronously before the support check runs.
            SharedPreferences mapSettings = context.getSharedPreferences("mapport", Context.MODE_PRIVATE);
            SharedPreferences.Editor mapEditor = mapSettings.edit();
            mapEditor.putInt(deviceInfo.getAddress(), loginInfo.devicePort);
            mapEditor.commit();
            StringBuffer devType = new StringBuffer();
            if (isDeviceUnsupported(loginHandle, devType)) {
                loginHandle.errorCode = ErrorMessages.DEVICE_UNSUPPORTED;
                result = false;
            } else if (deviceInfo.getType() == 1) {
                updateDeviceType(loginHandle, devType.toString());
            } else {
                updateChannels(loginHandle, devType.toString());
                syncMultiPlay(loginHandle);
            }
        }
        return result;
    }

    @Override
    public void onBeforeLogout(String deviceId) {
        // Null entries are skipped. The list is walked with a for-each iterator, so a listener
        // that adds or removes listeners from inside this callback makes the loop throw.
        for (DeviceLoginListener item : listeners) {
            if (item != null) {
                item.onDeviceLogout(deviceId);
            }
        }
    }

    @Override
    public void onDisConnect(String deviceId, int connectionID, String logInfo) {
        // Forwards the connection id and log text unchanged to every non-null listener, in the
        // order they were added.
        for (DeviceLoginListener item : listeners) {
            if (item != null) {
                item.onDeviceDisconnect(deviceId, connectionID, logInfo);
            }
        }
    }
}
