/*
 * Static helpers for the weather widget. They map numeric weather, wind-direction and weekday
 * codes to drawable or string resources. They compare year/month/day triples, with month counted
 * from 1, against an android.text.format.Time, and build relative "updated ago" and HH:mm strings.
 * The two refreshWeather methods turn each WeatherBean's city id, name and nowBean timestamp into
 * RequestBean objects and carry them to MagicService in the start intent's extras.
 */
package com.elrilia.magicwidget.weather.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.service.MagicServiceConstants;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.weather.model.RequestBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

public class CommonUtils {

	/**
	 * Codes 2 and 3 choose a day or night drawable by isDay; codes 4 to 8 have one drawable each;
	 * any other code gives the na icon.
	 */
	public static int getWeatherIconResId(int value, boolean isDay) {
		int resId = R.drawable.mgw_weather_detail_icon_na;

		switch (value) {
			case 2 :
				if (isDay) {
					resId = R.drawable.mgw_weather_detail_icon_sunny_day;
				} else {
					resId = R.drawable.mgw_weather_detail_icon_sunny_night;
				}
				break;
			case 3 :
				if (isDay) {
					resId = R.drawable.mgw_weather_detail_icon_cloudy_day;
				} else {
					resId = R.drawable.mgw_weather_detail_icon_cloudy_night;
				}
				break;
			case 4 :
				resId = R.drawable.mgw_weather_detail_icon_overcast;
				break;
			case 5 :
				resId = R.drawable.mgw_weather_detail_icon_snowy;
				break;
			case 6 :
				resId = R.drawable.mgw_weather_detail_icon_foggy;
				break;
			case 7 :
				resId = R.drawable.mgw_weather_detail_icon_rainy;
				break;
			case 8 :
				resId = R.drawable.mgw_weather_detail_icon_thunderstorm;
				break;
			default :
				resId = R.drawable.mgw_weather_detail_icon_na;
				break;
		}

		return resId;
	}

	/**
	 * Codes 3 to 18 map to eight direction drawables: single codes 3, 7, 11 and 15, and groups of
	 * three in between. Any other value keeps the generic wind drawable.
	 */
	public static int getWindDireResId(int value) {
		int resId = R.drawable.mgw_weather_detail_wind_dire;

		switch (value) {
			case 3 :
				resId = R.drawable.mgw_wind_dire_icon_s;
				break;
			case 4 :
			case 5 :
			case 6 :
				resId = R.drawable.mgw_wind_dire_icon_ws;
				break;
			case 7 :
				resId = R.drawable.mgw_wind_dire_icon_w;
				break;
			case 8 :
			case 9 :
			case 10 :
				resId = R.drawable.mgw_wind_dire_icon_wn;
				break;
			case 11 :
				resId = R.drawable.mgw_wind_dire_icon_n;
				break;
			case 12 :
			case 13 :
			case 14 :
				resId = R.drawable.mgw_wind_dire_icon_en;
				break;
			case 15 :
				resId = R.drawable.mgw_wind_dire_icon_e;
				break;
			case 16 :
			case 17 :
			case 18 :
				resId = R.drawable.mgw_wind_dire_icon_es;
				break;
		}

		return resId;
	}

	/**
	 * day is an android.text.format.Time weekday constant; any other value yields the na string.
	 */
	public static String getWeekString(Context context, int day) {
		int resId = R.string.na;
		switch (day) {
			case Time.SUNDAY :
				resId = R.string.sunday;
				break;
			case Time.MONDAY :
				resId = R.string.monday;
				break;
			case Time.TUESDAY :
				resId = R.string.tuesday;
				break;
			case Time.WEDNESDAY :
				resId = R.string.wednesday;
				break;
			case Time.THURSDAY :
				resId = R.string.thursday;
				break;
			case Time.FRIDAY :
				resId = R.string.friday;
				break;
			case Time.SATURDAY :
				resId = R.string.saturday;
				break;
		}
		String week = context.getString(resId);

		return week;
	}

	public static boolean isToday(int year, int month, int day, Time nowTime) {
		boolean bool = false;
		Time time = new Time();
		// Month arrives counted from 1 while Time counts from 0, hence month - 1. normalize rolls
		// over out-of-range days, so day 32 of month 1 compares as day 1 of month 2.
		time.set(day, month - 1, year);
		time.normalize(false);
		bool = nowTime.year == time.year && nowTime.month == time.month && nowTime.monthDay == time.monthDay;
		return bool;
	}

