package com.elrilia.magicwidget.appwidget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.elrilia.magicwidget.service.AppWidgetService;
import com.evrotia.core.util.Loger;

/**
 * Passes this widget kind's lifecycle callbacks to AppWidgetService. Update and delete send the
 * affected id array along with an action string, while enable and disable send the action alone.
 * Every request goes through requestAppWidgetService, which tags it with code 8 and starts the
 * service; onReceive adds only a log line after the base class's dispatch.
 */
public class Clock41Provider extends AppWidgetProvider {
	private final String mLogTag = "Clock41Provider";
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The base implementation runs before the ids are logged.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Loger.d(mLogTag, "onUpdate");
		int length = appWidgetIds.length;
		for (int i = 0; i < length; i++) {
			Loger.d(mLogTag, "appWidgetIds[" + i + "]" + appWidgetIds[i]);
		}
		// A fresh intent per callback, holding the action name the service side checks.
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
		// The full id array from the framework is passed on unchanged.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Loger.d(mLogTag, "onDeleted");
		int length = appWidgetIds.length;
		for (int i = 0; i < length; i++) {
			Loger.d(mLogTag, "appWidgetIds[" + i + "]" + appWidgetIds[i]);
		}
		// Same extras as onUpdate, with the deleted action, so the service side can drop each id.
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_DELETED");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Loger.d(mLogTag, "onDisabled");
		// No ids are attached; the action string is the whole request.
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_DISABLED");
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Loger.d(mLogTag, "onEnabled");
		// Like onDisabled, only the action is sent.
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_ENABLED");
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Dispatch to the callbacks above happens inside the base onReceive, so it must stay.
		super.onReceive(context, intent);
		Loger.d(mLogTag, "onReceive");
	}

	/**
	 * Request code 8 tells this provider's requests apart from Clock21Provider (9) and
	 * Clock42Provider (7).
	 */
	private void requestAppWidgetService(Context context, Intent intent) {
		// The service component is set explicitly from the application context.
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 8);
		context.startService(intent);
	}

}
