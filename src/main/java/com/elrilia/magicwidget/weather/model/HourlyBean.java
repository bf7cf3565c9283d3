package com.elrilia.magicwidget.weather.model;

import com.evrotia.goweather.city.HourInfo;

/**
 * One forecast hour of a city: start of the hour (ms), weather type, °F, chance of rain %.
 */
public class HourlyBean {
	long mTime;
	int mType = 1;
	float mTemp = -10000;
	int mPop = -10000;

	public void initHourlyBean(HourInfo info) {
		mTime = info.mTime;
		mType = info.mType;
		mTemp = info.mTemp;
		mPop = info.mPop;
	}
}
