package com.evrotia.goweather.city;

import org.json.JSONObject;

/**
 * One forecast hour: start of the hour (ms), weather type, °F (-10000 unknown), chance of rain %.
 */
public class HourInfo {
	public long mTime;
	public int mType;
	public float mTemp;
	public int mPop;

	public HourInfo(JSONObject hour) {
		mTime = hour.optLong("time");
		mType = hour.optInt("type", 1);
		mTemp = (float) hour.optDouble("temp", -10000);
		mPop = hour.optInt("pop", -10000);
	}
}
