/*
 * A DeviceInfo subclass that DeviceManager.fromCursor builds for rows of type 1. It adds four
 * fields, sort index, sound-only flag, room number and push state, each with a setter only.
 */
package com.mm.data;

/** A door station (device type 1). */
public class NvrDevice extends DeviceInfo {
    private int sortIndex;
    private int soundOnly;
    private String roomNo;
    private int pushState;

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setSoundOnly(int soundOnly) {
        this.soundOnly = soundOnly;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public void setPushState(int pushState) {
        this.pushState = pushState;
    }
}
