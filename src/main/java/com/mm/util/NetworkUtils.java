/*
 * Reads connection states from ConnectivityManager to report whether mobile or Wi-Fi is up or
 * coming up, or whether Wi-Fi alone is fully connected.
 */
package com.mm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = null;
		// getNetworkInfo returns null when the device has no network of that type, so the state is
		// read only after this check.
		if(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null){
			mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
		}
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		// && binds tighter than ||, but comparing a null state with an enum constant is simply
		// false, so a null mobile state falls through to the Wi-Fi check.
		if (mobile!=null&&mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			return true;
		} else {
			// Wi-Fi counts as online when it is connected and also while it is still connecting.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		
		// Unlike isOnline, a Wi-Fi link that is still CONNECTING gives false here.
		if (wifi == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}
}
