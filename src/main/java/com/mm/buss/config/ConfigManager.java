package com.mm.buss.config;

import com.company.NetSDK.INetSDK;
import com.mm.param.ConfigInParam;
import com.mm.param.ConfigOutParam;

/** Device configuration queries through the SDK. */
public class ConfigManager {
    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null)
            instance = new ConfigManager();
        return instance;
    }

    /** Fills every structure of out with the configuration in.command of channel in.channel; false if one query fails. */
    public boolean queryConfig(long loginHandle, ConfigInParam in, ConfigOutParam out) {
        boolean result = true;
        for (Object value : out.values) {
            if (!INetSDK.GetDevConfig(loginHandle, in.command, in.channel, value, 5000))
                result = false;
        }
        return result;
    }
}
