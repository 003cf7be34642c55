// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

// Receives each device a LAN search finds
public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
