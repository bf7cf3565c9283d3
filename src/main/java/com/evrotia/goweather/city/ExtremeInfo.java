package com.evrotia.goweather.city;

import org.json.JSONObject;

/**
 * One weather alert of a city: id, expiry "yyyy/MM/dd HH:mm Z" and text.
 */
public class ExtremeInfo {
	private int mExtremeId;
	public String mCityId;
	public String mExpiredTime;
	public AlarmInfo mAlarmInfo = new AlarmInfo();

	public ExtremeInfo(JSONObject alert, String cityId) {
		mExtremeId = alert.optInt("id");
		mCityId = cityId;
		mExpiredTime = alert.optString("exp");
		mAlarmInfo.setAlarmInfo(alert.optString("text"));
	}

	public int getExtremeId() {
		return mExtremeId;
	}
}
