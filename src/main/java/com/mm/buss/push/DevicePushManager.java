package com.mm.buss.push;

import com.company.NetSDK.INetSDK;
import com.mm.model.PushInfo;

/**
 * Sends the phone's push registration to a logged-in device.
 */
public class DevicePushManager
{
    private static DevicePushManager instance;

    private DevicePushManager()
    {
    }

    public static synchronized DevicePushManager getInstance()
    {
        if (instance == null)
        {
            instance = new DevicePushManager();
        }
        return instance;
    }

    /**
     * Registers info with the device: its token with no subscribed event, so the device no longer
     * pushes to this phone (the device manager does this before it deletes a device). Returns 0, or
     * the SDK's error code.
     */
    public int registerPush(long deviceHandle, PushInfo info)
    {
        if (INetSDK.SubscribePush(deviceHandle, info.token, false, 5000))
        {
            return 0;
        }
        return INetSDK.GetLastError();
    }
}
