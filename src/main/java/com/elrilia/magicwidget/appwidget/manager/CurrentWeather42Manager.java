/*
 * Keeps per-widget state for the current-weather app widgets and redraws them as their inputs
 * arrive. Each widget id enters through updateWidgets, which creates a CurrentWeather42 holding a
 * snapshot of the shared weather and setting data and then queries that widget's info. The info
 * callback starts the theme load, and the theme callback performs the redraw. Weather, setting and
 * pay-state callbacks fan out to every stored widget. A registered receiver turns clock, screen,
 * refresh, city, theme, delete and restore broadcasts into state changes followed by redraws, and
 * all redraws go through one shared CurrentWeather42View.
 */
package com.elrilia.magicwidget.appwidget.manager;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elrilia.magicwidget.appwidget.AppWidgetInfoQueryer;
import com.elrilia.magicwidget.appwidget.AppWidgetSettingManager;
import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
import com.elrilia.magicwidget.appwidget.AppWidgetWeatherManger;
import com.elrilia.magicwidget.appwidget.ThemeBeanLoader;
import com.elrilia.magicwidget.appwidget.data.CurrentWeather42;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.appwidget.view.CurrentWeather42View;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

/**
 * Acts as the listener for every loader it creates or joins, so one object receives each callback
 * that changes widget data; only one instance exists at a time through getInstance.
 */
