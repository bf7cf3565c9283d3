package com.evrotia.goweather.city;

import org.json.JSONObject;

/**
 * One forecast day: date (month 1-based), weather type, high and low in °F (-10000 unknown).
 */
public class ForecastInfo {
    public int mYear;
    public int mMonth;
    public int mDay;
    public int mType;
    public float mHighTemp;
    public float mLowTemp;

    public ForecastInfo(JSONObject day) {
        mYear = day.optInt("y");
        mMonth = day.optInt("m");
        mDay = day.optInt("d");
        mType = day.optInt("type", 1);
        mHighTemp = (float) day.optDouble("high", -10000);
        mLowTemp = (float) day.optDouble("low", -10000);
    }
}