	public static boolean isTomorrow(int year, int month, int day, Time nowTime) {
		boolean bool = false;
		Time time = new Time();
		// One day is subtracted before comparing, so this is true when the given date is the day
		// after nowTime; day 0 normalizes to the last day of the previous month.
		time.set(day - 1, month - 1, year);
		time.normalize(true);
		bool = nowTime.year == time.year && nowTime.month == time.month && nowTime.monthDay == time.monthDay;
		return bool;
	}

	/**
	 * Returns Time.weekDay, 0 for Sunday through 6 for Saturday, which getWeekString accepts.
	 */
	public static int getWeekDay(int year, int month, int day) {
		Time time = new Time();
		time.set(day, month - 1, year);
		time.normalize(false);
		return time.weekDay;
	}

	/**
	 * Uses the same month adjustment as isToday; format takes a Time.format pattern such as %m/%d.
	 */
	public static String formatDate(int year, int month, int day, String format) {
		Time time = new Time();
		time.set(day, month - 1, year);
		time.normalize(false);
		return time.format(format);
	}

	/**
	 * Does nothing for a null context or a null or empty list. Each WeatherBean becomes one
	 * RequestBean of city id, name and nowBean timestamp, and all of them go to MagicService in
	 * one intent under the update-all code. nowBean must be non-null.
	 */
	public static void refreshWeather(Context context, ArrayList<WeatherBean> weatherBeans, int updateWay) {
		if (context == null || weatherBeans == null || weatherBeans.size() <= 0) {
			return;
		}

		int requestCode = MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_WEATHER_UPDATE_ALL;

		int size = weatherBeans.size();
		ArrayList<RequestBean> requestBeans = new ArrayList<RequestBean>();
		for (int i = 0; i < size; i++) {
			WeatherBean weatherBean = weatherBeans.get(i);
			RequestBean requestBean = new RequestBean();
			requestBean.mCityId = weatherBean.getCityId();
			requestBean.mCityName = weatherBean.getCityName();
			requestBean.mTimestamp = weatherBean.nowBean.getTimestamp();
			requestBeans.add(requestBean);
		}

		Context appContext = context.getApplicationContext();

		Intent intent = new Intent(appContext, MagicService.class);
		Bundle extras = new Bundle();
		extras.putInt("magic_service_request_key_code", requestCode);
		extras.putInt("updateWay", updateWay);
		extras.putParcelableArrayList("req_arg", requestBeans);
		intent.putExtras(extras);
		appContext.startService(intent);
	}

	/**
	 * Single-city form of the method above: the same extras, one RequestBean, and the
	 * update-single request code.
	 */
	public static void refreshWeather(Context context, WeatherBean weatherBean, int updateWay) {
		if (context == null || weatherBean == null) {
			return;
		}

		int requestCode = MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_WEATHER_UPDATE_SINGLE;

		ArrayList<RequestBean> requestBeans = new ArrayList<RequestBean>();
		RequestBean requestBean = new RequestBean();
		requestBean.mCityId = weatherBean.getCityId();
		requestBean.mCityName = weatherBean.getCityName();
		requestBean.mTimestamp = weatherBean.nowBean.getTimestamp();
		requestBeans.add(requestBean);

		Context appContext = context.getApplicationContext();

		Intent intent = new Intent(appContext, MagicService.class);
		Bundle extras = new Bundle();
		extras.putInt("magic_service_request_key_code", requestCode);
		extras.putInt("updateWay", updateWay);
		extras.putParcelableArrayList("req_arg", requestBeans);
		intent.putExtras(extras);
		appContext.startService(intent);
	}

	/**
	 * Only the centigrade constant gives Celsius; every other value, including unknown ones, gives
	 * Fahrenheit.
	 */
	public static String getTempUnitSymbol(Context context, int unitType) {
		int resId;
		switch (unitType) {
			case SettingConstants.TEMPERATURE_UNIT_CENTIGRADE :
				resId = R.string.temperature_unit_centigrade;
				break;
			default :
				resId = R.string.temperature_unit_fahrenheit;
				break;
		}
		return context.getString(resId);
	}

	/**
	 * Unknown unit values fall back to mph.
	 */
	public static String getWindUnitSymbol(Context context, int unitType) {
		int resId;
		switch (unitType) {
			case SettingConstants.WIND_UNIT_KPH :
				resId = R.string.wind_unit_kph;
				break;
			case SettingConstants.WIND_UNIT_KMH :
				resId = R.string.wind_unit_kmh;
				break;
			case SettingConstants.WIND_UNIT_MS :
				resId = R.string.wind_unit_ms;
				break;
			case SettingConstants.WIND_UNIT_KNOTS :
				resId = R.string.wind_unit_knots;
				break;
			default :
				resId = R.string.wind_unit_mph;
				break;
		}
		return context.getString(resId);
	}

