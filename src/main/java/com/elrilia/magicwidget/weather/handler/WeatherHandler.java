/*
 * Runs one queued update as an AsyncTask. onPreExecute marks the update and sends the start
 * broadcast. doInBackground sends one request with the comma-joined city ids, writes each returned
 * city to the weather tables and records a status per requested id. onPostExecute runs on the main
 * thread: it copies the stored cities into WeatherManger's beans, sends the result and runs the
 * finish callback. The status list is indexed like mCityIds, so the broadcast pairs each id with
 * its status.
 */
package com.elrilia.magicwidget.weather.handler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.table.WeatherExtremeTable;
import com.elrilia.magicwidget.table.WeatherForecastTable;
import com.elrilia.magicwidget.table.WeatherHourlyTable;
import com.elrilia.magicwidget.table.WeatherNowTable;
import com.elrilia.magicwidget.util.BroadcastConstants;
import com.elrilia.magicwidget.weather.model.RequestBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.model.WeatherTaskInfoBean;
import com.evrotia.core.util.Loger;
import com.evrotia.goweather.city.City;
import com.evrotia.goweather.http.Request;
import com.evrotia.goweather.http.Result;
import com.evrotia.goweather.http.ServiceConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One weather update: asks the server (getWeather) for the request's cities, stores the answer in
 * the weather tables and in WeatherManger's beans, and tells the app. ACTION_REFRESH_STARTED comes
 * first; ACTION_UPDATE_DATA last, with weather_update_status 1 (updated), 2 (already latest) or
 * 11 (failed, weather_update_errorcode 3 no network / 6 other), the requested ids
 * (update_weather_data) and one status per id (weather_status).
 */
public class WeatherHandler extends AsyncTask<Void, Void, Void> {
	/**
	 * Static, so isUpdatingWeather reports whichever update is running; set in onPreExecute and
	 * cleared in onPostExecute.
	 */
	private static boolean sIsUpdating = false;

	private Context mContext;
	private WeatherTaskInfoBean mTask;
	private Runnable mOnFinish;
	/**
	 * Filled by request.execute; its status goes out as the error-code extra.
	 */
	private Result mResult = new Result();
	private ArrayList<String> mCityIds = new ArrayList<String>();
	/**
	 * One entry per requested id; each starts at 11 (failed) until a stored answer replaces it.
	 */
	private ArrayList<Integer> mStatus = new ArrayList<Integer>();
	private ArrayList<City> mCities = new ArrayList<City>();

	public static boolean isUpdatingWeather() {
		return sIsUpdating;
	}

	/** onFinish runs on the main thread once the update has been told. */
	public WeatherHandler(Context context, WeatherTaskInfoBean task, Runnable onFinish) {
		mContext = context.getApplicationContext();
		mTask = task;
		mOnFinish = onFinish;
	}

	@Override
	protected void onPreExecute() {
		sIsUpdating = true;
		mContext.sendBroadcast(new Intent(BroadcastConstants.ACTION_REFRESH_STARTED));
	}

	@Override
	protected Void doInBackground(Void... params) {
		StringBuilder ids = new StringBuilder();
		for (RequestBean bean : mTask.mRequestBeans) {
			mCityIds.add(bean.mCityId);
			mStatus.add(11);
			// Joins the ids with commas: "1", "2", "3" become "1,2,3".
			ids.append(ids.length() > 0 ? "," : "").append(bean.mCityId);
		}
		Request request = new Request(ServiceConstants.GET_WEATHER_URL);
		request.addParam("cities", ids.toString());
		ServiceConstants.addProtocolHead(mContext, request);
		JSONObject json = request.execute(mContext, mResult);
		// No answer, or no cities array, leaves every status at 11.
		JSONArray cities = json == null ? null : json.optJSONArray("cities");
		try {
			for (int i = 0; cities != null && i < cities.length(); i++) {
				JSONObject city = cities.getJSONObject(i);
				// Matches the answer to the request by id. A city that was not asked for gets
				// index -1 and is never stored.
				int index = mCityIds.indexOf(city.optString("id"));
				// The refresh time is put on the JSON so that storeCity writes it and the City
				// built from the same object carries it.
				city.put(WeatherNowTable.REFRESH_TIME, System.currentTimeMillis());
				if (index >= 0 && storeCity(city)) {
					// An unchanged server timestamp means the stored weather was already the
					// latest (status 2); otherwise the status is 1.
					boolean latest = city.optLong("ts") == mTask.mRequestBeans.get(index).mTimestamp;
					mStatus.set(index, latest ? 2 : 1);
					mCities.add(new City(city));
				}
			}
		} catch (Exception e) {
			// An exception ends the loop: cities handled before it keep their status, and the rest
			// stay 11.
			Loger.d("WeatherHandler", "store weather: " + e);
		}
		return null;
	}

