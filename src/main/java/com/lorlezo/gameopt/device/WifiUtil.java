/*
 * Shared single wrapper around WifiManager for reading and switching Wi-Fi; init must run first,
 * because the other methods use the manager it stores.
 */
package com.lorlezo.gameopt.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiUtil {
	
	private static WifiUtil instance = null;
	private WifiManager wifiManager = null;

	private WifiUtil() {
	}

	public static WifiUtil getInstance() {
		if (instance == null) {
			instance = new WifiUtil();
		}
		return instance;
	}

	public void init(Context context) {
		// 获取WIFI服务
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A null manager is only logged; later calls then have no manager to use.
		if (wifiManager == null) {
			Log.e("WifiUtil", "WifiManager Not Found");
		}
	}

	public void setWifiEnabled(boolean enable) {
		final boolean enabled = wifiManager.isWifiEnabled();
		// Calls setWifiEnabled only when the state differs; e.g. enabling while Wi-Fi is already
		// on does nothing.
		if (enabled != enable) {
			wifiManager.setWifiEnabled(enable);
		}
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

}
