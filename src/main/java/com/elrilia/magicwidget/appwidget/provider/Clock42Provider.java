package com.elrilia.magicwidget.appwidget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.elrilia.magicwidget.service.AppWidgetService;
import com.evrotia.core.util.Loger;

/**
 * Sends this widget kind's lifecycle callbacks on to AppWidgetService, which for this provider's
 * widgets can reach Clock42Manager.dealServiceIntent. Update and delete include the ids under
 * EXTRA_APPWIDGET_IDS; enable and disable include only the action. requestAppWidgetService stamps
 * request code 7 and starts the service, and onReceive logs after the base class's dispatch.
 */
public class Clock42Provider extends AppWidgetProvider {
	private final String mLogTag = "Clock42Provider";
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Base first, then one log line per id.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Loger.d(mLogTag, "onUpdate");
		int length = appWidgetIds.length;
		for (int i = 0; i < length; i++) {
			Loger.d(mLogTag, "appWidgetIds[" + i + "]" + appWidgetIds[i]);
		}
		// Clock42Manager answers this action by creating or reusing a record per id and querying
		// its info.
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
		// Clock42Manager reads this array without a null check, so update and delete must always
		// include it.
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
		// Clock42Manager answers this action by requesting each id's deletion and removing its
		// record.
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
		// Clock42Manager accepts this action and does nothing with it.
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_DISABLED");
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Loger.d(mLogTag, "onEnabled");
		// Also accepted and ignored by Clock42Manager.
		Intent intent = new Intent();
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_ENABLED");
		requestAppWidgetService(context, intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base onReceive calls the callbacks above, so this override must keep the super call.
		super.onReceive(context, intent);
		Loger.d(mLogTag, "onReceive");
	}

	/**
	 * Request code 7 tells this provider's requests apart from Clock41Provider (8) and
	 * Clock21Provider (9).
	 */
	private void requestAppWidgetService(Context context, Intent intent) {
		// The explicit class sends the intent to AppWidgetService only.
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 7);
		context.startService(intent);
	}

}
