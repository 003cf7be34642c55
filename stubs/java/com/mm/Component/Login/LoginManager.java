// Stand-in for the vendor's login component: keeps the open logins to simulated devices (one per device id)
// and tells the attached listeners about them.
package com.mm.Component.Login;

import com.company.NetSDK.DeviceSimulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {
    private static LoginManager instance;
    private final List<ILoginListener> listeners = new ArrayList<ILoginListener>();
    private final Map<String, LoginHandle> logins = new HashMap<String, LoginHandle>();

    public static synchronized LoginManager instance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void attachListener(ILoginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Called by INameSolution when a device accepted a login: the login replaces an earlier one of the same
     * device id, and the listeners may refuse it (then it is released and false returned).
     */
    public boolean onLogin(LoginInfo loginInfo, LoginHandle loginHandle) {
        release(loginInfo.deviceId);
        List<ILoginListener> current;
        synchronized (this) {
            logins.put(loginInfo.deviceId, loginHandle);
            current = new ArrayList<ILoginListener>(listeners);
        }
        for (ILoginListener listener : current) {
            if (!listener.onDeviceRealLogin(loginInfo, loginHandle, "")) {
                release(loginInfo.deviceId);
                return false;
            }
        }
        return true;
    }

    // Tells the listeners, then closes the login of this device id
    public void logout(String deviceId) {
        List<ILoginListener> current;
        synchronized (this) {
            if (!logins.containsKey(deviceId)) {
                return;
            }
            current = new ArrayList<ILoginListener>(listeners);
        }
        for (ILoginListener listener : current) {
            listener.onBeforeLogout(deviceId);
        }
        release(deviceId);
    }

    public void logoutAllDevice() {
        List<String> deviceIds;
        synchronized (this) {
            deviceIds = new ArrayList<String>(logins.keySet());
        }
        for (String deviceId : deviceIds) {
            logout(deviceId);
        }
    }

    // Closes the login of this device id without telling the listeners
    public void release(String deviceId) {
        LoginHandle loginHandle;
        synchronized (this) {
            loginHandle = logins.remove(deviceId);
        }
        if (loginHandle != null) {
            DeviceSimulator.logout(loginHandle.handle);
        }
    }
}
