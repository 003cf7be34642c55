// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

// Device attribute configuration (GetDevConfig command 1)
public class SDKDEV_SYSTEM_ATTR_CFG {
    public byte byDevType;
}
