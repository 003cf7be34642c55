// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

// A device found by a LAN search; the texts are NUL-terminated UTF-8
public class DEVICE_NET_INFO_EX {
    public byte[] szIP = new byte[64];
    public int nPort;
    public byte[] szSerialNo = new byte[48];
    public byte[] szDeviceType = new byte[32];
    // 1 not initialised, 2 initialised
    public byte byInitStatus;
}
