/*
 * Forwards each widget lifecycle callback of this provider to AppWidgetService as a
 * started-service intent. The intent carries an action string and the request code 2, which tells
 * the service which widget kind sent it. Update and delete also attach the affected widget ids
 * under "appWidgetIds"; enable and disable send none. Apart from the log tag no state is kept:
 * each callback builds a fresh intent and passes it to requestAppWidgetService, which sets the
 * target and the code before starting the service.
 */
package com.elrilia.magicwidget.appwidget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.elrilia.magicwidget.service.AppWidgetService;
import com.evrotia.core.util.Loger;

/**
 * 当前天气，1X4
 *
 */
public class CurrentWeather41Provider extends AppWidgetProvider {

    private final String mLogTag = "CurrentWeatherWidget41";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Loger.d(mLogTag, "onUpdate");
		// Logs each id only for debugging; the same array is then passed on unchanged.
		for (int i = 0; i < appWidgetIds.length; i++) {
			Loger.d(mLogTag, "appWidgetIds[" + i + "]" + appWidgetIds[i]);
		}
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action", "com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
		// The service needs the ids to know which placed instances to redraw.
		intent.putExtra("appWidgetIds", appWidgetIds);
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Loger.d(mLogTag, "onDeleted");
		for (int i = 0; i < appWidgetIds.length; i++) {
			Loger.d(mLogTag, "appWidgetIds[" + i + "]" + appWidgetIds[i]);
		}
		Intent intent = new Intent();
		// Deletion also sends the ids so the service can drop state kept for those instances only.
		intent.putExtra("appwidget_service_request_key_action", "com.elrilia.magicwidget.action.APPWIDGET_DELETED");
		intent.putExtra("appWidgetIds", appWidgetIds);
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Loger.d(mLogTag, "onDisabled");
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action", "com.elrilia.magicwidget.action.APPWIDGET_DISABLED");
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Loger.d(mLogTag, "onEnabled");
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action", "com.elrilia.magicwidget.action.APPWIDGET_ENABLED");
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive is what dispatches the system broadcast to onUpdate, onDeleted,
		// onEnabled or onDisabled, so it must stay.
		super.onReceive(context, intent);
		Loger.d(mLogTag, "onReceive");
	}
	
	private void requestAppWidgetService(Context context, Intent intent) {
		// Makes the intent explicit so it reaches AppWidgetService itself rather than being
		// resolved by action.
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		// Code 2 marks the 1X4 current-weather widget; the 2X4 provider sends 1 and the multi-day
		// provider sends 3.
		intent.putExtra("appwidget_service_request_key_code", 2);
		context.startService(intent);
	}
}
