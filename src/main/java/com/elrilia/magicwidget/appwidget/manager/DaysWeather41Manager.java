/*
 * Keeps one DaysWeather41 state record per widget id in a SparseArray and redraws a widget through
 * one shared DaysWeather41View whenever one of its inputs changes. Widget ids arrive through
 * service intents or checkStartManager. Each new id gets a record seeded with the current weather,
 * settings and pay state, and then an info query starts. The query callback starts the theme load,
 * and the theme callback triggers the first full redraw, so per-widget loading runs query then
 * theme. Weather, setting and pay callbacks, and the registered broadcasts, update one record or
 * all of them and redraw.
 */
package com.elrilia.magicwidget.appwidget.manager;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elrilia.magicwidget.appwidget.AppWidgetInfoQueryer;
import com.elrilia.magicwidget.appwidget.AppWidgetSettingManager;
import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
import com.elrilia.magicwidget.appwidget.AppWidgetWeatherManger;
import com.elrilia.magicwidget.appwidget.ThemeBeanLoader;
import com.elrilia.magicwidget.appwidget.data.DaysWeather41;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.provider.DaysWeather41Provider;
import com.elrilia.magicwidget.appwidget.view.DaysWeather41View;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

public class DaysWeather41Manager extends WidgetManager
		implements ThemeBeanLoader.OnThemeBeanManagerListener,
		AppWidgetWeatherManger.LoadWeatherDataListener,
		AppWidgetSettingManager.LoadSettingDataListener,
		AppWidgetInfoQueryer.OnQueryListener {
	private final String mLogTag = "DaysWeather41Manager";
	private DaysWeather41View mDaysWeather41View;
	private ActionReceiver mActionReceiver;
	/**
	 * Records keyed by app widget id. Entries are added only in createWidget and removed only on
	 * the deleted service action.
	 */
	private SparseArray<DaysWeather41> mWidgetDatas;
	private ThemeBeanLoader mThemeBeanManager;
	private AppWidgetWeatherManger mAppWidgetWeatherManger;
	private AppWidgetSettingManager mAppWidgetSettingManager;
	private AppWidgetInfoQueryer mAppWidgetInfoQueryer;
	/**
	 * Process-wide instance, created lazily by getInstance and cleared by destroyInstance.
	 */
	private static DaysWeather41Manager sDaysWeather41Manager = null;

	/**
	 * The context is used only on the first call. Later calls ignore their argument and return the
	 * same object.
	 */
	public static DaysWeather41Manager getInstance(Context context) {
		if (sDaysWeather41Manager == null) {
			sDaysWeather41Manager = new DaysWeather41Manager(context);
		}
		return sDaysWeather41Manager;
	}

	/**
	 * Calls destroy before dropping the reference, so the next getInstance builds a fresh manager
	 * that registers its receiver and listeners again.
	 */
	public static void destroyInstance() {
		if (sDaysWeather41Manager != null) {
			sDaysWeather41Manager.destroy();
			sDaysWeather41Manager = null;
		}
	}

	private DaysWeather41Manager(Context context) {
		super(context);
		mThemeBeanManager = new ThemeBeanLoader(mContext);
		mThemeBeanManager.setOnThemeBeanManagerListener(this);
		// One view object renders every widget, so refreshWidget must set its data immediately
		// before each update.
		mDaysWeather41View = new DaysWeather41View(mContext);

		// 加载数据
		mWidgetDatas = new SparseArray<DaysWeather41>();
		// Weather and settings come from shared singletons. Registering as a listener makes their
		// load callbacks fan out to every record here.
		mAppWidgetWeatherManger = AppWidgetWeatherManger.getInstance(mContext);
		mAppWidgetWeatherManger.addLoadWeatherDataListener(this);
		mAppWidgetSettingManager = AppWidgetSettingManager
				.getInstance(mContext);
		mAppWidgetSettingManager.addLoadSettingDataListener(this);

		mAppWidgetInfoQueryer = new AppWidgetInfoQueryer(mContext);
		mAppWidgetInfoQueryer.setOnQueryListener(this);

		// 注册广播
		mActionReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.magicwidget.action.ACTION_DAYS_WEATHER_41_NEXT_CITY");
		filter.addAction("com.elrilia.magicwidget.ACTION_UPDATE_DATA");
		filter.addAction("com.elrilia.magicwidget.ACTION_REFRESH_STARTED");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE");
		// From Android 13 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mActionReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mActionReceiver, filter);
		}
	}

	/**
	 * Undoes the constructor's registrations. destroyInstance discards the instance right after
	 * this, so it is not reused.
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
	 * Copies the current shared state (sorted weather list, load-done flags, settings, pay flag)
	 * into the record. A widget added after those loads finished can therefore draw without
	 * waiting for another callback. The record is stored in the map before it is returned.
	 */
	private DaysWeather41 createWidget(int widgetId) {
		DaysWeather41 widgetData = new DaysWeather41();
		widgetData.setAppWidgetId(widgetId);
		widgetData.setWeatherBeans(mAppWidgetWeatherManger
				.getSortedWeatherBeans());
		widgetData.mIsLoadWeatherDone = mAppWidgetWeatherManger.mIsLoadWeatherDone;
		widgetData.setSettingBean(mAppWidgetSettingManager.getSettingBean());
		widgetData.mIsLoadSettingDone = mAppWidgetSettingManager.mIsLoadSettingDone;
		widgetData.setmIsPay(mPiracyChecker.isPay());
		mWidgetDatas.append(widgetId, widgetData);
		return widgetData;
	}

	/**
	 * The request action travels in an extra rather than the intent action. The enabled and
	 * disabled actions are accepted but do nothing.
	 */
	public void dealServiceIntent(Intent intent) {
		if (intent != null) {
			String action = intent
					.getStringExtra("appwidget_service_request_key_action");
			if (TextUtils.isEmpty(action)) {
				return;
			}

			Loger.d(mLogTag, "dealServiceIntent->action: " + action);
			if ("com.elrilia.magicwidget.action.APPWIDGET_ENABLED".equals(action)) {

			} else if ("com.elrilia.magicwidget.action.APPWIDGET_DISABLED"
					.equals(action)) {
			} else if ("com.elrilia.magicwidget.action.APPWIDGET_DELETED"
					.equals(action)) {
				// widget delete
				int[] ids = intent
						.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// For each deleted id, the deletion is requested and the record is dropped. remove
				// ignores ids that are not in the map.
				int length = ids.length;
				for (int i = 0; i < length; i++) {
					AppWidgetUtil.requestDeleteWidget(mContext, ids[i]);
					mWidgetDatas.remove(ids[i]);
				}
			} else if ("com.elrilia.magicwidget.action.APPWIDGET_UPDATE"
					.equals(action)) {
				// update
				int[] ids = intent
						.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				updateWidgets(ids);
			}
		}
	}

	/**
	 * Reuses or creates the record for each id and starts an info query. The redraw happens later,
	 * through onQueryWidgetInfoDone and then onLoadThemeBeanDone. Ids that are already known are
	 * queried again, so every update re-runs the whole chain.
	 */
	public void updateWidgets(int[] ids) {
		int size = ids.length;
		for (int i = 0; i < size; i++) {
			DaysWeather41 data = mWidgetDatas.get(ids[i]);
			if (data == null) {
				data = createWidget(ids[i]);
			}
			mAppWidgetInfoQueryer.startQueryWidgetInfo(data.getAppWidgetId());
		}
	}

	/**
	 * Asks the platform for the ids bound to DaysWeather41Provider. Only if at least one exists is
	 * the singleton created, those ids updated, and true returned. With no placed widgets, no
	 * manager is built.
	 */
	public static boolean checkStartManager(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName componentName = new ComponentName(context,
				DaysWeather41Provider.class);
		int[] ids = appWidgetManager.getAppWidgetIds(componentName);
		if (ids.length > 0) {
			DaysWeather41Manager manager = DaysWeather41Manager
					.getInstance(context);
			manager.updateWidgets(ids);
			return true;
		}
		return false;
	}

	/**
	 * Forwards each registered broadcast to dealBroadcasIntent. A receiver registered without a
	 * handler runs on the main thread.
	 */
	class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dealBroadcasIntent(intent);

		}
	}

	/**
	 * Routes the six registered actions. Per-widget actions read the id from an extra with default
	 * 0 and act only when a record exists for that id.
	 */
	public void dealBroadcasIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if ("com.elrilia.magicwidget.action.ACTION_DAYS_WEATHER_41_NEXT_CITY"
					.equals(action)) {
				// 切换城市
				int widgetId = intent.getIntExtra("appWidgetId", 0);
				DaysWeather41 widgetData = mWidgetDatas.get(widgetId);
				if (widgetData != null) {
					// Advances the shown city and redraws at once. The city binding is then
					// scheduled with a delay, so rapid taps collapse into a single bind request.
					widgetData.nextCity();
					refreshWidget(widgetData);
					updateWidgetBindCity(widgetData.getmWidgetInfoBean());
				}
			} else if ("com.elrilia.magicwidget.ACTION_UPDATE_DATA"
					.equals(action)) {
				// Refresh finished: clears each record's refreshing flag and redraws it, the
				// mirror of the started branch below.
				int size = mWidgetDatas.size();
				for (int i = 0; i < size; i++) {
					DaysWeather41 data = mWidgetDatas.valueAt(i);
					data.mIsRefreshing = false;
					refreshWidget(data);
				}
			} else if ("com.elrilia.magicwidget.ACTION_REFRESH_STARTED"
					.equals(action)) {
				int size = mWidgetDatas.size();
				for (int i = 0; i < size; i++) {
					DaysWeather41 data = mWidgetDatas.valueAt(i);
					data.mIsRefreshing = true;
					refreshWidget(data);
				}
			} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE"
					.equals(action)) {
				int appwidgetId = intent.getIntExtra("extra_appwidget_id", 0);
				DaysWeather41 data = mWidgetDatas.get(appwidgetId);
				if (data != null) {
					// Passes the same 3 that onQueryWidgetInfoDone uses. No redraw happens here;
					// it comes from onLoadThemeBeanDone.
					mThemeBeanManager.reLoadThemeBean(data.getAppWidgetId(), 3);
				}
			} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE"
					.equals(action)) {
				int appwidgetId = intent.getIntExtra("extra_appwidget_id", 0);
				DaysWeather41 data = mWidgetDatas.get(appwidgetId);
				if (data != null) {
					WidgetInfoBean widgetInfo = data.getmWidgetInfoBean();
					// Until widget info has been set on the record, a logical delete is skipped.
					// Otherwise the flag is set and the widget redrawn.
					if (widgetInfo != null) {
						widgetInfo.setmIsDelete(true);
						refreshWidget(data);
					}
				}
			} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE"
					.equals(action)) {
				int appwidgetId = intent.getIntExtra("extra_appwidget_id", 0);
				DaysWeather41 data = mWidgetDatas.get(appwidgetId);
				if (data != null) {
					WidgetInfoBean widgetInfo = data.getmWidgetInfoBean();
					if (widgetInfo != null) {
						widgetInfo.setmIsDelete(false);
						// 这里需要再重新load一下theme。
						mThemeBeanManager.reLoadThemeBean(data.getAppWidgetId(), 3);
					}
				}
			}
		}
	}

	/**
	 * Null is ignored. Otherwise the shared view is pointed at this record and then pushes its
	 * views.
	 */
	private void refreshWidget(DaysWeather41 data) {
		if (data != null) {
			mDaysWeather41View.setmData(data);
			mDaysWeather41View.updateAppWidgetView();
		}
	}

	@Override
	public void onLoadThemeBeanDone(int mAppWidgetId, ThemeBean themeBean) {
		Loger.d(mLogTag, "onLoadThemeBeanDone: " + mAppWidgetId + "-- "
				+ themeBean);
		DaysWeather41 data = mWidgetDatas.get(mAppWidgetId);
		// The theme is marked loaded even when themeBean is null or not a Days41ThemeBean. In that
		// case the earlier theme stays and the widget still redraws.
		if (data != null) {
			data.mIsLoadThemeDone = true;
			if (themeBean != null) {
				if (themeBean instanceof Days41ThemeBean) {
					data.setThemeBean(((Days41ThemeBean) themeBean));
				}
			}
			refreshWidget(data);
		}
	}

	@Override
	public void onLoadWeatherBeanDone(ArrayList<WeatherBean> weatherBeans) {
		// Every record receives the same weather list and done flag, then redraws.
		int size = mWidgetDatas.size();
		for (int i = 0; i < size; i++) {
			DaysWeather41 data = mWidgetDatas.valueAt(i);
			data.mIsLoadWeatherDone = true;
			data.setWeatherBeans(weatherBeans);
			refreshWidget(data);
		}
	}

	@Override
	public void onLoadSettingBeanDone(SettingBean settingBean) {
		int size = mWidgetDatas.size();
		for (int i = 0; i < size; i++) {
			DaysWeather41 data = mWidgetDatas.valueAt(i);
			data.mIsLoadSettingDone = true;
			data.setSettingBean(settingBean);
			refreshWidget(data);
		}
	}

	@Override
	public void onQueryWidgetInfoDone(int widgetId, WidgetInfoBean widgetInfo) {
		DaysWeather41 data = mWidgetDatas.get(widgetId);
		if (data != null) {
			data.mIsLoadWidgetInfoDone = true;
			data.setmWidgetInfoBean(widgetInfo);
			// The theme load starts only after widget info arrives, which fixes the per-widget
			// order: info, then theme, then redraw.
			mThemeBeanManager.startLoadThemeBean(widgetId, 3);
		}
	}

	@Override
	public void onPayStateChange(boolean isPay) {
		int size = mWidgetDatas.size();
		for (int i = 0; i < size; i++) {
			DaysWeather41 data = mWidgetDatas.valueAt(i);
			data.setmIsPay(isPay);
			refreshWidget(data);
		}
	}
}
