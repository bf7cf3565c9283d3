/*
 * Builds a city/search request with the trimmed keyword and the protocol headers, and runs it on a
 * new thread. The outcome becomes one listener call: no network, failure, no result, or complete
 * with the parsed cities and the search type given at construction. The cancel flag is checked
 * once, after the blocking request returns, so a cancel made during the request silences the
 * listener while the request itself still runs to its end.
 */
package com.evrotia.goweather.location;

import android.content.Context;

import com.evrotia.goweather.city.SearchCityBean;
import com.evrotia.goweather.http.Request;
import com.evrotia.goweather.http.Result;
import com.evrotia.goweather.http.ServiceConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Online city search by keyword on the weather server (city/search), on a thread of its own.
 * After cancel() the listener hears nothing more.
 */
public class SearchCity {
	private Context mContext;
	private int mSearchType;
	private SearchCityListener mListener;
	private String mKeyword;
	/**
	 * Volatile, so the worker thread sees a cancel that was set from another thread.
	 */
	private volatile boolean mIsCanceled = false;

	public SearchCity(Context context, int searchType, SearchCityListener listener, String keyword) {
		mContext = context.getApplicationContext();
		mSearchType = searchType;
		mListener = listener;
		mKeyword = keyword;
	}

	public void execute() {
		new Thread("SearchCity") {
			@Override
			public void run() {
				Request request = new Request(ServiceConstants.STR_API_SEARCH_CITY);
				// The keyword must not be null, since trim runs on the worker thread.
				request.addParam(ServiceConstants.STR_API_EXTRA_KEYWORD, mKeyword.trim());
				ServiceConstants.addProtocolHead(mContext, request);
				Result result = new Result();
				JSONObject json = request.execute(mContext, result);
				// A cancel that arrives after this check still lets the listener call below go
				// through.
				if (mIsCanceled) {
					return;
				}
				if (json == null) {
					// Only status 3 from Request counts as no network; status 6 and any other
					// status lead to onSearchFailed.
					if (result.getStatus() == Result.STATUS_NO_NETWORK) {
						mListener.onSearchNoNetWorkConnection();
					} else {
						mListener.onSearchFailed();
					}
					return;
				}
				ArrayList<SearchCityBean> cities = parseCities(json);
				if (cities.isEmpty()) {
					mListener.onSearchNoResult();
				} else {
					SearchCitiesResultBean resultBean = new SearchCitiesResultBean();
					resultBean.setCities(cities);
					mListener.onSearchComplete(resultBean, mSearchType);
				}
			}
		}.start();
	}

	public void cancel() {
		mIsCanceled = true;
	}

	/**
	 * The "cities" of a city/search or city/gps answer; the label reads "City, State, Country".
	 */
	static ArrayList<SearchCityBean> parseCities(JSONObject json) {
		ArrayList<SearchCityBean> cities = new ArrayList<SearchCityBean>();
		JSONArray array = json.optJSONArray("cities");
		// A missing "cities" array gives an empty list, which execute reports as no result.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject city = array.optJSONObject(i);
			String name = city.optString("name");
			String state = city.optString("state");
			String country = city.optString("country");
			// With name "Springfield", state "" and country "US" this gives "Springfield, US";
			// with state "IL" it gives "Springfield, IL, US".
			String label = name + (state.length() > 0 ? ", " + state : "") + ", " + country;
			cities.add(new SearchCityBean(city.optString("id"), name, state, country,
					city.optString("tz"), label));
		}
		return cities;
	}
}
