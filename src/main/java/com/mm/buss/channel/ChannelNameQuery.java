package com.mm.buss.channel;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;

import java.util.List;

/**
 * Reads the channel names of a logged-in device.
 */
public class ChannelNameQuery {
    private static ChannelNameQuery instance;

    public static synchronized ChannelNameQuery getInstance() {
        if (instance == null) {
            instance = new ChannelNameQuery();
        }
        return instance;
    }

    /**
     * Fills names with the names of every channel (channel -1) or of that one channel. Returns 0 on
     * success, else the SDK's error code.
     */
    public int getChannelNames(LoginHandle loginHandle, int channel, List<String> names) {
        String[] channelNames = INetSDK.QueryChannelName(loginHandle.handle, 5000);
        if (channelNames == null) {
            return INetSDK.GetLastError();
        }
        if (channel == -1) {
            for (String name : channelNames) {
                names.add(name);
            }
        } else if (channel >= 0 && channel < channelNames.length) {
            names.add(channelNames[channel]);
        } else {
            return -1;
        }
        return 0;
    }
}
