/*
 * Background service that turns integer request codes from widget intents into actions: it hands
 * the intent to the matching widget manager singleton, starts a manual weather refresh, or
 * launches a clock or calendar app. onCreate creates the shared weather and setting singletons,
 * starts their loading, and sets up the PiracyChecker singleton. onStartCommand then reads the
 * code from the "appwidget_service_request_key_code" extra. When the system restarts the service
 * with a null intent, each of the six widget managers instead runs its static start check.
 * onDestroy tears all these singletons down, so a later onCreate rebuilds them.
 */
package com.elrilia.magicwidget.service;

import android.app.Notification;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.elrilia.magicwidget.appwidget.AlarmClockNameBean;
import com.elrilia.magicwidget.appwidget.AppWidgetSettingManager;
import com.elrilia.magicwidget.appwidget.AppWidgetWeatherManger;
import com.elrilia.magicwidget.appwidget.CalendarComponentNameBean;
import com.elrilia.magicwidget.appwidget.PiracyChecker;
import com.elrilia.magicwidget.appwidget.manager.Clock21Manager;
import com.elrilia.magicwidget.appwidget.manager.Clock41Manager;
import com.elrilia.magicwidget.appwidget.manager.Clock42Manager;
import com.elrilia.magicwidget.appwidget.manager.CurrentWeather41Manager;
import com.elrilia.magicwidget.appwidget.manager.CurrentWeather42Manager;
import com.elrilia.magicwidget.appwidget.manager.DaysWeather41Manager;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.setting.view.AppListActivity;
import com.elrilia.magicwidget.weather.util.CommonUtils;
import com.elrilia.magicwidget.weather.util.WeatherUpdateConstants;
import com.evrotia.core.util.Loger;

public class AppWidgetService extends Service {
	private final String mLogTag = "AppWidgetService";
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only by start
		// requests.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Loger.d(mLogTag, "onCreate");
		// On API level 17 and below the service is put in the foreground with an empty
		// notification under id 2. Newer releases skip this step.
		if (Build.VERSION.SDK_INT <= 17) {
			Notification notification = new Notification();
			startForeground(2, notification);
		}
		
