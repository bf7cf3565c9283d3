package com.evrotia.goweather.city;

import org.json.JSONObject;

/**
 * One weather alert of a city: id and expiry "yyyy/MM/dd HH:mm Z".
 */
public class ExtremeInfo {
    private int mExtremeId;
    public String mCityId;
    public String mExpiredTime;

    public ExtremeInfo(JSONObject alert, String cityId) {
        mExtremeId = alert.optInt("id");
        mCityId = cityId;
        mExpiredTime = alert.optString("exp");
    }

    public int getExtremeId() {
        return mExtremeId;
    }
}
