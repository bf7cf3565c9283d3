/*
 * Copies one day from a ForecastInfo. The temperature getters hand the stored °F values to
 * NowBean.getTemp, so conversion, rounding and the -10000 unknown marker follow NowBean's rules.
 */
package com.elrilia.magicwidget.weather.model;

import com.evrotia.goweather.city.ForecastInfo;

import java.util.Comparator;

/**
 * One forecast day of a city; month is 1-based, temperatures in °F.
 */
public class ForecastBean {
	int mYear;
	int mMonth;
	int mDay;
	int mType = 1;
	float mHighTemp = -10000;
	float mLowTemp = -10000;

	public void initForecastBean(ForecastInfo info) {
		mYear = info.mYear;
		mMonth = info.mMonth;
		mDay = info.mDay;
		mType = info.mType;
		mHighTemp = info.mHighTemp;
		mLowTemp = info.mLowTemp;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

	public int getType() {
		return mType;
	}

	public float getHighTemp(int tempUnit, int decimals) {
		return NowBean.getTemp(mHighTemp, tempUnit, decimals);
	}

	public float getLowTemp(int tempUnit, int decimals) {
		return NowBean.getTemp(mLowTemp, tempUnit, decimals);
	}

	/**
	 * Earlier dates first.
	 */
	public static class TimeComparator implements Comparator<ForecastBean> {
		@Override
		public int compare(ForecastBean lhs, ForecastBean rhs) {
			// Each date is scored as year*400 + month*32 + day. For valid months and days, scores
			// within one year run from 33 to 415, a spread of 382, which is below the 400-point
			// year step, so year order wins. Example: month 12 day 31 of year Y scores 400Y+415,
			// and month 1 day 1 of Y+1 scores 400Y+433.
			return (lhs.mYear * 400 + lhs.mMonth * 32 + lhs.mDay) - (rhs.mYear * 400 + rhs.mMonth * 32 + rhs.mDay);
		}
	}
}
