/*
 * Copies an alert's id, city id and expiry string from an ExtremeInfo. isExpired asks TimeUtil
 * afresh on each call, so its answer changes as the clock moves on.
 */
package com.elrilia.magicwidget.weather.model;

import com.elrilia.magicwidget.weather.util.TimeUtil;
import com.evrotia.goweather.city.ExtremeInfo;

/**
 * One weather alert of a city, valid until its expiry time.
 */
public class ExtremeBean {
	int mExtremeId;
	String mCityId = "";
	String mExpiredTime;

	public void initExtremeBean(ExtremeInfo info) {
		mExtremeId = info.getExtremeId();
		mCityId = info.mCityId;
		mExpiredTime = info.mExpiredTime;
	}

	public int getExtremeId() {
		return mExtremeId;
	}

	public String getCityId() {
		return mCityId;
	}

	public boolean isExpired() {
		return TimeUtil.isExpired(mExpiredTime);
	}
}
