package com.evrotia.core.util;

import android.util.Log;

import com.elrilia.magicwidget.BuildConfig;

/**
 * Debug log: writes only in a debug build.
 */
public class Loger {

	public static boolean isD() {
		return BuildConfig.DEBUG;
	}

	public static void d(String tag, String msg) {
		if (isD()) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
