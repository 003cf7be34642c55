// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

// The trigger mode of one alarm output: 0 closed, 1 manual, 2 auto
public class TRIGGER_MODE_CONTROL {
    public int index;
    public int mode;
}
