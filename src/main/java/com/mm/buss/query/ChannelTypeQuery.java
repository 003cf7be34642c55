package com.mm.buss.query;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.DeviceLoginHelper;
import com.mm.data.DeviceInfo;
import com.mm.model.ChannelTypeInfo;

import java.util.List;

/**
 * Reads what kind of device stands behind each channel of a device (e.g. "VTO" for a door station).
 */
public class ChannelTypeQuery {
    private static ChannelTypeQuery instance;

    public static synchronized ChannelTypeQuery getInstance() {
        if (instance == null) {
            instance = new ChannelTypeQuery();
        }
        return instance;
    }

    /**
     * Logs in to the device and fills types with one entry per channel. Returns 0 on success, else
     * the SDK's error code.
     */
    public int getChannelTypes(DeviceInfo device, List<ChannelTypeInfo> types) {
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
        if (loginHandle.handle == 0) {
            return loginHandle.errorCode;
        }
        String[] channelTypes = INetSDK.QueryChannelType(loginHandle.handle, 5000);
        if (channelTypes == null) {
            return INetSDK.GetLastError();
        }
        for (int i = 0; i < channelTypes.length; i++) {
            types.add(new ChannelTypeInfo(i, channelTypes[i]));
        }
        return 0;
    }
}
