package com.elrilia.magicwidget.weather;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrilia.magicwidget.AppHost;
import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.city.handler.SearchCityManager;
import com.elrilia.magicwidget.home.HomeActivity;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.weather.handler.WeatherHandler;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.goweather.city.SearchCityBean;

/** Drives the app in the city and weather tests: its home screen, cities and stored weather; the device is AppHost's. */
public final class AppDriver extends AppHost {
	private AppDriver() {
	}

	public static HomeActivity home(Intent intent) throws Exception {
		HomeActivity home = open(intent);
		pump(500);
		return home;
	}

	/** Adds the go_city city of that name as the user does by search, and waits for its weather. */
	public static void addCity(String name) throws Exception {
		SearchCityBean city = SearchCityManager.searchCityInChinese(app(), name, R.raw.go_city, null).get(0);
		WeatherManger.getSingleton().addMauallyCity(city);
		weatherFor(city.getCityId());
	}

	/** Waits until the city's weather is stored and the update has been told. */
	public static void weatherFor(String cityId) throws Exception {
		pumpUntil(() -> stored(cityId, "temp") != null && !WeatherHandler.isUpdatingWeather());
		pump(200);
	}

	/** One column of a weather_now row (null when the city is not stored). */
	public static String stored(String cityId, String column) {
		Cursor c = app().getContentResolver().query(
				MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, new String[] {column}, "id=?", new String[] {cityId}, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void store(String cityId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		app().getContentResolver().update(
				MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, values, "id=?", new String[] {cityId});
	}

	/** Taps the row of a list showing that position, as a finger does. */
	public static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	public static void longPressRow(ListView list, int position) {
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		l.onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}
}
