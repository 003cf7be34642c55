/*
 * Holds one device's connection details, kind, stream preferences and channel settings as plain
 * getters and setters. The data classes of com.mm.data read and write it, and only that package
 * can set the door-station flag.
 */
package com.mm.data;

import com.mm.android.direct.gdmssphone.AppDefine;

/**
 * A device row of the "devices" table. deviceType is how the device is reached (0 P2P, 1 quick DDNS,
 * 2 vendor DDNS, 3 IP/domain, 4 P2P via the second server, 5 smart config); type is its kind
 * (0 camera/recorder, 1 door station, 2 alarm box).
 */
public class DeviceInfo {
    private int id;
    /**
     * Empty strings by default, so these getters return non-null values until a caller sets null.
     */
    private String deviceName = "";
    private String address = "";
    /**
     * The port is stored as text, so DeviceManager.isDeviceExist compares it as a string.
     */
    private String port = "";
    private String userName = "";
    private String password = "";
    private int deviceType;
    private int type;
    // a new device's stream types on the form: the sub stream for both
    private int previewType = AppDefine.PREVIEW_SUB_STREAM;
    private int playbackType = AppDefine.PLAYBACK_SUB_STREAM;
    /**
     * A new device starts with one channel until a count is set.
     */
    private int channelCount = 1;
    /**
     * ChannelManager.refreshChannels adds the zero channel when this flag is true and removes it
     * when it is false.
     */
    private boolean multiPlayEnabled;
    /**
     * Set only through the package-private setVto; hasVto reads it.
     */
    private boolean vto;
    private boolean alarmEnabled;
    private String uid;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public boolean isMultiPlayEnabled() {
        return multiPlayEnabled;
    }

    public void setMultiPlayEnabled(boolean multiPlayEnabled) {
        this.multiPlayEnabled = multiPlayEnabled;
    }

    public boolean hasVto() {
        return vto;
    }

    /**
     * Package-private, so only com.mm.data decides whether a device has a door station.
     */
    void setVto(boolean vto) {
        this.vto = vto;
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
