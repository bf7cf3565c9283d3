/*
 * Holds the keys and value codes for widget settings, plus helpers that build the matching
 * localized label arrays. Where a helper exists, each integer code is the index of its label in
 * the array, so temperature code 1 selects the Fahrenheit string. Update frequencies work
 * differently: the stored value is the interval in milliseconds, and getUpdateFrequencyIndex maps
 * it back to a list position.
 */
package com.elrilia.magicwidget.setting.constants;

import android.content.Context;

import com.elrilia.magicwidget.R;

public class SettingConstants {
	
	/**
	 * Zero means no app is bound and is distinct from the calendar and clock types.
	 */
	public static final int INVALID_BINDING_APP_TYPE = 0;
	public static final int CALENDAR_BINDING_APP = 1;
	public static final int CLOCK_BINDING_APP = 2;
	public static final String BINDING_APP_TYPE = "binding_app_type";
	public static final String BINDING_APP_NAME = "binding_app_name";
	public static final String BINDING_APP_VALUE = "binding_app_value";
	
	public static final String TEMPERATURE_UNIT_SETTING = "TEMPERATURE_UNIT";
	public static final int TEMPERATURE_UNIT_CENTIGRADE = 0;
	public static final int TEMPERATURE_UNIT_FAHRENHEIT = 1;
	
	/**
	 * Index 0 is the centigrade label and index 1 the Fahrenheit label, matching the
	 * TEMPERATURE_UNIT codes.
	 */
	public static final String[] getTemperatureUnits(Context context) {
		return new String[] {
				context.getString(R.string.temperature_unit_centigrade),
				context.getString(R.string.temperature_unit_fahrenheit)
		};
	}
	
	public static final String WIND_UNIT_SETTING = "WIND_UNIT";
	public static final int WIND_UNIT_KPH = 0;
	public static final int WIND_UNIT_MPH = 1;
	public static final int WIND_UNIT_KMH = 2;
	public static final int WIND_UNIT_MS = 3;
	public static final int WIND_UNIT_KNOTS = 4;
	
	/**
	 * The label order must stay in step with the WIND_UNIT codes 0 to 4, because a stored code is
	 * used as an index into this array.
	 */
	public static final String[] getWindUnits(Context context) {
		return new String[] {
				context.getString(R.string.wind_unit_kph),
				context.getString(R.string.wind_unit_mph),
				context.getString(R.string.wind_unit_kmh),
				context.getString(R.string.wind_unit_ms),
				context.getString(R.string.wind_unit_knots)
		};
	}
	
	public static final int BOOL_FALSE = 0;
	public static final int BOOL_TRUE = 1;
	
	public static final String FOLLOW_MY_LOCATION_SETTING = "FOLLOW_MY_LOCATION";
	public static final String AUTO_UPDATE_SETTING = "AUTO_UPDATE";
	
	/**
	 * Indexed by BOOL_FALSE and BOOL_TRUE, so index 1 gives true.
	 */
	public static final boolean[] getBoolValues() {
		return new boolean[] {
				false, true
		};
	}
	
	public static final String DISPALY_CITY_SETTING = "DISPALY_CITY";
	public static final String TEXT_COLOR_SETTING = "TEXT_COLOR";
	public static final int COLOR_BLACK = 0;
	public static final int COLOR_WHITE = 1;
	
	/**
	 * Index 0 is black and index 1 is white, matching COLOR_BLACK and COLOR_WHITE.
	 */
	public static final String[] getTextColorNames(Context context) {
		return new String[] {
				context.getString(R.string.text_color_black),
				context.getString(R.string.text_color_white)
		};
	}
	
	public static final String UPDATE_FREQUENCY_SETTING = "UPDATE_FREQUENCY";
	public static final int UPDATE_FREQUENCY_HALF_HOUR = 30 * 60 * 1000;
	public static final int UPDATE_FREQUENCY_ONE_HOUR = 60 * 60 * 1000;
	public static final int UPDATE_FREQUENCY_TWO_HOUR = 2 * 60 * 60 * 1000;
	public static final int UPDATE_FREQUENCY_SIX_HOUR = 6 * 60 * 60 * 1000;
	public static final int UPDATE_FREQUENCY_HALF_DAY = 12 * 60 * 60 * 1000;
	/**
	 * The largest interval, 86,400,000 ms, still fits in an int, whose limit is about 2.1 billion.
	 */
	public static final int UPDATE_FREQUENCY_ONE_DAY = 24 * 60 * 60 * 1000;
	public static final int[] UPDATE_FREQUENCYS = {
		UPDATE_FREQUENCY_HALF_HOUR,
		UPDATE_FREQUENCY_ONE_HOUR,
		UPDATE_FREQUENCY_TWO_HOUR,
		UPDATE_FREQUENCY_SIX_HOUR,
		UPDATE_FREQUENCY_HALF_DAY,
		UPDATE_FREQUENCY_ONE_DAY
	};
	
	/**
	 * Names follow the order of UPDATE_FREQUENCYS, so the index returned by
	 * getUpdateFrequencyIndex selects the matching label.
	 */
	public static final String[] getUpdateFrequencyNames(Context context) {
		return new String[] {
				context.getString(R.string.update_frequency_half_hour),
				context.getString(R.string.update_frequency_one_hour),
				context.getString(R.string.update_frequency_two_hour),
				context.getString(R.string.update_frequency_six_hour),
				context.getString(R.string.update_frequency_half_day),
				context.getString(R.string.update_frequency_one_day)
		};
	}
	
	public static final int getUpdateFrequencyIndex(int updateFrequency) {
		for (int i = 0; i < UPDATE_FREQUENCYS.length; i++) {
			if (UPDATE_FREQUENCYS[i] == updateFrequency) {
				return i;
			}
		}
		// An interval that matches no entry falls back to index 0, the half-hour option. For
		// example, 45 minutes (2,700,000 ms) matches nothing and yields 0.
		return 0;
	}
	
	public static final String UPDATE_WHEN_LAUNCHED_SETTING = "UPDATE_WHEN_LAUNCHED";
	public static final String NOTIFICATION_BAR_DISPALY_SETTING = "NOTIFICATION_BAR_DISPALY";
	public static final int NOTIFICATION_ICON_WEATHER_ICON = 0;
	public static final int NOTIFICATION_ICON_WEATHER_TEMPERATURE = 1;
	public static final String CLICK_CLOCK_SETTING = "CLICK_CLOCK";
	public static final String CLICK_CALENDAR_SETTING = "CLICK_CALENDAR";
}
