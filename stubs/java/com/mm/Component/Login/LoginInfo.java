// Stand-in for the vendor's login component: which device a login reached, handed to ILoginListener.
package com.mm.Component.Login;

public class LoginInfo {
    public String deviceId;
    public int devicePort;
}