	/**
	 * Buckets the gap between the two times in seconds. For example, 3000 s gives minutes_ago with
	 * 50, and 5400 s, which is under 7200, gives hour_ago. If newTime is earlier, the negative gap
	 * is under 60 and reads as just now.
	 */
	public static String getLastTimeString(Context context, Time newTime, Time oldTime) {
		String time = "";

		if (Time.compare(newTime, oldTime) < 0) {
			// 旧的更新时间大于新的时间，可能系统时间有改变.
			oldTime.format("%Y/%m/%d %H%M%S");
		}
		// millis
		long oldmills = oldTime.toMillis(true);
		long newmills = newTime.toMillis(true);
		long dealta = newmills - oldmills;

		dealta /= 1000;// s

		// 计算与当前时间距离上次更新时间.
		if (dealta < 60) {// 1分钟以内.
			time = context.getString(R.string.last_time_just_now);
		} else if (dealta < 120) {// 不足2分钟.
			time = context.getString(R.string.last_time_minute_ago);
		} else if (dealta < 3600) {// 1小时以内.
			time = context.getString(R.string.last_time_minutes_ago, dealta / 60);
		} else if (dealta < 7200) {// 不足2小时
			time = context.getString(R.string.last_time_hour_ago);
		} else if (dealta < 86400) {// 1天以内.
			time = context.getString(R.string.last_time_hours_ago, dealta / 60 / 60);
		} else if (dealta < 172800) {// 不足2天
			time = context.getString(R.string.last_time_day_ago);
		} else if (dealta < 2419200) {// 28天以内.有7.14.21的情况.
			// Whole weeks are detected by the day-of-month difference, not by elapsed seconds. A
			// gap that crosses a month end gives a negative or different difference and falls back
			// to the day count taken from the gap.
			int detla_day = newTime.monthDay - oldTime.monthDay;
			if (detla_day == 7) {
				time = context.getString(R.string.last_time_week_ago);// 恰好是7天.
			} else if (detla_day == 14) {
				time = context.getString(R.string.last_time_weeks_ago, 2);// 恰好是14天.
			} else if (detla_day == 21) {
				time = context.getString(R.string.last_time_weeks_ago, 3);// 恰好是21天.
			} else {
				time = context.getString(R.string.last_time_days_ago, dealta / 60 / 60 / 24);
			}
		} else {
			time = context.getString(R.string.last_time_long_time_ago);
		}

		return time;
	}

	/**
	 * Returns {hours, minutes}, so "6:05" gives {6, 5}. Returns null for empty input, when
	 * splitting on colons does not give two parts, or when a part is not numeric.
	 */
	public static int[] parseHHmm(String HHmm) {
		int[] times = null;
		if (!TextUtils.isEmpty(HHmm)) {
			String[] strArr = HHmm.split(":");
			if (2 == strArr.length) {
				times = new int[2];
				try {
					times[0] = Integer.parseInt(strArr[0]);
					times[1] = Integer.parseInt(strArr[1]);
				} catch (NumberFormatException e) {
					// The array is allocated before parsing, so it is reset here to report the
					// failure as null.
					times = null;
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}

		return times;
	}

	public static String formatSunRiseorSet(String sunStr, boolean is12Mode) {
		StringBuilder timeBuilder = new StringBuilder();
		int[] parseHHmm = parseHHmm(sunStr);
		if (parseHHmm != null && 2 == parseHHmm.length) {
			// In 12-hour mode hour 12 stays 12 and other hours are taken mod 12, so 18:05 becomes
			// 06:05 and 00:30 stays 00:30; no AM/PM marker is added.
			if (is12Mode && 12 != parseHHmm[0]) {
				parseHHmm[0] = parseHHmm[0] % 12;
			}
			if (parseHHmm[0] < 10) {
				timeBuilder.append("0");
				timeBuilder.append(parseHHmm[0]);
			} else {
				timeBuilder.append(parseHHmm[0]);
			}

			timeBuilder.append(":");

			if (parseHHmm[1] < 10) {
				timeBuilder.append("0");
				timeBuilder.append(parseHHmm[1]);
			} else {
				timeBuilder.append(parseHHmm[1]);
			}
		} else {
			// Unparseable input is returned unchanged.
			timeBuilder.append(sunStr);
		}
		return timeBuilder.toString();
	}
}
