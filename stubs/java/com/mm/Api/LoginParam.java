// Stand-in for the vendor's player/login API: the login parameters of one device (a plain holder).
package com.mm.Api;

public class LoginParam {
    public String deviceID;
    public String user;
    public String passWord;
    public String port;
    // 0 P2P (by serial number), 1 DDNS, 2 IP/domain
    public int loginType;
    public String deviceSequence;
    public String domain;
    public String[] p2pServer;
}
