package com.mm.data;

/** An alarm box (device type 2). */
public class AlarmBoxDevice extends DeviceInfo {
}
