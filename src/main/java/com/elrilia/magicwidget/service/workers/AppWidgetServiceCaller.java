/*
 * Sends one AppWidgetService start request for each widget provider that currently has placed
 * instances, then reports the worker finished. Each check asks AppWidgetManager for the ids bound
 * to one provider component. Only when that array is non-empty does it start the service, passing
 * a numeric request code, the update action string and the id array as extras. The six checks run
 * in a fixed sequence inside startWork, and none depends on another's result. notifyWorkDone fires
 * once all requests have been issued, without waiting for the service to handle any of them.
 */
package com.elrilia.magicwidget.service.workers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elrilia.magicwidget.appwidget.provider.Clock21Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock41Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather41Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.appwidget.provider.DaysWeather41Provider;
import com.elrilia.magicwidget.service.AppWidgetService;

/**
 * Asks AppWidgetService to refresh each widget type that has at least one instance placed. Request
 * codes 1, 2 and 3 pair with the 42, 41 and days-41 providers, 7, 8 and 9 with the clock 42, 41
 * and 21 providers.
 */
public class AppWidgetServiceCaller extends Worker {
	
	/**
	 * Kept for the worker's whole lifetime and used both to reach AppWidgetManager and to start
	 * the service.
	 */
	private Context mContext;
	
	public AppWidgetServiceCaller(Context context) {
		mContext = context;
	}

	@Override
	public void startWork(Object... params) {
		// 通知AppWidgetService更新已添加到桌面的各类小部件
		checkStartCurrentWeather42Manager();
		checkStartCurrentWeather41Manager();
		checkStartDaysWeather41Manager();
		checkStartClockManager(Clock42Provider.class, 7);
		checkStartClockManager(Clock41Provider.class, 8);
		checkStartClockManager(Clock21Provider.class, 9);
		// Runs as soon as the startService calls return, so the worker counts as done even though
		// the service performs the updates later.
		notifyWorkDone();
	}

	@Override
	public void release() {
		
	}
	
	private void checkStartCurrentWeather42Manager() {
		AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
		int[] appWidgetId = awm
				.getAppWidgetIds(new ComponentName(mContext,
						CurrentWeather42Provider.class));
		int amount = appWidgetId.length;
		// Skipping an empty id array keeps the service from being started for a widget type the
		// user has not placed.
		if (amount > 0) {
			Intent i = new Intent();
			i.setClass(mContext, AppWidgetService.class);
			i.putExtra("appwidget_service_request_key_code", 1);
			i.putExtra("appwidget_service_request_key_action",
					"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
			// The service gets exactly the ids from this query, so a widget placed after this call
			// needs another run to be included.
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
			mContext.startService(i);
		}
	}
	
	private void checkStartCurrentWeather41Manager() {
		AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
		int[] appWidgetId = awm
				.getAppWidgetIds(new ComponentName(mContext,
						CurrentWeather41Provider.class));
		int amount = appWidgetId.length;
		if (amount > 0) {
			Intent i = new Intent();
			i.setClass(mContext, AppWidgetService.class);
			i.putExtra("appwidget_service_request_key_code", 2);
			i.putExtra("appwidget_service_request_key_action",
					"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
			mContext.startService(i);
		}
	}

	private void checkStartDaysWeather41Manager() {
		AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
		int[] appWidgetId = awm
				.getAppWidgetIds(new ComponentName(mContext,
						DaysWeather41Provider.class));
		int amount = appWidgetId.length;
		if (amount > 0) {
			Intent i = new Intent();
			i.setClass(mContext, AppWidgetService.class);
			i.putExtra("appwidget_service_request_key_code", 3);
			i.putExtra("appwidget_service_request_key_action",
					"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
			mContext.startService(i);
		}
	}

	/**
	 * The same request as the three methods above, for the clock provider given with its code.
	 */
	private void checkStartClockManager(Class<?> providerClass, int requestCode) {
		// Here the provider and its code come from the caller, so nothing checks that the pairing
		// is right; a wrong pairing would send one provider's ids under another provider's code.
		int[] appWidgetId = AppWidgetManager.getInstance(mContext)
				.getAppWidgetIds(new ComponentName(mContext, providerClass));
		if (appWidgetId.length > 0) {
			Intent i = new Intent();
			i.setClass(mContext, AppWidgetService.class);
			i.putExtra("appwidget_service_request_key_code", requestCode);
			i.putExtra("appwidget_service_request_key_action",
					"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
			mContext.startService(i);
		}
	}
}
