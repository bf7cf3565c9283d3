/*
 * Holds one city's weather: id and name strings, a current-conditions NowBean, daily forecasts,
 * hourly entries and extreme-weather beans keyed by id. init fills all of these from a City. The
 * other methods let callers reset or fill parts one at a time, prune alerts, and cut a window of
 * forecast days around a given day. getForecastBeans walks the forecast list by index, so it
 * expects the time order that init leaves after sorting; addForecastBean appends without
 * re-sorting.
 */
package com.elrilia.magicwidget.weather.model;

import android.text.format.Time;

import com.elrilia.magicwidget.weather.util.CommonUtils;
import com.evrotia.goweather.city.City;
import com.evrotia.goweather.city.ExtremeInfo;
import com.evrotia.goweather.city.ForecastInfo;
import com.evrotia.goweather.city.HourInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeatherBean {
	String mCityId = "";
	String mCityName = "";
	String mStateName = "";
	String mCountryName = "";
	/**
	 * 对应数据库里是否在通知栏显示标识位
	 */
	int mIsInNotifycation;
	/**
	 * 对应数据库里城市排序号
	 */
	int mIndex;

	/**
	 * 城市添加类型
	 */
	private int mCityAddType;

	public Map<Integer, ExtremeBean> extremeBeans = new HashMap<Integer, ExtremeBean>();
	public NowBean nowBean = new NowBean();
	public List<ForecastBean> forecastBeans = new ArrayList<ForecastBean>();
	public List<HourlyBean> hourlyBeans = new ArrayList<HourlyBean>();

	/**
	 * 初始化城市信息
	 */
	public WeatherBean initCityInfo(City city) {
		// Copies only code and name; state, country and every weather list keep whatever they held
		// before.
		this.mCityId = city.getCode();
		this.mCityName = city.getName();
		return this;
	}

	/**
	 * 初始化天气数据
	 */
	public WeatherBean init(City city) {
		this.mCityId = city.getCode();
		this.mCityName = city.getName();

		String stateName = city.getState();
		// A missing or empty state or country leaves the previous value in place rather than
		// blanking it.
		if (stateName != null && stateName.length() > 0) {
			mStateName = stateName;
		}
		String countryName = city.getCountry();
		if (countryName != null && countryName.length() > 0) {
			mCountryName = countryName;
		}

		// 初始化nowBean
		if (nowBean == null) {
			nowBean = new NowBean();
		}
		nowBean.initNowBean(city);

		// 初始化forecastBeans
		forecastBeans.clear();
		int size = city.getForecastInfoCount();
		for (int i = 0; i < size; i++) {
			ForecastInfo forecast = city.getForecastInfo(i);
			if (forecast != null) {
				ForecastBean forecastBean = new ForecastBean();
				forecastBean.initForecastBean(forecast);
				forecastBeans.add(forecastBean);
			}
		}
		ForecastBean.TimeComparator comparator = new ForecastBean.TimeComparator();
		// Sorting here gives getForecastBeans the time order it needs to walk forward from the
		// matched day.
		Collections.sort(forecastBeans, comparator);

		// 初始化hourlyBeans
		hourlyBeans.clear();
		size = city.getHourInfoCount();
		for (int i = 0; i < size; i++) {
			HourInfo hourInfo = city.getHourInfo(i);
			if (hourInfo != null) {
				HourlyBean hourlyBean = new HourlyBean();
				hourlyBean.initHourlyBean(hourInfo);
				hourlyBeans.add(hourlyBean);
			}
		}

		// 初始化extremeBeans
		size = city.getExtremeInfoCount();
		for (int i = 0; i < size; i++) {
			ExtremeInfo info = city.getExtremeInfo(i);
			int extremeId = info.getExtremeId();
			ExtremeBean bean = new ExtremeBean();
			bean.initExtremeBean(info);
			extremeBeans.put(extremeId, bean);
		}
		return this;
	}

	public String getStateName() {
		return mStateName;
	}

	public void setStateName(String mStateName) {
		this.mStateName = mStateName;
	}

	public String getCountryName() {
		return mCountryName;
	}

	public void setCountryName(String mCountryName) {
		this.mCountryName = mCountryName;
	}

	public String getCityId() {
		return mCityId;
	}

	public void setCityId(String mCityId) {
		this.mCityId = mCityId;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCityName(String mCityName) {
		this.mCityName = mCityName;
	}

	public void setIsInNotifycation(int number) {
		mIsInNotifycation = number;
	}

	public int isInNotifycation() {
		return mIsInNotifycation;
	}

	public void setCityAddType(int type) {
		mCityAddType = type;
	}

	public int getCityAddType() {
		return mCityAddType;
	}

	/**
	 * Resets current conditions to placeholders: "--" for text and -10000 for numbers, the same
	 * value that UnitTransformUtil's temperature methods return unconverted.
	 */
	public void clearNowBean() {
		nowBean.mType = 1;
		nowBean.mNowDesp = "--";
		nowBean.mUpdateTime = -10000;
		nowBean.mBarometer = -10000;
		nowBean.mDewpoint = -10000;
		nowBean.mVisibility = -10000;
		nowBean.mSunrise = "--";
		nowBean.mSunset = "--";
		nowBean.mUvIndex = -10000;
		nowBean.mHumidity = -10000;

		nowBean.mNowTemp = -10000;
		nowBean.mHighTemp = -10000.0f;
		nowBean.mLowTemp = -10000.0f;
		nowBean.mWind = "--";

		nowBean.mWindType = 1;
		nowBean.mWindStrengthValue = -10000;
	}

	/**
	 * Null is handled because the list fields are public and can be replaced by callers.
	 */
	public void initForecastBeans() {
		if (forecastBeans == null) {
			forecastBeans = new ArrayList<ForecastBean>();
		} else {
			forecastBeans.clear();
		}
	}

	public void initHourlyBeans() {
		if (hourlyBeans == null) {
			hourlyBeans = new ArrayList<HourlyBean>();
		} else {
			hourlyBeans.clear();
		}
	}

	/**
	 * Appends an empty bean and returns it for the caller to fill in place; the list is not
	 * re-sorted.
	 */
	public HourlyBean addHourlyBean() {
		HourlyBean bean = new HourlyBean();
		hourlyBeans.add(bean);
		return bean;
	}

	public ForecastBean addForecastBean() {
		ForecastBean bean = new ForecastBean();
		forecastBeans.add(bean);
		return bean;
	}

	public Map<Integer, ExtremeBean> getExtremeBeans() {
		return extremeBeans;
	}

	public int sizeOfExtremeBeans() {
		return extremeBeans.size();
	}

	public void setExtremeBeans(Map<Integer, ExtremeBean> extremeBeans) {
		this.extremeBeans = extremeBeans;
	}

	/**
	 * Compares each stored bean's own id rather than the map key, so a bean stored under a
	 * different key still counts as a match.
	 */
	public boolean isExtremeBeanDuplicate(int id) {
		Set<Map.Entry<Integer, ExtremeBean>> extrememWeatherEntrySet = extremeBeans
				.entrySet();
		for (Map.Entry<Integer, ExtremeBean> entry : extrememWeatherEntrySet) {
			ExtremeBean extremeBean = entry.getValue();
			if (extremeBean.getExtremeId() == id) {
				return true;
			}
		}
		return false;
	}

	public ExtremeBean getExtremeBean(int id) {
		return extremeBeans.get(id);
	}

	public void clearExtremeBeans() {
		extremeBeans.clear();
	}

	/**
	 * True when at least one bean is not expired; the loop visits every entry without stopping
	 * early.
	 */
	public boolean isExistNotExpiredExtremeBean() {
		boolean isExtremeWeatherExist = false;
		Set<Map.Entry<Integer, ExtremeBean>> extremeBeanEntrySet = extremeBeans
				.entrySet();
		for (Map.Entry<Integer, ExtremeBean> entry : extremeBeanEntrySet) {
			ExtremeBean extremeBean = entry.getValue();
			if (!extremeBean.isExpired()) {
				isExtremeWeatherExist = true;
			}
		}

		return isExtremeWeatherExist;
	}

	/**
	 * 删除无效的和过期的极端天气BEAN
	 */
	public void clearInvaildExtremeBeans() {
		Set<Map.Entry<Integer, ExtremeBean>> extremeBeanEntrySet = extremeBeans
				.entrySet();
		// Removal goes through the iterator so the map can shrink during traversal without a
		// ConcurrentModificationException.
		Iterator<Map.Entry<Integer, ExtremeBean>> iterator = extremeBeanEntrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ExtremeBean> entry = iterator.next();
			ExtremeBean extremeBean = entry.getValue();
			if (extremeBean.isExpired() || !extremeBean.getCityId().equals(this.mCityId)) {
				iterator.remove();
			}
		}
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	/**
	 * 获取固定天数的预报数组.
	 * 
	 * @param time
	 * @param days
	 * @param fit
	 *            如果一个城市找到所需第一天没有后面days 天的预报,fit为true，后面days
	 *            天预报是往前补充的。假如 fit为false 返回的预报天数少于days.
	 */
	public ArrayList<ForecastBean> getForecastBeans(Time time, int days,
			boolean fit) {
		// The local list shadows the field; the source list is read through this.forecastBeans.
		ArrayList<ForecastBean> forecastBeans = new ArrayList<ForecastBean>();
		// 1.找到所需时间点.
		int size = this.forecastBeans.size();
		int targetNum = -1;
		// There is no break, so if several entries match the day of time, the last one wins; with
		// no match the window starts at index 0.
		for (int i = 0; i < size; i++) {
			ForecastBean forecastBean = this.forecastBeans.get(i);
			if (CommonUtils.isToday(forecastBean.getYear(),
					forecastBean.getMonth(), forecastBean.getDay(), time)) {
				targetNum = i;
			}
		}
		// 2.如果没找到则从第一条开始.
		if (targetNum == -1) {
			targetNum = 0;
		}
		// 3.找到后面days天的数据.
		for (int i = targetNum; i < size; i++) {
			if (forecastBeans.size() >= days) {
				break;
			}
			forecastBeans.add(this.forecastBeans.get(i));
		}

		// Backfill inserts earlier days at the front. Example: seven entries, today at index 5,
		// days 4: the forward pass adds 5 and 6; with fit, indices 4 then 3 are prepended, giving
		// 3,4,5,6; without fit the result is just 5,6.
		if (forecastBeans.size() < days && fit && size > 0) {
			for (int i = targetNum - 1; i >= 0 && forecastBeans.size() < days; i--) {
				forecastBeans.add(0, this.forecastBeans.get(i));
			}
		}

		return forecastBeans;
	}

}
