/*
 * Reads app and device facts from PackageManager, settings, locale, telephony, connectivity and
 * display metrics, each through a static call that takes a context. Some lookups that can fail
 * return a fallback instead of throwing: "" or 0 for a missing package, "" for an unreadable
 * subscriber id, 0 for no network. The one stored value, the virtual IMEI, lives in the global
 * shared preferences.
 */
package com.elrilia.magicwidget.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.util.SharedPreferencesManager;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts sent with statistics and server requests.
 */
public class StatisticsUtil {

	private static final String GOOGLE_MARKET_PACKAGE = "com.android.vending";
	/**
	 * Preference key of the id from getVirtualIMEI.
	 */
	private static final String KEY_VIRTUAL_IMEI = "key_virtual_imei";

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The version getters turn a null here into "" and 0.
			return null;
		}
	}

	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : "";
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	public static boolean isExistGoogleMarket(Context context) {
		try {
			// This only checks that the package is installed; a thrown NameNotFoundException means
			// it is absent.
			context.getPackageManager().getPackageInfo(GOOGLE_MARKET_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * An id made once for this install and kept in the preferences, standing for the IMEI.
	 */
	public static synchronized String getVirtualIMEI(Context context) {
		SharedPreferences sp = SharedPreferencesManager.getInstance(context)
				.getGlobalSharedPreferences();
		String imei = sp.getString(KEY_VIRTUAL_IMEI, null);
		// The id is made once and later calls read the stored value; synchronized so two first
		// calls cannot store different ids.
		if (imei == null) {
			// A random UUID with the dashes removed: 32 hex digits.
			imei = UUID.randomUUID().toString().replace("-", "");
			// commit writes at once, so the next read sees the id.
			sp.edit().putString(KEY_VIRTUAL_IMEI, imei).commit();
		}
		return imei;
	}

	public static String generateRandomSerialNumber() {
		// Masking the sign bit keeps the number at 0 or above, e.g. -5 becomes
		// 9223372036854775803.
		return String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppLanguage(Context context) {
		return getLocale(context).getLanguage();
	}

	public static String getRegionCode(Context context) {
		return getLocale(context).getCountry();
	}

	private static Locale getLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	/**
	 * The distribution channel.
	 */
	public static String getUID(Context context) {
		// Read from the channel string resource, so each build's resources decide it.
		return context.getString(R.string.channel);
	}

	/**
	 * The SIM's subscriber id, or "" when it cannot be read.
	 */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi != null ? imsi : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * "width_height" in pixels.
	 */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "_" + dm.heightPixels;
	}

	/**
	 * 0 none or unknown, 1 Wi-Fi, 2 2G, 3 3G, 4 4G.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Also 0 for a network that exists but is not connected.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			// The older cellular types count as 2G.
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return 0;
		// Any other cellular subtype, newer ones included, counts as 3G.
		default:
			return 3;
		}
	}

	/**
	 * A debuggable (in-house) build is an internal user's.
	 */
	public static boolean isInternalUser(Context context) {
		// Read from the manifest flags of the running app.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isOfficial(Context context) {
		return !isInternalUser(context);
	}

	/**
	 * In-app purchase goes through the Google market.
	 */
	public static boolean isSupporteInnerBuy(Context context) {
		return isExistGoogleMarket(context);
	}
}
