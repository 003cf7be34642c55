// Stand-in for the vendor's login component: what LoginManager tells about logins of simulated devices.
package com.mm.Component.Login;

public interface ILoginListener {
    void onDisConnect(String deviceId, int connectionID, String logInfo);

    // Called right after a device accepted a login; returning false refuses the login
    boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle loginHandle, String outPutMsg);

    void onBeforeLogout(String deviceId);
}