		// The weather and setting singletons are created from the application context and begin
		// loading here. Case 4 and openClockApp/openCalendarApp later read them through
		// getInstance.
		AppWidgetWeatherManger weatherManger = AppWidgetWeatherManger.getInstance(getApplicationContext());
		weatherManger.startLoadWeatherBean();
		AppWidgetSettingManager settingManger = AppWidgetSettingManager.getInstance(getApplicationContext());
		settingManger.startLoadSettingBean();
		// initSingleton must run before getSingleton(), so these two calls keep this order.
		PiracyChecker.initSingleton(getApplicationContext());
		PiracyChecker.getSingleton().loadData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Loger.d(mLogTag, "onDestroy");
		// Releases every singleton this service creates or uses, including the six widget
		// managers built lazily in onStartCommand.
		CurrentWeather42Manager.destroyInstance();
		CurrentWeather41Manager.destroyInstance();
		DaysWeather41Manager.destroyInstance();
		Clock42Manager.destroyInstance();
		Clock41Manager.destroyInstance();
		Clock21Manager.destroyInstance();
		AppWidgetWeatherManger.destroyInstance();
		AppWidgetSettingManager.destroyInstance();
		PiracyChecker.destorySingleton();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// -1 is the fallback when the extra is absent; it matches no case and falls to
			// default, so nothing happens.
			int requestCode = intent.getIntExtra("appwidget_service_request_key_code", -1);
			switch (requestCode) {
			// 4x2 current weather widget
			case 1:
				CurrentWeather42Manager current42WeatherManger = CurrentWeather42Manager.getInstance(getApplicationContext());
				current42WeatherManger.dealServiceIntent(intent);
				break;
			// 4x1 current weather widget
			case 2:
				CurrentWeather41Manager current41WeatherManger = CurrentWeather41Manager.getInstance(getApplicationContext());
				current41WeatherManger.dealServiceIntent(intent);
				break;
			// 4x1 forecast widget
			case 3:
				DaysWeather41Manager days41WeatherManger = DaysWeather41Manager.getInstance(getApplicationContext());
				days41WeatherManger.dealServiceIntent(intent);
				break;
			// refresh weather of all cities
			case 4:
				AppWidgetWeatherManger appWidgetWeatherManger = AppWidgetWeatherManger
						.getInstance(getApplicationContext());
				// Passes the weather beans of all cities, in the manager's sorted order, marked as
				// a manual update.
				CommonUtils.refreshWeather(getApplicationContext(),
						appWidgetWeatherManger.getSortedWeatherBeans(), WeatherUpdateConstants.UPDATE_MANUALLY);
				break;
			// open clock: 5 from the weather widgets, 11 from the clock widgets
			case 5:
			case 11:
				openClockApp();
				break;
			// open calendar: 6 from the weather widgets, 12 from the clock widgets
			case 6:
			case 12:
				openCalendarApp();
				break;
			// 4x2, 4x1 and 2x1 clock widgets
			case 7:
				Clock42Manager.getInstance(getApplicationContext()).dealServiceIntent(intent);
				break;
			case 8:
				Clock41Manager.getInstance(getApplicationContext()).dealServiceIntent(intent);
				break;
			case 9:
				Clock21Manager.getInstance(getApplicationContext()).dealServiceIntent(intent);
				break;

			default:
				break;
		}
			
		} else {
			// A null intent arrives when the system restarts the service after killing it. No
			// request code exists then, so each widget manager runs its own static
			// checkStartManager.
			CurrentWeather42Manager.checkStartManager(getApplicationContext());
			CurrentWeather41Manager.checkStartManager(getApplicationContext());
			DaysWeather41Manager.checkStartManager(getApplicationContext());
			Clock42Manager.checkStartManager(getApplicationContext());
			Clock41Manager.checkStartManager(getApplicationContext());
			Clock21Manager.checkStartManager(getApplicationContext());
		}
		
		// For apps targeting API 5 or newer the base implementation returns START_STICKY, which is
		// what produces the null-intent restart handled above.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 点击打开时间
	 */
	private void openClockApp() {
		// Tries three sources in turn. First comes the user's chosen component, stored in
		// mClickClock as "package#class". Next comes each candidate in AlarmClockNameBean.list, in
		// order. Last comes AppListActivity, where a clock app can be bound.
		// ActivityNotFoundException and SecurityException are caught and only move on to the next
		// source.
		Context context = getApplicationContext();
		SettingBean settingBean = AppWidgetSettingManager.getInstance(context).getSettingBean();
		if (!TextUtils.isEmpty(settingBean.mClickClock)) {
			// Example: "pkg#pkg.Main" splits into package "pkg" and class "pkg.Main", and both
			// parts must be non-empty to be tried.
			String[] strings = settingBean.mClickClock.split("#");
			if (!TextUtils.isEmpty(strings[0]) && !TextUtils.isEmpty(strings[1])) {
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ComponentName cn = new ComponentName(strings[0], strings[1]);
					intent.setComponent(cn);
					context.startActivity(intent);
					// Returning here skips the candidate list once the chosen app has started.
					return;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}catch (SecurityException e) {
					e.printStackTrace();
				}
			
			}
		} 
		
		// An AlarmClockNameBean is created here to read its list field of candidate clock apps.
		AlarmClockNameBean alarmClockNameBean = new AlarmClockNameBean();
		boolean isStart = false;
		for(AlarmClockNameBean clockNameBean : alarmClockNameBean.list) {
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(clockNameBean.getPackageName(), clockNameBean.getTotalName());
				// Only entries flagged by isHasCat get the launcher category added.
				if (clockNameBean.isHasCat()) {
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
				}
				
				// setFlags replaces any earlier flags. NEW_TASK is needed because startActivity is
				// called from the application context, not an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				context.startActivity(intent);
				isStart = true;
				break;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		// Reached only when neither the stored choice nor any candidate started. AppListActivity
		// receives the clock binding type and the current stored value.
		if (!isStart) {
			Intent intent = new Intent(context, AppListActivity.class);
			intent.putExtra("binding_app_type", SettingConstants.CLOCK_BINDING_APP);
			intent.putExtra("binding_app_value", settingBean.mClickClock);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 点击打开日历
	 */
	private void openCalendarApp() {
		// Follows the same three-step fallback as openClockApp, but reads mClickCalendar and walks
		// the prebuilt intents in CalendarComponentNameBean.sEnterCalendar.
		Context context = getApplicationContext();
		SettingBean settingBean = AppWidgetSettingManager.getInstance(context).getSettingBean();
		if (!TextUtils.isEmpty(settingBean.mClickCalendar)) {
			String[] strings = settingBean.mClickCalendar.split("#");
			if (!TextUtils.isEmpty(strings[0]) && !TextUtils.isEmpty(strings[1])) {
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ComponentName cn = new ComponentName(strings[0], strings[1]);
					intent.setComponent(cn);
					context.startActivity(intent);
					return;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}catch (SecurityException e) {
					e.printStackTrace();
				}
			
			}
		} 
		
		boolean isStart = false;
		// These intents are started as they are, and the loop stops at the first one that
		// launches.
		for (Intent intent : CalendarComponentNameBean.sEnterCalendar) {
			try {
				context.startActivity(intent);
				isStart = true;
				break;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		// Reached only when neither the stored calendar nor any prebuilt intent started.
		if (!isStart) {
			Intent intent = new Intent(context, AppListActivity.class);
			intent.putExtra("binding_app_type", SettingConstants.CALENDAR_BINDING_APP);
			intent.putExtra("binding_app_value", settingBean.mClickCalendar);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
}
