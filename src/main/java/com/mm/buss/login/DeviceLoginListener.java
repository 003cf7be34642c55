package com.mm.buss.login;

/** Told by DeviceLoginHelper when a device is logged out or its connection drops. */
public interface DeviceLoginListener {
    void onDeviceLogout(String deviceId);

    void onDeviceDisconnect(String deviceId, int connectionId, String logInfo);
}
