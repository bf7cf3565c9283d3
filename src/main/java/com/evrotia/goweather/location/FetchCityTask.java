/*
 * Resolves a Location to a city off the main thread. doInBackground asks
 * WeatherLocation.getMyLocation for matching cities, using a language tag built from the device
 * locale, and keeps only the first match. onPostExecute then reports that city to the
 * ReqLocationListener on the UI thread, or calls onLocationNull when the list was null or empty.
 */
package com.evrotia.goweather.location;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrotia.core.util.Loger;
import com.evrotia.goweather.city.SearchCityBean;
import com.evrotia.goweather.util.GlobalUtil;

import java.util.List;
import java.util.Locale;

public class FetchCityTask extends
		AsyncTask<Object, Integer, SearchCityBean> {
	private String mLanguageSetting;
	private ReqLocationListener mReqLocationListener;
	private Location mCurLocation;
	private com.evrotia.goweather.http.Result mResult;
	private Context mContext;

	public FetchCityTask(Context context,
			ReqLocationListener reqLocationListener, Location curLocation) {
		mContext = context;
		mReqLocationListener = reqLocationListener;
		mCurLocation = curLocation;
		mResult = new com.evrotia.goweather.http.Result();
		// Builds a tag such as "en_US" from the language and country; a locale with language "zh"
		// and no country gives "zh_".
		Locale locale = context.getResources().getConfiguration().locale;
		mLanguageSetting = new StringBuilder(String.valueOf(locale.getLanguage()))
				.append("_").append(locale.getCountry()).toString();
		if (TextUtils.isEmpty(mLanguageSetting)) {
			mLanguageSetting = GlobalUtil.getLanguage(context);
		}
	}

	@Override
	protected SearchCityBean doInBackground(Object... params) {
		// The caller must pass a Location as the first execute() argument. That argument, not
		// mCurLocation, is the one looked up.
		Location curLocation = (Location) params[0];
		List<SearchCityBean> locationCities = WeatherLocation.getMyLocation(
				mContext, curLocation,
				mResult, mLanguageSetting);
		if (locationCities != null && locationCities.size() > 0) {
			Loger.d("LJL", locationCities.get(0).logCityBeanInfo());
			return locationCities.get(0);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(SearchCityBean locationCity) {
		if (locationCity != null) {
			mReqLocationListener.onLocationSuccess(locationCity,
					mCurLocation);
		} else {
			mReqLocationListener.onLocationNull();
		}
	}

}
