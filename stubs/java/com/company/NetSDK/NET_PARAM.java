// Stand-in for the vendor's device network SDK: simulates the devices of stubs/devices.json in process.
package com.company.NetSDK;

// Login timing parameters (milliseconds) handed to SetOptimizeMode
public class NET_PARAM {
    public int nWaittime;
    public int nConnectTime;
    public int nSubConnectSpaceTime;
    public int nGetConnInfoTime;
    public int byNetType;
}
