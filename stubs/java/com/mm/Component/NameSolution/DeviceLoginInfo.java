// Stand-in for the vendor's name-resolution component: how to reach one device (a plain holder).
package com.mm.Component.NameSolution;

public class DeviceLoginInfo {
    public String deviceID;
    public String user;
    public String passWord;
    public String port;
    // 0 P2P (deviceSequence = serial number), 1 DDNS (domain), 2 IP/domain (domain)
    public int LoginDeviceType;
    public String deviceSequence;
    public String domain;
    public String[] p2pServer;
}
