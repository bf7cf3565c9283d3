package com.evrotia.goweather.util;

import android.content.Context;

import com.elrilia.magicwidget.statistics.StatisticsUtil;
import com.elrilia.magicwidget.util.Machine;

import java.util.Locale;

/**
 * Helpers of the weather client: network state, client version and language.
 */
public class GlobalUtil {

	public static boolean isNetworkOK(Context context) {
		return Machine.isNetworkOK(context);
	}

	public static String getVersion(Context context) {
		return StatisticsUtil.getVersion(context);
	}

	/**
	 * The language of the app's configuration as "language_COUNTRY", e.g. "en_US".
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage() + "_" + locale.getCountry();
	}
}
