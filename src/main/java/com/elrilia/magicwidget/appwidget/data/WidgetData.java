/*
 * Holds one widget's shared state: its info row, its settings, a weather bean per city and the
 * index of the city being shown. Four public flags, set by callers, must all be true before
 * isAllDataLoadDone reports true. The shown index is recomputed from the info bean's current city
 * id whenever the info bean or the weather list is set. nextCity cycles that index and writes the
 * new city id back into the info bean.
 */
package com.elrilia.magicwidget.appwidget.data;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.util.ArrayList;

public abstract class WidgetData {
	private int mAppWidgetId = 0;

	private int mCurrentWeatherBeanIndex = 0;
	private ArrayList<WeatherBean> mWeatherBeans;
	private WidgetInfoBean mWidgetInfoBean;
	private SettingBean mSettingBean;

	public boolean mIsRefreshing = false;

	public boolean mIsLoadThemeDone = false;
	public boolean mIsLoadWidgetInfoDone = false;
	public boolean mIsLoadSettingDone = false;
	public boolean mIsLoadWeatherDone = false;
	private boolean mIsPay = true;

	/**
	 * 所有数据是否都已经加载完成
	 * @return
	 */
	public boolean isAllDataLoadDone() {
		return mIsLoadThemeDone && mIsLoadWidgetInfoDone && mIsLoadSettingDone && mIsLoadWeatherDone;
	}

	public boolean ismIsPay() {
		return mIsPay;
	}

	public void setmIsPay(boolean isPay) {
		mIsPay = isPay;
	}

	public int getCityCount() {
		int size = 0;
		if (mWeatherBeans != null) {
			size = mWeatherBeans.size();
		}
		return size;
	}

	private void initCurrentCityIndex() {
		mCurrentWeatherBeanIndex = 0;
		// The match only runs once both flags are true and both objects are set, so callers must
		// raise the flags before calling the setters; otherwise, or when no city matches, the
		// index stays 0, and the first matching city wins.
		if (mIsLoadWidgetInfoDone && mIsLoadWeatherDone && mWidgetInfoBean != null && mWeatherBeans != null) {
			for (int i = 0; i < mWeatherBeans.size(); i++) {
				WeatherBean weatherBean = mWeatherBeans.get(i);
				if (weatherBean.getCityId().equals(mWidgetInfoBean.getmCurrentCityId())) {
					mCurrentWeatherBeanIndex = i;
					return;
				}
			}
		}
	}

	public WeatherBean getCurrentWeatherBean() {
		WeatherBean weatherBean = null;
		if (mWeatherBeans != null) {
			// Returns null for an empty list or an out-of-range index, for example one set through
			// setCurrentWeatherBeanIndex while the list was still null.
			if (mCurrentWeatherBeanIndex >= 0 && mCurrentWeatherBeanIndex < mWeatherBeans.size()) {
				weatherBean = mWeatherBeans.get(mCurrentWeatherBeanIndex);
			}
		}
		return weatherBean;
	}

	public WidgetInfoBean getmWidgetInfoBean() {
		return mWidgetInfoBean;
	}

	public void setmWidgetInfoBean(WidgetInfoBean widgetInfoBean) {
		mWidgetInfoBean = widgetInfoBean;
		initCurrentCityIndex();
	}

	public void nextCity() {
		if (mWeatherBeans != null) {
			int size = mWeatherBeans.size();
			if (size > 0) {
				// Wraps around, so with 3 cities index 2 moves to 0.
				mCurrentWeatherBeanIndex = (mCurrentWeatherBeanIndex + 1) % size;
			} else {
				mCurrentWeatherBeanIndex = 0;
			}
			WeatherBean currentWeatherBean = getCurrentWeatherBean();
			if (currentWeatherBean != null && mWidgetInfoBean != null) {
				// The info bean now records the shown city, so a later initCurrentCityIndex
				// selects that same city again.
				mWidgetInfoBean.setmCurrentCityId(currentWeatherBean.getCityId());
			}
		}
	}

	public int getAppWidgetId() {
		return mAppWidgetId;
	}

	public void setAppWidgetId(int appWidgetId) {
		mAppWidgetId = appWidgetId;
	}

	public int getCurrentWeatherBeanIndex() {
		return mCurrentWeatherBeanIndex;
	}

	public void setCurrentWeatherBeanIndex(int currentWeatherBeanIndex) {
		mCurrentWeatherBeanIndex = currentWeatherBeanIndex;
		// The index is clamped to 0 only when a list is present; with a null list any value is
		// kept until getCurrentWeatherBean checks it.
		if (mWeatherBeans != null) {
			if (mCurrentWeatherBeanIndex < 0 || mCurrentWeatherBeanIndex >= mWeatherBeans.size()) {
				mCurrentWeatherBeanIndex = 0;
			}
		}
	}

	public ArrayList<WeatherBean> getWeatherBeans() {
		return mWeatherBeans;
	}

	public void setWeatherBeans(ArrayList<WeatherBean> weatherBeans) {
		mWeatherBeans = weatherBeans;
		initCurrentCityIndex();
	}

	public SettingBean getSettingBean() {
		return mSettingBean;
	}

	public void setSettingBean(SettingBean settingBean) {
		mSettingBean = settingBean;
	}
}
