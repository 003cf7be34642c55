/*
 * Holds one alarm output of a device: its owner's id, its index, its name and its on or off state.
 */
package com.mm.data;

import java.io.Serializable;

/** A row of the "alarmchannel" table; it travels in an Intent. */
public class AlarmOutInfo implements Serializable {
    /**
     * A fixed id keeps serialized instances readable by other builds of this class.
     */
    private static final long serialVersionUID = 1L;

    private int deviceId;
    private int index;
    private String name;
    private int state;

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Only com.mm.data sets the owner and the name; other code changes only the index and the
     * state.
     */
    void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
