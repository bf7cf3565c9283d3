/*
 * Wraps one city's JSON object and parses its "forecast", "hourly" and "alerts" arrays once, in
 * the constructor, into lists that the indexed getters then serve. The id and name getters instead
 * read the wrapped object on each call. A City does not change after construction apart from what
 * the JSON object itself holds.
 */
package com.evrotia.goweather.city;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One city of a getWeather answer (or of the weather tables, which hold the same fields): id,
 * names, current weather, forecast days, hours and alerts. The current weather stays in the JSON
 * object, which NowBean reads.
 */
public class City {
    private JSONObject mNowInfo;
    private ArrayList<ForecastInfo> mForecastInfos = new ArrayList<ForecastInfo>();
    private ArrayList<HourInfo> mHourInfos = new ArrayList<HourInfo>();
    private ArrayList<ExtremeInfo> mExtremeInfos = new ArrayList<ExtremeInfo>();

    /**
     * A missing array leaves its list empty rather than failing, because the null check sits in
     * each loop's condition.
     */
    public City(JSONObject city) {
        mNowInfo = city;
        JSONArray forecasts = city.optJSONArray("forecast");
        for (int i = 0; forecasts != null && i < forecasts.length(); i++) {
            mForecastInfos.add(new ForecastInfo(forecasts.optJSONObject(i)));
        }
        JSONArray hours = city.optJSONArray("hourly");
        for (int i = 0; hours != null && i < hours.length(); i++) {
            // Only the number of hours is kept: each entry is an empty HourInfo, so
            // getHourInfoCount equals the length of "hourly".
            mHourInfos.add(new HourInfo());
        }
        JSONArray alerts = city.optJSONArray("alerts");
        for (int i = 0; alerts != null && i < alerts.length(); i++) {
            // Each alert gets the city id from getCode, which works here only because mNowInfo is
            // assigned on the first line.
            mExtremeInfos.add(new ExtremeInfo(alerts.optJSONObject(i), getCode()));
        }
    }

    public JSONObject getNowInfo() {
        return mNowInfo;
    }

    public String getCode() {
        // optString never returns null, so a city without "id" still yields a string.
        return mNowInfo.optString("id");
    }

    public String getName() {
        return mNowInfo.optString("name");
    }

    public String getState() {
        return mNowInfo.optString("state");
    }

    public String getCountry() {
        return mNowInfo.optString("country");
    }

    public int getForecastInfoCount() {
        return mForecastInfos.size();
    }

    public ForecastInfo getForecastInfo(int index) {
        // An index outside 0 to getForecastInfoCount() - 1 throws IndexOutOfBoundsException;
        // getHourInfo and getExtremeInfo behave the same way.
        return mForecastInfos.get(index);
    }

    public int getHourInfoCount() {
        return mHourInfos.size();
    }

    public HourInfo getHourInfo(int index) {
        return mHourInfos.get(index);
    }

    public int getExtremeInfoCount() {
        return mExtremeInfos.size();
    }

    public ExtremeInfo getExtremeInfo(int index) {
        return mExtremeInfos.get(index);
    }
}
