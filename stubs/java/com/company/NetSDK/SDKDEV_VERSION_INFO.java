// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

// Device type and software version (QueryDevState type 15); NUL-terminated UTF-8
public class SDKDEV_VERSION_INFO {
    public byte[] szDevType = new byte[32];
    public byte[] szSoftWareVersion = new byte[128];
}
