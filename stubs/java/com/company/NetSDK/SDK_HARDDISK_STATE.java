// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

import java.io.Serializable;

// The disks of a device (QueryDevState type 2) or its SD card (type 40)
public class SDK_HARDDISK_STATE implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwDiskNum;
    public NET_DEV_DISKSTATE[] stDisks = new NET_DEV_DISKSTATE[0];
}
