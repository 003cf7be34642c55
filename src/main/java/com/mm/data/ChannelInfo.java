package com.mm.data;

/** A row of the "channels" table. type -1 is an ordinary channel; another value a typed one (0: the multi-play zero channel). */
public class ChannelInfo {
    private int id;
    private int deviceId;
    private int num;
    private String name;
    private int type = -1;
    private boolean vto;

    ChannelInfo(int id, int deviceId, int num, String name, int type, boolean vto) {
        this.id = id;
        this.deviceId = deviceId;
        this.num = num;
        this.name = name;
        this.type = type;
        this.vto = vto;
    }

    public int getId() {
        return id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** A door-station channel (ChannelManager.setChannelId). */
    public boolean isVto() {
        return vto;
    }
}
