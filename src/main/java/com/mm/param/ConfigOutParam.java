package com.mm.param;

/** The structures ConfigManager.queryConfig fills. */
public class ConfigOutParam {
    public Object[] values;
}
