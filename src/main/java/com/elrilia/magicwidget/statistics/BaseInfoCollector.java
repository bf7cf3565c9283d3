package com.elrilia.magicwidget.statistics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elrilia.magicwidget.core.MagicApplication;

import java.io.File;

/**
 * Facts for the basic-info statistics record.
 */
public class BaseInfoCollector {

	// Kept by getChannel, which both callers of isPay call first: isPay takes no context.
	private static Context sContext;

	public static String getAndroidId(Context context) {
		return StatisticsUtil.getAndroidId(context);
	}

	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static String getROMInfo() {
		return Build.DISPLAY;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getCountryCode(Context context) {
		return StatisticsUtil.getRegionCode(context);
	}

	public static String getChannel(Context context) {
		sContext = context.getApplicationContext();
		return StatisticsUtil.getUID(context);
	}

	public static int getVersionCode(Context context) {
		return StatisticsUtil.getVersionCode(context);
	}

	public static String getVersionName(Context context) {
		return StatisticsUtil.getVersion(context);
	}

	/**
	 * 1 phone, 2 tablet (a large or bigger screen).
	 */
	public static int getDeviceType(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null ? tm.getLine1Number() : "";
	}

	public static String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null ? tm.getNetworkOperatorName() : "";
	}

	/**
	 * The stored paid state of the app; false while it is unknown or no context was given yet.
	 */
	public static boolean isPay() {
		return sContext != null
				&& MagicApplication.getProductManager(sContext).getPaidState() == 1;
	}

	/**
	 * No user is counted as a launcher user.
	 */
	public static boolean isGOLauncherUser(Context context) {
		return false;
	}

	/**
	 * 1 when an su binary is present, else 0.
	 */
	public static int getRootState() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? 1 : 0;
	}
}
