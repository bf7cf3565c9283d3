/*
 * A single manager, built by getInstance from the application context, registers a receiver for
 * the weather-update and city-change broadcasts. Each broadcast runs startLoadWeatherBean, whose
 * background task reads the tables and then, on the main thread, replaces the cached list, sets
 * mIsLoadWeatherDone and tells every listener. Nothing is read at construction, so a caller must
 * start the first load itself; until then getSortedWeatherBeans returns an empty list.
 * destroyInstance unregisters the receiver and drops the listeners.
 */
package com.elrilia.magicwidget.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.elrilia.magicwidget.util.BroadcastConstants;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.util.ArrayList;

/**
 * The widgets' cities and weather, read from the weather tables (WeatherManger.loadWeatherBeans)
 * and read again whenever the app changes its cities or updates the weather.
 */
public class AppWidgetWeatherManger {

	public interface LoadWeatherDataListener {
		void onLoadWeatherBeanDone(ArrayList<WeatherBean> weatherBeans);
	}

	/**
	 * Cleared by destroyInstance; a later getInstance builds a new manager that registers its
	 * receiver again.
	 */
	private static AppWidgetWeatherManger sInstance = null;

	private Context mContext;
	private ArrayList<WeatherBean> mWeatherBeans = new ArrayList<WeatherBean>();
	private ArrayList<LoadWeatherDataListener> mListeners = new ArrayList<LoadWeatherDataListener>();
	/**
	 * Set once the first load finishes and never reset.
	 */
	public boolean mIsLoadWeatherDone = false;

	/**
	 * Every broadcast starts a full reload; if loads overlap, the last one to post its result sets
	 * mWeatherBeans.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startLoadWeatherBean();
		}
	};

	private AppWidgetWeatherManger(Context context) {
		mContext = context.getApplicationContext();
		IntentFilter filter = new IntentFilter(BroadcastConstants.ACTION_UPDATE_WEATHER_INFO);
		filter.addAction(BroadcastConstants.ACTION_CHANGE_CITY_SUCCESS);
		mContext.registerReceiver(mReceiver, filter);
	}

	public static AppWidgetWeatherManger getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppWidgetWeatherManger(context);
		}
		return sInstance;
	}

	public static void destroyInstance() {
		if (sInstance != null) {
			// Unregisters through the same application context that registered the receiver.
			sInstance.mContext.unregisterReceiver(sInstance.mReceiver);
			sInstance.mListeners.clear();
			sInstance = null;
		}
	}

	/** Reads off the main thread, then tells every listener. */
	public void startLoadWeatherBean() {
		new AsyncTask<Void, Void, ArrayList<WeatherBean>>() {
			@Override
			protected ArrayList<WeatherBean> doInBackground(Void... params) {
				return WeatherManger.loadWeatherBeans(mContext);
			}

			@Override
			protected void onPostExecute(ArrayList<WeatherBean> weatherBeans) {
				// The list is stored as returned, and getSortedWeatherBeans hands out this same
				// object.
				mWeatherBeans = weatherBeans;
				mIsLoadWeatherDone = true;
				// Iterates over a copy, since a listener may remove itself while it is being told.
				for (LoadWeatherDataListener listener : new ArrayList<LoadWeatherDataListener>(mListeners)) {
					listener.onLoadWeatherBeanDone(weatherBeans);
				}
			}
		}.execute();
	}

	/** In list order. */
	public ArrayList<WeatherBean> getSortedWeatherBeans() {
		return mWeatherBeans;
	}

	public void addLoadWeatherDataListener(LoadWeatherDataListener listener) {
		// A listener added twice is told twice per load, and each remove drops one entry.
		mListeners.add(listener);
	}

	public void removeLoadWeatherDataListener(LoadWeatherDataListener listener) {
		mListeners.remove(listener);
	}
}
