// Stand-in for the vendor's login component: the result of a login to a simulated device.
package com.mm.Component.Login;

public class LoginHandle {
    // 0 when the login failed
    public long handle;
    public String deviceId;
    public int channelNumber;
    public int errorCode;
    // attempts left after a wrong password
    public int byLeftLogTimes;
    public int dvrType;
}
