// Stand-in for the sound-pairing library's Wi-Fi helper: finds the scan result of the access point the
// phone is connected to, through WifiManager.
package com.sound.wave.config.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiScanner {
    private final WifiManager wifiManager;

    public WifiScanner(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // The scan result whose BSSID (or else SSID) is the connected one, or null
    public ScanResult getCurrentScanResult() {
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        List<ScanResult> results = wifiManager.getScanResults();
        if (info == null || results == null) {
            return null;
        }
        String ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        for (ScanResult result : results) {
            if (info.getBSSID() != null && info.getBSSID().equalsIgnoreCase(result.BSSID)) {
                return result;
            }
        }
        for (ScanResult result : results) {
            if (ssid.equals(result.SSID)) {
                return result;
            }
        }
        return null;
    }
}
