/*
 * Callers set the weather and setting beans, then call notifyWeatherDataUpdate, which points the
 * clock at the city's time zone and hands over to notifyTimeUpdate. That resets the clock to now
 * and rebuilds every column from scratch. Until both beans are set, a rebuild leaves the row
 * empty.
 */
package com.elrilia.magicwidget.weather.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.util.TimeManager;
import com.elrilia.magicwidget.weather.model.ForecastBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;

/**
 * The forecast days of one detail page, from today in the city's time zone: one column per day
 * with the weather icon, the week day and high / low, laid out in the page's layout4 (a
 * horizontal LinearLayout).
 */
public class DaysPanel {
	/**
	 * Number of forecast days asked of getForecastBeans, counted from the clock's current time.
	 */
	private static final int DAYS = 4;

	private WeatherDetailFrame mFrame;
	private ViewGroup mLayout;
	private TimeManager mTimeManager = new TimeManager();
	private WeatherBean mWeatherBean;
	private SettingBean mSettingBean;

	public DaysPanel(WeatherDetailFrame frame, View layout) {
		mFrame = frame;
		mLayout = (ViewGroup) layout;
	}

	public void setWeatherBean(WeatherBean weatherBean) {
		mWeatherBean = weatherBean;
	}

	public void setSettingBean(SettingBean settingBean) {
		mSettingBean = settingBean;
	}

	public void notifyWeatherDataUpdate() {
		// -10000 means the server gave no offset, so the device's own time zone is used.
		if (mWeatherBean != null && mWeatherBean.nowBean.getTimezoneOffset() != -10000) {
			mTimeManager.setTimezoneOffset(mWeatherBean.nowBean.getTimezoneOffset());
		} else {
			mTimeManager.resetToLocalTime();
		}
		notifyTimeUpdate();
	}

	/** Today may have changed. */
	public void notifyTimeUpdate() {
		mTimeManager.setToNow();
		updateDaysView();
	}

	public void updateDaysView() {
		// Old columns are removed first, so an early return below leaves the row empty rather than
		// stale.
		mLayout.removeAllViews();
		if (mWeatherBean == null || mSettingBean == null) {
			return;
		}
		Context context = mFrame.getAttachActivity();
		int tempUnit = mSettingBean.mTempUnit;
		String unit = CommonUtils.getTempUnitSymbol(context, tempUnit);
		for (ForecastBean day : mWeatherBean.getForecastBeans(mTimeManager.getTime(), DAYS, false)) {
			float high = day.getHighTemp(tempUnit, 0);
			float low = day.getLowTemp(tempUnit, 0);
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			// getTemp has already rounded to 0 decimals, so the int cast only drops the ".0". A
			// stored 71.6°F shown in °F reads 72. An unknown value is exactly -10000 and shows as
			// "--".
			view.setText(CommonUtils.getWeekString(context, CommonUtils.getWeekDay(day.getYear(), day.getMonth(), day.getDay()))
					+ "\n" + (high == -10000 ? "--" : (int) high) + "/" + (low == -10000 ? "--" : (int) low) + unit);
			view.setCompoundDrawablesWithIntrinsicBounds(0, CommonUtils.getWeatherIconResId(day.getType(), true), 0, 0);
			// Zero width with weight 1 gives each column an equal share of the row.
			mLayout.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
