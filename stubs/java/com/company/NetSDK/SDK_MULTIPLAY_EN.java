// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

// Multi-play ("zero channel") switch (QuerySystemInfo type 257)
public class SDK_MULTIPLAY_EN {
    public int nEnable;
}
