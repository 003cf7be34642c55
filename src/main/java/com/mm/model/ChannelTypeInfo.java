package com.mm.model;

/** The device type a channel reports (e.g. "VTO" for a door station channel). */
public class ChannelTypeInfo {
    private int channel;
    private String deviceType;

    public ChannelTypeInfo(int channel, String deviceType) {
        this.channel = channel;
        this.deviceType = deviceType;
    }

    public int getChannel() {
        return channel;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
