/*
 * Returns the connected access point's BSSID wrapped in this package's WifiInfo type: one entry,
 * or an empty list when the Wi-Fi service or connection info is unavailable.
 */
package com.evrotia.goweather.celllocation;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

public class WifiInfoManager {
	public ArrayList<WifiInfo> getWifiInfo(Context context){
		ArrayList<WifiInfo> list = new ArrayList<WifiInfo>();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo info = new WifiInfo();
			android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null){
				info.mac = wifiInfo.getBSSID();
				list.add(info);
			}
		}
		return list;
	}
}
