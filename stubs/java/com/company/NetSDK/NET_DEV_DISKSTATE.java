// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

import java.io.Serializable;

// One disk of SDK_HARDDISK_STATE: its number, total and free space in MB, and its state (0 sleeping, 1 active, 2 faulty)
public class NET_DEV_DISKSTATE implements Serializable {
    private static final long serialVersionUID = 1L;
    public int bDiskNum;
    public int dwVolume;
    public int dwFreeSpace;
    public int dwStatus;
}
