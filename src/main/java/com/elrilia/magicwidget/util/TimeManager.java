package com.elrilia.magicwidget.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.elrilia.magicwidget.R;

import java.text.DateFormatSymbols;

/**
 * A clock in the device zone or in a city's zone (offset in minutes east of UTC, as
 * NowBean.getTimezoneOffset gives it), with the date and time texts the widgets show.
 */
public class TimeManager {

	private static final int[] WEEK_STRINGS = { R.string.sunday, R.string.monday,
			R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday,
			R.string.saturday };

	private Time mTime = new Time();
	private boolean mIsLocalTime = true;
	private int mTimezoneOffset = 0;
	private boolean mIs24Mode = true;

	public TimeManager() {
		mTime.setToNow();
	}

	public static boolean is24HourMode(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	public void setTimezoneOffset(int offsetMinutes) {
		mIsLocalTime = false;
		mTimezoneOffset = offsetMinutes;
	}

	public void resetToLocalTime() {
		mIsLocalTime = true;
	}

	/**
	 * Sets the clock to now in the chosen zone. A city's wall time is kept as a UTC time shifted
	 * by its offset.
	 */
	public void setToNow() {
		if (mIsLocalTime) {
			mTime.timezone = Time.getCurrentTimezone();
			mTime.setToNow();
		} else {
			mTime.timezone = Time.TIMEZONE_UTC;
			mTime.set(System.currentTimeMillis() + mTimezoneOffset * 60000L);
		}
	}

	public Time getTime() {
		return mTime;
	}

	public void setIs24Mode(boolean is24Mode) {
		mIs24Mode = is24Mode;
	}

	public boolean isIs24Mode() {
		return mIs24Mode;
	}

	public boolean isAm() {
		return mTime.hour < 12;
	}

	/**
	 * Time.format pattern; in 12-hour mode the hour %H becomes %I.
	 */
	public String formatTime(String pattern, boolean is24) {
		return mTime.format(is24 ? pattern : pattern.replace("%H", "%I"));
	}

	/**
	 * Style 1 "yyyy/MM/dd", 2 "MM/dd/yyyy", 3 "dd/MM/yyyy".
	 */
	public String formatDate(int dateFormatStyle) {
		switch (dateFormatStyle) {
		case 2:
			return mTime.format("%m/%d/%Y");
		case 3:
			return mTime.format("%d/%m/%Y");
		default:
			return mTime.format("%Y/%m/%d");
		}
	}

	public String getWeekString(Context context) {
		return context.getString(WEEK_STRINGS[mTime.weekDay]);
	}

	public String getMonthString(Context context) {
		return new DateFormatSymbols(context.getResources().getConfiguration().locale)
				.getShortMonths()[mTime.month];
	}

	/**
	 * Day from 6:00 to 18:00.
	 */
	public boolean isDay() {
		return mTime.hour >= 6 && mTime.hour < 18;
	}

	/**
	 * Day between sunrise and sunset ("HH:mm"); when either is unknown ("--"), isDay().
	 */
	public boolean isDay(String sunrise, String sunset) {
		int rise = toMinutes(sunrise);
		int set = toMinutes(sunset);
		if (rise < 0 || set < 0) {
			return isDay();
		}
		int now = mTime.hour * 60 + mTime.minute;
		return now >= rise && now < set;
	}

	private static int toMinutes(String hhmm) {
		try {
			String[] parts = hhmm.split(":");
			return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
