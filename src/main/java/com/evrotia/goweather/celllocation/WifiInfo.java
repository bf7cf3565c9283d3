package com.evrotia.goweather.celllocation;

/**
 * One Wi-Fi access point, by its BSSID.
 */
public class WifiInfo {
	public String mac;
}
