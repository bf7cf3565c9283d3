/*
 * Answers whether the device has a connected network and of which type. Both public queries go
 * through one helper that reads the active network from ConnectivityManager and treats a missing
 * manager as no network.
 */
package com.elrilia.magicwidget.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state queries.
 */
public class Machine {

	public static boolean isNetworkOK(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not yet connected counts as not OK.
		return info != null && info.isConnected();
	}

	/**
	 * The ConnectivityManager type of the connected network (e.g. TYPE_WIFI), or -1 with none.
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}
}
