// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

// One alarm output of a device: its index and its state (0 off, 1 on)
public class ALARM_CONTROL {
    public int index;
    public int state;
}
