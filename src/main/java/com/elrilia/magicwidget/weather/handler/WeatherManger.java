package com.elrilia.magicwidget.weather.handler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrilia.magicwidget.city.handler.CityConstants;
import com.elrilia.magicwidget.core.DataManager;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.table.WeatherNowTable;
import com.elrilia.magicwidget.util.BroadcastConstants;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;
import com.elrilia.magicwidget.weather.util.WeatherUpdateConstants;
import com.evrotia.core.util.Loger;
import com.evrotia.goweather.city.City;
import com.evrotia.goweather.city.SearchCityBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's list of cities and their weather, loaded from the weather tables. Adding, replacing
 * and deleting cities changes the tables and this list, then tells the app with
 * ACTION_CHANGE_CITY_SUCCESS (state 1 add, 2 delete, 4 add type changed) or
 * ACTION_DATABASE_OPERATION_FAILURE (reason 1 manual add, 2 delete, 3 location add).
 */
public class WeatherManger extends DataManager {
	private static final String TAG = "WeatherManger";

	private static WeatherManger sWeatherManger;

	private Context mContext;

	/** The cities by id. Weather updates change the beans in place. */
	public Map<String, WeatherBean> mWeatherBeans = new HashMap<String, WeatherBean>();

	private WeatherManger(Context context) {
		super(ManagerScheduler.ID_WEATHER_MANAGER);
		mContext = context.getApplicationContext();
	}

	public static synchronized WeatherManger initSingleton(Context context) {
		if (sWeatherManger == null) {
			sWeatherManger = new WeatherManger(context);
		}
		return sWeatherManger;
	}

	public static WeatherManger getSingleton() {
		if (sWeatherManger == null) {
			throw new IllegalStateException("sWeatherManger had not yet init, make sure call initSingleton() to init it");
		}
		return sWeatherManger;
	}

	/**
	 * Reads the tables off the main thread and reports ready afterwards, also with no city or
	 * when reading fails.
	 */
	@Override
	public void loadData() {
		new AsyncTask<Void, Void, ArrayList<WeatherBean>>() {
			@Override
			protected ArrayList<WeatherBean> doInBackground(Void... params) {
				return loadWeatherBeans(mContext);
			}

			@Override
			protected void onPostExecute(ArrayList<WeatherBean> beans) {
				mWeatherBeans.clear();
				for (WeatherBean bean : beans) {
					mWeatherBeans.put(bean.getCityId(), bean);
				}
				notifyDataReady();
			}
		}.execute();
	}