public class CurrentWeather42Manager extends WidgetManager implements ThemeBeanLoader.OnThemeBeanManagerListener,
		AppWidgetWeatherManger.LoadWeatherDataListener, AppWidgetSettingManager.LoadSettingDataListener,
		AppWidgetInfoQueryer.OnQueryListener {

	private static CurrentWeather42Manager sCurrentWeather42Manager = null;

	private ThemeBeanLoader mThemeBeanManager;
	/**
	 * Widget data keyed by app widget id; an id stays here from its first updateWidgets call until
	 * a delete request removes it.
	 */
	private SparseArray<CurrentWeather42>  mWidgetDatas;
	private ActionReceiver mActionReceiver;

	/**
	 * Starts true. While false, clock broadcasts skip redraws, and SCREEN_ON redraws everything to
	 * catch up.
	 */
	private boolean mIsScreenOn = true;
	/**
	 * One view object renders every widget; refreshWidget loads it with a widget's data just
	 * before each update.
	 */
	private CurrentWeather42View mCurrentWeather42View;
	private AppWidgetWeatherManger mAppWidgetWeatherManger; // AppWidget天气数据管理器
	private AppWidgetSettingManager mAppWidgetSettingManager; // AppWidget设置信息管理器
	private AppWidgetInfoQueryer mAppWidgetInfoQueryer; // AppWidget信息查询器

	private final String mLogTag = "CurrentWeather42Manager";

	/**
	 * Private so instances come only from getInstance. Registers this object with the shared
	 * weather and setting managers and with its own theme loader and info queryer before any
	 * widget exists, then registers the receiver; destroy undoes the listener and receiver
	 * registrations.
	 */
	private CurrentWeather42Manager(Context context) {
		super(context);
		
		mThemeBeanManager = new ThemeBeanLoader(mContext); // 主题风格加载器
		mThemeBeanManager.setOnThemeBeanManagerListener(this);

		mCurrentWeather42View = new CurrentWeather42View(mContext);

		mWidgetDatas = new SparseArray<CurrentWeather42>();
		
		mAppWidgetWeatherManger = AppWidgetWeatherManger.getInstance(mContext);
		mAppWidgetWeatherManger.addLoadWeatherDataListener(this);
		mAppWidgetSettingManager = AppWidgetSettingManager.getInstance(mContext);
		mAppWidgetSettingManager.addLoadSettingDataListener(this);

		mAppWidgetInfoQueryer = new AppWidgetInfoQueryer(mContext);
		mAppWidgetInfoQueryer.setOnQueryListener(this);

		mActionReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK); // 1分钟
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);	
		filter.addAction("com.elrilia.magicwidget.action.ACTION_CURRENT_WEATHER_42_NEXT_CITY");
		filter.addAction("com.elrilia.magicwidget.ACTION_UPDATE_DATA"); // 刷新完成广播
		filter.addAction("com.elrilia.magicwidget.ACTION_REFRESH_STARTED"); // 刷新开始广播
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE"); // 主题更新广播
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE"); // appwidget逻辑删除广播
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE"); // appwidget恢复广播
		mContext.registerReceiver(mActionReceiver, filter);
	}

	/**
	 * Creates the singleton lazily with the first context passed; later calls ignore their context
	 * argument.
	 */
	public static CurrentWeather42Manager getInstance(Context context) {
		if (sCurrentWeather42Manager == null) {
			sCurrentWeather42Manager = new CurrentWeather42Manager(context);
		}
		return sCurrentWeather42Manager;
	}
	
	/**
	 * Tears down through destroy and clears the reference, so the next getInstance builds a fresh
	 * manager with new registrations.
	 */
	public static void destroyInstance() {
		if (sCurrentWeather42Manager != null) {
			sCurrentWeather42Manager.destroy();
			sCurrentWeather42Manager = null;
		}
	}

	/**
	 * Reverses the constructor's registrations so the shared weather and setting managers stop
	 * calling back into this object.
	 */
	public void destroy() {
		mContext.unregisterReceiver(mActionReceiver);

		mAppWidgetWeatherManger.removeLoadWeatherDataListener(this);
		mAppWidgetWeatherManger = null;
		mAppWidgetSettingManager.removeLoadSettingDataListener(this);
		mAppWidgetSettingManager = null;

		mAppWidgetInfoQueryer.destroy();
	}

	/**
	 * Copies what the shared managers already hold, including their done flags, so a widget added
	 * after weather or settings finished loading can render without waiting for the next load
	 * callback.
	 */
	private CurrentWeather42 createWidget(int appwidgetId) {
		CurrentWeather42 current42Data = new CurrentWeather42();
		current42Data.setAppWidgetId(appwidgetId);
		
		current42Data.setWeatherBeans(mAppWidgetWeatherManger.getSortedWeatherBeans());
		current42Data.mIsLoadWeatherDone = mAppWidgetWeatherManger.mIsLoadWeatherDone;
		current42Data.setSettingBean(mAppWidgetSettingManager.getSettingBean());
		current42Data.mIsLoadSettingDone = mAppWidgetSettingManager.mIsLoadSettingDone;
		current42Data.setmIsPay(mPiracyChecker.isPay());
		
		// 保存数据
		mWidgetDatas.append(appwidgetId, current42Data);
		
		return current42Data;
	}

	/**
	 * Requests from the widget service are keyed by a string extra rather than by the intent
	 * action.
	 */
	public void dealServiceIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getStringExtra("appwidget_service_request_key_action");
		if (TextUtils.isEmpty(action)) {
			return;
		}
		Loger.d(mLogTag, "dealServiceIntent->action: " + action);

		// Enable and disable need no work here because data is created lazily on update.
		if ("com.elrilia.magicwidget.action.APPWIDGET_ENABLED".equals(action)
				|| "com.elrilia.magicwidget.action.APPWIDGET_DISABLED".equals(action)) {

		} else if ("com.elrilia.magicwidget.action.APPWIDGET_DELETED".equals(action)) {
			// For each deleted id, asks for the widget's deletion and drops its stored data so
			// later broadcasts no longer redraw it.
			int[] appwidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			int len = appwidgetIds.length;
			for (int i = 0; i < len; i++) {
				// 删除该appwidget的请求
				AppWidgetUtil.requestDeleteWidget(mContext, appwidgetIds[i]);

				// 清理数据
				mWidgetDatas.remove(appwidgetIds[i]);
			}
		} else if ("com.elrilia.magicwidget.action.APPWIDGET_UPDATE".equals(action)) {
			int[] appwidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			updateWidgets(appwidgetIds);
		}
	}

	/**
	 * Creates data only for ids not yet stored, then queries info for every id, new or existing.
	 * The redraw comes later, once the query and the theme load it triggers complete. For ids {5,
	 * 9} with 5 already stored, only 9 gets new data, but both are queried again.
	 */
	public void updateWidgets(int[] appwidgetIds) {
		int len = appwidgetIds.length;
		if(len > 0) {
			for (int i = 0; i < len; i++) {
				
				CurrentWeather42 current42Data = mWidgetDatas.get(appwidgetIds[i]);
				if (current42Data == null) {
					// 之前没创建过，统一管理该widget，同时在SparseArray中保存数据
					current42Data = createWidget(appwidgetIds[i]);
				}
				
				mAppWidgetInfoQueryer.startQueryWidgetInfo(current42Data.getAppWidgetId());
			}
		}
	}
	
	/**
	 * With any placed widgets of this provider, sends all their ids through updateWidgets and
	 * returns true; with none, returns false without creating the manager.
	 */
	public static boolean checkStartManager(Context context) {
		boolean result = false;
		int[] appwidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, CurrentWeather42Provider.class));
		if (appwidgetIds.length > 0) {
			CurrentWeather42Manager manager = CurrentWeather42Manager.getInstance(context);
			manager.updateWidgets(appwidgetIds);
			result = true;
		}

		return result;
	}

	/**
	 * Maps each registered broadcast to a state change on one or all stored widgets, followed by a
	 * redraw.
	 */
	public void dealBroadcasIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED
				.equals(action)) {
			// Time ticks arrive each minute; with the screen off they are dropped, and SCREEN_ON
			// makes up for the skipped minutes with one redraw.
			if (mIsScreenOn) {
				int len = mWidgetDatas.size();
				for (int i = 0; i < len; i++) {
					CurrentWeather42 current42Data = mWidgetDatas.valueAt(i);
					refreshWidget(current42Data);
				}
			}
		} else if ("com.elrilia.magicwidget.action.ACTION_CURRENT_WEATHER_42_NEXT_CITY".equals(action)) {
			// A missing standard id extra gives 0, which only matters if 0 is a stored id. After
			// advancing to the next city and redrawing, the widget's info bean is passed to
			// updateWidgetBindCity.
			int appwidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			CurrentWeather42 current42Data = mWidgetDatas.get(appwidgetId);
			if (current42Data != null) {
				current42Data.nextCity();
				refreshWidget(current42Data);
				WidgetInfoBean infoBean = current42Data.getmWidgetInfoBean();
				updateWidgetBindCity(infoBean);
			}
		} else if ("com.elrilia.magicwidget.ACTION_UPDATE_DATA".equals(action)) {
			int len = mWidgetDatas.size();
			for (int i = 0; i < len; i++) {
				CurrentWeather42 current42Data = mWidgetDatas.valueAt(i);
				// Refresh finished: clears the flag that REFRESH_STARTED set on every widget, then
				// redraws.
				current42Data.mIsRefreshing = false;
				refreshWidget(current42Data);
			}
		} else if ("com.elrilia.magicwidget.ACTION_REFRESH_STARTED".equals(action)) {
			int len = mWidgetDatas.size();
			for (int i = 0; i < len; i++) {
				CurrentWeather42 current42Data = mWidgetDatas.valueAt(i);
				current42Data.mIsRefreshing = true;
				refreshWidget(current42Data);
			}
		} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE".equals(action)) {
			// Theme broadcasts use the key extra_appwidget_id, not the standard id extra.
			// Reloading the theme leads to onLoadThemeBeanDone, which does the redraw.
			int appwidgetId = intent.getIntExtra("extra_appwidget_id", 0);
			CurrentWeather42 current42Data = mWidgetDatas.get(appwidgetId);
			if(current42Data != null) {
				mThemeBeanManager.reLoadThemeBean(current42Data.getAppWidgetId(), 1);
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			mIsScreenOn = true;
			int len = mWidgetDatas.size();
			for (int i = 0; i < len; i++) {
				CurrentWeather42 current42Data = mWidgetDatas.valueAt(i);
				refreshWidget(current42Data);
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			mIsScreenOn = false;	
		} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE".equals(action)) {
			// Logical delete only flags the info bean and redraws; the data stays stored so
			// RESTORE can undo it. A widget whose info query has not finished has no bean and is
			// ignored.
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
			CurrentWeather42 currentWeather = mWidgetDatas.get(appWidgetId);
			if (currentWeather != null) {
				WidgetInfoBean currentWeatherInfoBean = currentWeather.getmWidgetInfoBean();
				if (currentWeatherInfoBean != null) {
					currentWeatherInfoBean.setmIsDelete(true);
					refreshWidget(currentWeather);
				}
			}
		} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE".equals(action)) {
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
			CurrentWeather42 currentWeather = mWidgetDatas.get(appWidgetId);
			if (currentWeather != null) {
				WidgetInfoBean currentWeatherInfoBean = currentWeather.getmWidgetInfoBean();
				if (currentWeatherInfoBean != null) {
					currentWeatherInfoBean.setmIsDelete(false);
					//refresh happens once the theme bean is reloaded
					mThemeBeanManager.reLoadThemeBean(currentWeather.getAppWidgetId(), 1);
				}
			}
		}
	}

	/**
	 * Ignores null; fills the shared view with this widget's data, then pushes the update.
	 */
	private void refreshWidget(CurrentWeather42 currentWeather42) {
		if (currentWeather42 != null) {
			mCurrentWeather42View.setmData(currentWeather42);
			mCurrentWeather42View.updateAppWidgetView();
		}
	}

	/**
	 * Second step of the load chain. The theme done flag is set even when the bean is null or
	 * another type; in that case the previously held theme is kept and the widget still redraws.
	 */
	@Override
	public void onLoadThemeBeanDone(int appwidgetId, ThemeBean themeBean) {
		Loger.d(mLogTag, "2.onLoadThemeBeanDone: " + appwidgetId + ", " + themeBean);
		CurrentWeather42 current42Data = mWidgetDatas.get(appwidgetId);
		if (current42Data != null) {
			current42Data.mIsLoadThemeDone = true;
			if (themeBean != null && themeBean instanceof Current42ThemeBean) {
				current42Data.setThemeBean((Current42ThemeBean) themeBean);
			}
			refreshWidget(current42Data);
		}
	}

	/**
	 * Weather is shared, so one load updates and redraws every stored widget with the same list.
	 */
	@Override
	public void onLoadWeatherBeanDone(ArrayList<WeatherBean> hourBeans) {
		int len = mWidgetDatas.size();
		for (int i = 0; i < len; i++) {
			CurrentWeather42 current42Data = mWidgetDatas.valueAt(i);
			current42Data.mIsLoadWeatherDone = true;
			current42Data.setWeatherBeans(hourBeans);
			refreshWidget(current42Data);
		}
	}

	/**
	 * Same fan-out as weather: every stored widget gets the shared setting bean and its done flag.
	 */
	@Override
	public void onLoadSettingBeanDone(SettingBean settingBean) {
		int len = mWidgetDatas.size();
		for (int i = 0; i < len; i++) {
			CurrentWeather42 current42Data = mWidgetDatas.valueAt(i);
			current42Data.mIsLoadSettingDone = true;
			current42Data.setSettingBean(settingBean);

			refreshWidget(current42Data);
		}
	}

	/**
	 * First step of the load chain: stores the queried info bean, then starts the theme load with
	 * argument 1, whose callback performs the redraw. No redraw happens here, and ids removed in
	 * the meantime are skipped.
	 */
	@Override
	public void onQueryWidgetInfoDone(int appwidgetId, WidgetInfoBean bean) {
		Loger.d(mLogTag, "1.onQueryWidgetInfoDone: " + appwidgetId + ", " + bean);
		
		CurrentWeather42 current42Data = mWidgetDatas.get(appwidgetId);		
		if (current42Data != null) {
			current42Data.mIsLoadWidgetInfoDone = true;
			current42Data.setmWidgetInfoBean(bean);
			
			// 加载主题信息
			mThemeBeanManager.startLoadThemeBean(appwidgetId, 1);
		}
	}

	/**
	 * Pay state applies to all stored widgets; createWidget reads the same state from
	 * mPiracyChecker for widgets added later.
	 */
	@Override
	public void onPayStateChange(boolean isPay) {
		int len = mWidgetDatas.size();
		for (int i = 0; i < len; i++) {
			CurrentWeather42 current42Data = mWidgetDatas.valueAt(i);	
			current42Data.setmIsPay(isPay);				
			
			refreshWidget(current42Data);
		}	
	}
		
	/**
	 * Registered without a handler, so onReceive runs on the main thread; it passes each intent
	 * straight to dealBroadcasIntent.
	 */
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealBroadcasIntent(intent);
		}
	}
}
