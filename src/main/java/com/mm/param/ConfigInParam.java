package com.mm.param;

/** Which configuration ConfigManager.queryConfig asks a device for. */
public class ConfigInParam {
    public int command;
    public int channel;
}
