/*
 * initNowBean fills the bean in one pass from the city's now JSON and reads each key with a
 * fallback, so a missing key leaves the unknown marker. The getters convert on every call instead
 * of storing converted values, so a changed unit setting needs no new init. ForecastBean reuses
 * getTemp for its own temperatures.
 */
package com.elrilia.magicwidget.weather.model;

import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.weather.util.UnitTransformUtil;
import com.evrotia.goweather.city.City;

import org.json.JSONObject;

/**
 * Current weather of one city. Temperatures are kept in °F and wind in mph, as the server sends
 * them; the getters convert to the unit asked for. -10000 (and "" or "--" for text) means unknown.
 */
public class NowBean {
	int mType = 1;
	String mNowDesp = "--";
	/** Time of the server's observation (ms); sent back as the request timestamp. */
	long mUpdateTime = -10000;
	float mBarometer = -10000;
	float mDewpoint = -10000;
	float mVisibility = -10000;
	int mUvIndex = -10000;
	int mHumidity = -10000;
	float mNowTemp = -10000;
	float mHighTemp = -10000;
	float mLowTemp = -10000;
	String mSunrise = "";
	String mSunset = "";
	String mWind = "--";
	int mWindType = 1;
	float mWindStrengthValue = -10000;
	float mFeelsLike = -10000;
	int mPop = -10000;
	int mTimezoneOffset = -10000;
	/** When this device last got the city's weather (ms). */
	long mRefreshTime = 0;

	public void initNowBean(City city) {
		JSONObject now = city.getNowInfo();
		mType = now.optInt("type", 1);
		mNowDesp = now.optString("description", "--");
		// A missing ts leaves -10000, which getTimestamp then returns.
		mUpdateTime = now.optLong("ts", -10000);
		mHumidity = now.optInt("humidity", -10000);
		mNowTemp = UnitTransformUtil.validTemperature((float) now.optDouble("temp", -10000));
		mHighTemp = UnitTransformUtil.validTemperature((float) now.optDouble("high", -10000));
		mLowTemp = UnitTransformUtil.validTemperature((float) now.optDouble("low", -10000));
		mFeelsLike = UnitTransformUtil.validTemperature((float) now.optDouble("feels", -10000));
		// optString without a default gives "" for a missing key, which matches these fields'
		// unknown value.
		mSunrise = now.optString("sunrise");
		mSunset = now.optString("sunset");
		mWind = now.optString("wind", "--");
		mWindType = now.optInt("wind_dir", 1);
		mWindStrengthValue = (float) now.optDouble("wind_mph", -10000);
		mPop = now.optInt("pop", -10000);
		mTimezoneOffset = now.optInt("tz", -10000);
		// A missing refresh time falls back to 0, not -10000.
		mRefreshTime = now.optLong("refresh_time", 0);
	}

	/**
	 * tempUnit 0 is °C, any other value °F; the value is rounded to the given decimals.
	 */
	static float getTemp(float fahrenheit, int tempUnit, int decimals) {
		// Uses <= so any value at or below the marker counts as unknown. The marker is returned as
		// is and never converted.
		if (fahrenheit <= -10000) {
			return -10000;
		}
		if (tempUnit == SettingConstants.TEMPERATURE_UNIT_CENTIGRADE) {
			return UnitTransformUtil.getTempValueInCelsiusFloat(fahrenheit, decimals);
		}
		return round(fahrenheit, decimals);
	}

	private static float round(float value, int decimals) {
		double scale = Math.pow(10, decimals);
		// Example: 71.46 with 1 decimal scales to 714.6, rounds to 715 and divides back to 71.5.
		// With 0 decimals, 71.5 becomes 72. Math.round rounds halves upward, so -2.5 gives -2.
		return (float) (Math.round(value * scale) / scale);
	}

	public int getType() {
		return mType;
	}

	public String getNowDesp() {
		return mNowDesp;
	}

	public String getSunrise() {
		return mSunrise;
	}

	public String getSunset() {
		return mSunset;
	}

	public int getTimezoneOffset() {
		return mTimezoneOffset;
	}

	public float getNowTemp(int tempUnit, int decimals) {
		return getTemp(mNowTemp, tempUnit, decimals);
	}

	public float getHighTemp(int tempUnit, int decimals) {
		return getTemp(mHighTemp, tempUnit, decimals);
	}

	public float getLowTemp(int tempUnit, int decimals) {
		return getTemp(mLowTemp, tempUnit, decimals);
	}

	public float getFeelsLike(int tempUnit, int decimals) {
		return getTemp(mFeelsLike, tempUnit, decimals);
	}

	public int getHumidity() {
		return mHumidity;
	}

	public int getPop() {
		return mPop;
	}

	public String getWind() {
		return mWind;
	}

	public int getWindType() {
		return mWindType;
	}

	/**
	 * windUnit 0 kph, 1 mph, 2 km/h, 3 m/s, 4 knots.
	 */
	public float getWindStrengthValue(int windUnit, int decimals) {
		// Unknown wind is returned as the marker before any unit conversion.
		if (mWindStrengthValue <= -10000) {
			return -10000;
		}
		switch (windUnit) {
			case SettingConstants.WIND_UNIT_KPH :
				return UnitTransformUtil.getWindInKPH(mWindStrengthValue, decimals);
			case SettingConstants.WIND_UNIT_KMH :
				return UnitTransformUtil.getWindInKMH(mWindStrengthValue, decimals);
			case SettingConstants.WIND_UNIT_MS :
				return UnitTransformUtil.getWindInMS(mWindStrengthValue, decimals);
			case SettingConstants.WIND_UNIT_KNOTS :
				return UnitTransformUtil.getWindInKnots(mWindStrengthValue, decimals);
			default :
				// Units without a case above get the stored mph value, only rounded.
				return round(mWindStrengthValue, decimals);
		}
	}

	public long getRefreshTime() {
		return mRefreshTime;
	}

	public long getTimestamp() {
		return mUpdateTime;
	}
}
