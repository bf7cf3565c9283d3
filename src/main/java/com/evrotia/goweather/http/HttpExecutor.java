/*
 * Abstract base for HTTP executors. checkNetwork reads the active connection from the system
 * ConnectivityManager, records a numeric network type on the Result, and keeps a proxy host only
 * for mobile connections that have a default proxy. Subclasses supply doRefresh to fetch a
 * response stream and release to free their resources.
 */
package com.evrotia.goweather.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.InputStream;

public abstract class HttpExecutor {

	// check netWork is available or not.
	public boolean checkNetwork(Result result, Context context) {
		boolean networkAvailable = true;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
		// With no active network, or one that is not connected, the type is 16, the proxy is
		// cleared and false is returned; every other branch returns true.
		if ((networkinfo == null) || (!networkinfo.isConnected())) {
			result.setNetType(16);
			mProxyHost = null;
			networkAvailable = false;
		} else {
			int type = networkinfo.getType();

			if (type == ConnectivityManager.TYPE_MOBILE) {
				mProxyHost = Proxy.getDefaultHost();
				// Mobile with a non-empty default proxy gives type 3, otherwise type 2.
				if ((mProxyHost != null) && (mProxyHost.length() > 0)) {
					result.setNetType(3);
				} else {
					result.setNetType(2);
				}
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				result.setNetType(1);
				mProxyHost = null;
			} else if (type == ConnectivityManager.TYPE_WIMAX) {
				result.setNetType(4);
				mProxyHost = null;
			} else if (type == ConnectivityManager.TYPE_ETHERNET) {
				result.setNetType(5);
				mProxyHost = null;
			} else if (type == ConnectivityManager.TYPE_MOBILE_DUN) {
					result.setNetType(6);
					mProxyHost = null;
			} else {
				// Unlisted connection types get 7 and keep whatever mProxyHost the previous call
				// left.
				result.setNetType(7);
			}
		}

		return networkAvailable;
	}

	/**
	 * get inputstream, which could be ungzip when read
	 * @param url  destination url
	 */
	public abstract InputStream doRefresh(String url, Request request,
			Result result);

	public abstract void release();

	private String mProxyHost;
}