	/** False when the city is no longer listed. */
	private boolean storeCity(JSONObject city) {
		ContentResolver resolver = mContext.getContentResolver();
		String[] cityId = {city.optString("id")};
		ContentValues values = toValues(city, WeatherNowTable.SERVER_COLUMNS);
		values.put(WeatherNowTable.REFRESH_TIME, city.optLong(WeatherNowTable.REFRESH_TIME));
		// Updates rather than inserts, so an answer for a city deleted meanwhile changes no row,
		// and its forecast, hourly and alert rows are not written.
		if (resolver.update(MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, values, WeatherNowTable.ID + "=?", cityId) <= 0) {
			return false;
		}
		replaceRows(resolver, MagicContentProvider.TABLE_CODE_WEATHER_FORECAST_INFO_URI, cityId,
				city.optJSONArray("forecast"), WeatherForecastTable.SERVER_COLUMNS);
		replaceRows(resolver, MagicContentProvider.TABLE_CODE_WEATHER_HOURLY_INFO_URI, cityId,
				city.optJSONArray("hourly"), WeatherHourlyTable.SERVER_COLUMNS);
		replaceRows(resolver, MagicContentProvider.TABLE_CODE_WEATHER_EXTREME_INFO_URI, cityId,
				city.optJSONArray("alerts"), WeatherExtremeTable.SERVER_COLUMNS);
		return true;
	}

	private static void replaceRows(ContentResolver resolver, Uri uri, String[] cityId, JSONArray rows, String[] columns) {
		// Delete then insert replaces the city's old rows; a missing array leaves the city with
		// none.
		resolver.delete(uri, "city_id=?", cityId);
		for (int i = 0; rows != null && i < rows.length(); i++) {
			ContentValues values = toValues(rows.optJSONObject(i), columns);
			values.put("city_id", cityId[0]);
			resolver.insert(uri, values);
		}
	}

	private static ContentValues toValues(JSONObject json, String[] columns) {
		ContentValues values = new ContentValues();
		for (String column : columns) {
			// Only fields present in the JSON are put, so in an update a missing field keeps the
			// column's stored value. Every value is put as text.
			if (json.has(column)) {
				values.put(column, json.optString(column));
			}
		}
		return values;
	}

	@Override
	protected void onPostExecute(Void result) {
		WeatherManger manger = WeatherManger.getSingleton();
		for (City city : mCities) {
			// Only cities still in the list are refreshed; a bean removed meanwhile is left out.
			WeatherBean bean = manger.mWeatherBeans.get(city.getCode());
			if (bean != null) {
				bean.init(city);
				bean.clearInvaildExtremeBeans();
			}
		}
		sIsUpdating = false;
		// One updated city makes the whole update 1. Otherwise any failure, or no city requested,
		// gives 11, and 2 only when every city was already latest. For example, [2, 11] gives 11
		// and [1, 11] gives 1.
		int status = mStatus.contains(1) ? 1 : (mStatus.contains(11) || mStatus.isEmpty() ? 11 : 2);
		Intent intent = new Intent(BroadcastConstants.ACTION_UPDATE_WEATHER_INFO);
		intent.putExtra(BroadcastConstants.EXTRA_WEATHER_UPDATE_STATUS, status);
		intent.putExtra(BroadcastConstants.EXTRA_WEATHER_UPDATE_ERRORCODE, mResult.getStatus());
		intent.putExtra(BroadcastConstants.EXTRA_WEATHER_UPDATE_WAY, mTask.mUpdateWay);
		intent.putStringArrayListExtra(BroadcastConstants.EXTRA_UPDATE_WEATHER_DATA, mCityIds);
		intent.putIntegerArrayListExtra(BroadcastConstants.EXTRA_WEATHER_STATUS, mStatus);
		mContext.sendBroadcast(intent);
		// Runs after the broadcast, so the next queued task starts only once this result has been
		// sent.
		mOnFinish.run();
	}
}
