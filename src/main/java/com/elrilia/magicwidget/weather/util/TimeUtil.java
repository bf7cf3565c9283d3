/*
 * Small time helpers: an expiry check of a formatted timestamp against the current clock, and
 * conversions between now, milliseconds and android.text.format.Time.
 */
package com.elrilia.magicwidget.weather.util;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * Input must match "yyyy/MM/dd HH:mm Z" in the US locale; null or unparseable input counts as
	 * expired.
	 */
	public static boolean isExpired(String exp_time) {
		boolean expired = true;
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm Z", Locale.US);
		try {
			date = formatter.parse(exp_time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (date != null) {
			Date now = new Date();
			expired = now.after(date);
		}

		return expired;
	}

	public static long getNowTimeMillis(boolean ignoreDst) {
		Time time = new Time();
		time.setToNow();
		return time.toMillis(ignoreDst);
	}

	public static Time millisToTime(long millis) {
		Time time = new Time();
		time.set(millis);
		return time;
	}
}
