// Stand-in for the vendor's name-resolution component (P2P/DDNS/cloud services): resolves a device's address
// among the simulated devices of stubs/devices.json, logs in to it, and answers the cloud account's device list.
package com.mm.Component.NameSolution;

import com.company.NetSDK.DeviceSimulator;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class INameSolution {
    private static INameSolution instance;
    // P2P server -> {password, url, port}
    private final Map<String, Object[]> p2pServers = new HashMap<String, Object[]>();
    private final Map<String, DeviceLoginInfo> preLoginDevices = new HashMap<String, DeviceLoginInfo>();
    private String easy4ipCloud;
    private boolean useSSL;
    private boolean useCA;
    private boolean appServiceSwitch;

    public static synchronized INameSolution instance() {
        if (instance == null) {
            instance = new INameSolution();
        }
        return instance;
    }

    public synchronized void AddP2PInfo(String server, String password, String url, int port) {
        p2pServers.put(server, new Object[]{password, url, port});
    }

    public synchronized void setEasy4ipCloud(String server) {
        easy4ipCloud = server;
    }

    public synchronized void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public synchronized void setUseCA(boolean useCA) {
        this.useCA = useCA;
    }

    public synchronized void setAppServiceSwitch(boolean on) {
        appServiceSwitch = on;
    }

    // The devices kept for logging in ahead of use
    public synchronized void updatePreLoginDevice(DeviceLoginInfo info) {
        preLoginDevices.put(info.deviceID, info);
    }

    public synchronized void deletePreLoginDevice(String deviceId) {
        preLoginDevices.remove(deviceId);
    }

    /**
     * Logs in to the device (by serial number for P2P, else by domain/IP) through LoginManager. A failed
     * login gives handle 0 and the SDK error code (see DeviceSimulator.login). For a P2P login the server
     * used is written into p2pServerUsed when it is one added with AddP2PInfo.
     */
    public LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] p2pServerUsed) {
        String address = info.LoginDeviceType == 0 ? info.deviceSequence : info.domain;
        LoginHandle loginHandle = new LoginHandle();
        loginHandle.deviceId = info.deviceID;
        DeviceSimulator.login(address, info.port, info.user, info.passWord, loginHandle);
        if (loginHandle.handle == 0) {
            return loginHandle;
        }
        if (info.LoginDeviceType == 0 && info.p2pServer != null && info.p2pServer.length > 0) {
            String server = info.p2pServer[0];
            boolean known;
            synchronized (this) {
                known = server != null && !server.isEmpty() && p2pServers.containsKey(server);
            }
            if (known && p2pServerUsed != null) {
                server.getChars(0, Math.min(server.length(), p2pServerUsed.length), p2pServerUsed, 0);
            }
        }
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.deviceId = info.deviceID;
        loginInfo.devicePort = Integer.parseInt(info.port.trim());
        if (!LoginManager.instance().onLogin(loginInfo, loginHandle)) {
            loginHandle.handle = 0;
            if (loginHandle.errorCode == 0) {
                loginHandle.errorCode = DeviceSimulator.NET_ERROR;
            }
        }
        return loginHandle;
    }

    /**
     * The cloud's device list of an account as JSON text (see DeviceSimulator.deviceList), or null when no
     * cloud host is given (no answer).
     */
    public String GetDeviceList(String account, String password, String domain) {
        if (domain == null || domain.isEmpty()) {
            return null;
        }
        return DeviceSimulator.deviceList(account, password);
    }
}