	/**
	 * Every city of the weather tables with its weather, in list order. Shared with the widgets'
	 * AppWidgetWeatherManger. Blocking.
	 */
	public static ArrayList<WeatherBean> loadWeatherBeans(Context context) {
		ArrayList<WeatherBean> beans = new ArrayList<WeatherBean>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, null, null, null,
					WeatherNowTable.SORT_INDEX);
			while (cursor != null && cursor.moveToNext()) {
				JSONObject city = toJson(cursor);
				String[] cityId = {city.optString(WeatherNowTable.ID)};
				city.put("forecast", queryRows(resolver, MagicContentProvider.TABLE_CODE_WEATHER_FORECAST_INFO_URI, cityId));
				city.put("hourly", queryRows(resolver, MagicContentProvider.TABLE_CODE_WEATHER_HOURLY_INFO_URI, cityId));
				city.put("alerts", queryRows(resolver, MagicContentProvider.TABLE_CODE_WEATHER_EXTREME_INFO_URI, cityId));
				WeatherBean bean = new WeatherBean().init(new City(city));
				bean.setCityAddType(city.optInt(WeatherNowTable.ADD_TYPE, CityConstants.FLAG_CITY_ADDED));
				bean.setIndex(city.optInt(WeatherNowTable.SORT_INDEX));
				bean.setIsInNotifycation(city.optInt(WeatherNowTable.NOTIFY));
				bean.clearInvaildExtremeBeans();
				beans.add(bean);
			}
		} catch (Exception e) {
			Loger.d(TAG, "loadWeatherBeans: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}

	private static JSONArray queryRows(ContentResolver resolver, Uri uri, String[] cityId) throws JSONException {
		JSONArray rows = new JSONArray();
		Cursor cursor = resolver.query(uri, null, "city_id=?", cityId, null);
		while (cursor != null && cursor.moveToNext()) {
			rows.put(toJson(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return rows;
	}

	/** A table row as the JSON object the server sends (the columns carry its field names). */
	private static JSONObject toJson(Cursor cursor) throws JSONException {
		JSONObject row = new JSONObject();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			row.put(cursor.getColumnName(i), cursor.getString(i));
		}
		return row;
	}

	public ArrayList<WeatherBean> getSortedWeatherBeans() {
		ArrayList<WeatherBean> beans = new ArrayList<WeatherBean>(mWeatherBeans.values());
		Collections.sort(beans, new Comparator<WeatherBean>() {
			@Override
			public int compare(WeatherBean lhs, WeatherBean rhs) {
				return lhs.getIndex() - rhs.getIndex();
			}
		});
		return beans;
	}

	/**
	 * CityConstants.MY_LOCATION_CITY_ID stands for the location city. Null when not listed.
	 */
	public WeatherBean getWeatherBean(String cityId) {
		if (CityConstants.MY_LOCATION_CITY_ID.equals(cityId)) {
			return getLocationCity();
		}
		return mWeatherBeans.get(cityId);
	}

	public int getWeaherBeanCount() {
		return mWeatherBeans.size();
	}

	/** The city added by locating (add type 2 or 3), or null. */
	public WeatherBean getLocationCity() {
		for (WeatherBean bean : mWeatherBeans.values()) {
			if (bean.getCityAddType() != CityConstants.FLAG_CITY_ADDED) {
				return bean;
			}
		}
		return null;
	}

	public void addMauallyCity(SearchCityBean city) {
		addCity(city, CityConstants.FLAG_CITY_ADDED, BroadcastConstants.FAILURE_REASON_ADD_MAUALLY_CITY);
	}

	/** Makes the city the location city; an earlier, other location city stops being one. */
	public void addLocationCity(SearchCityBean city) {
		WeatherBean old = getLocationCity();
		if (old != null && !old.getCityId().equals(city.getCityId())) {
			cancelLocationCity();
		}
		addCity(city, CityConstants.FLAG_CITY_LOCATIONED, BroadcastConstants.FAILURE_REASON_ADD_LOCATION_CITY);
	}

	/** The located city while following my location. */
	public void updateLocationCity(SearchCityBean city) {
		addLocationCity(city);
	}

	/**
	 * A listed city only gains the add type (manual 1 and location 2 make 3); a new one is stored
	 * and its weather fetched.
	 */
	private void addCity(SearchCityBean city, int addType, int failureReason) {
		String cityId = city.getCityId();
		WeatherBean bean = mWeatherBeans.get(cityId);
		if (bean != null) {
			int type = bean.getCityAddType() | addType;
			if (type != bean.getCityAddType()) {
				changeAddType(bean, type, failureReason);
			}
			return;
		}
		bean = new WeatherBean();
		bean.setCityId(cityId);
		bean.setCityName(city.getCityName());
		bean.setStateName(city.getStateName());
		bean.setCountryName(city.getCountryName());
		bean.setCityAddType(addType);
		int index = 0;
		for (WeatherBean other : mWeatherBeans.values()) {
			index = Math.max(index, other.getIndex() + 1);
		}
		bean.setIndex(index);
		ContentValues values = new ContentValues();
		values.put(WeatherNowTable.ID, cityId);
		values.put("name", city.getCityName());
		values.put("state", city.getStateName());
		values.put("country", city.getCountryName());
		values.put(WeatherNowTable.ADD_TYPE, addType);
		values.put(WeatherNowTable.SORT_INDEX, index);
		if (mContext.getContentResolver().insert(MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, values) == null) {
			sendFailureBroadcast(failureReason);
			return;
		}
		mWeatherBeans.put(cityId, bean);
		sendChangeBroadcast(BroadcastConstants.CHANGE_ADD_CITY, cityId);
		CommonUtils.refreshWeather(mContext, bean, WeatherUpdateConstants.UPDATE_MANUALLY);
	}

	private void changeAddType(WeatherBean bean, int type, int failureReason) {
		ContentValues values = new ContentValues();
		values.put(WeatherNowTable.ADD_TYPE, type);
		if (mContext.getContentResolver().update(MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, values,
				WeatherNowTable.ID + "=?", new String[] {bean.getCityId()}) > 0) {
			bean.setCityAddType(type);
			sendChangeBroadcast(BroadcastConstants.CHANGE_CITY_MSG, bean.getCityId());
		} else {
			sendFailureBroadcast(failureReason);
		}
	}

	/**
	 * The location city stops being one: deleted if only located, kept as a manual city if both.
	 */
	public void cancelLocationCity() {
		WeatherBean bean = getLocationCity();
		if (bean == null) {
			return;
		}
		if (bean.getCityAddType() == CityConstants.FLAG_CITY_ADDED_AND_LOCATIONED) {
			changeAddType(bean, CityConstants.FLAG_CITY_ADDED, BroadcastConstants.FAILURE_REASON_DELETE_CITY);
		} else {
			deleteCities(new String[] {bean.getCityId()});
		}
	}

	/**
	 * isLocation: the city was a location city; it is deleted all the same (the caller turns
	 * following my location off).
	 */
	public void deleteCity(SearchCityBean city, boolean isLocation) {
		deleteCities(new String[] {city.getCityId()});
	}

	/** Null entries are skipped. */
	public void deleteCities(SearchCityBean[] cities) {
		String[] cityIds = new String[cities.length];
		for (int i = 0; i < cities.length; i++) {
			cityIds[i] = cities[i] == null ? null : cities[i].getCityId();
		}
		deleteCities(cityIds);
	}

	private void deleteCities(String[] cityIds) {
		ContentResolver resolver = mContext.getContentResolver();
		boolean deleted = false;
		for (String cityId : cityIds) {
			if (cityId != null) {
				String[] args = {cityId};
				resolver.delete(MagicContentProvider.TABLE_CODE_WEATHER_FORECAST_INFO_URI, "city_id=?", args);
				resolver.delete(MagicContentProvider.TABLE_CODE_WEATHER_HOURLY_INFO_URI, "city_id=?", args);
				resolver.delete(MagicContentProvider.TABLE_CODE_WEATHER_EXTREME_INFO_URI, "city_id=?", args);
				deleted |= resolver.delete(MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, WeatherNowTable.ID + "=?", args) > 0;
				mWeatherBeans.remove(cityId);
			}
		}
		if (deleted) {
			sendChangeBroadcast(BroadcastConstants.CHANGE_DELETE_CITY, null);
		} else {
			sendFailureBroadcast(BroadcastConstants.FAILURE_REASON_DELETE_CITY);
		}
	}

	private void sendChangeBroadcast(int state, String cityId) {
		Intent intent = new Intent(BroadcastConstants.ACTION_CHANGE_CITY_SUCCESS);
		intent.putExtra(BroadcastConstants.EXTRA_CHANGE_CITY_STATE, state);
		intent.putExtra(BroadcastConstants.EXTRA_ADD_CITY_CITYID, cityId);
		mContext.sendBroadcast(intent);
	}

	private void sendFailureBroadcast(int reason) {
		Loger.d(TAG, "database operation failed, reason " + reason);
		Intent intent = new Intent(BroadcastConstants.ACTION_DATABASE_OPERATION_FAILURE);
		intent.putExtra(BroadcastConstants.EXTRA_FAILURE_REASON, reason);
		mContext.sendBroadcast(intent);
	}
}
