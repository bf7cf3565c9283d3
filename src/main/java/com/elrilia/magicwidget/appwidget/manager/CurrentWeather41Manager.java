/*
 * Keeps one state record per current-weather widget id it is asked to update, and redraws that
 * widget whenever any of its inputs change. An update request creates the record and starts a
 * widget-info query. The query callback starts a theme load, and the theme callback draws the
 * widget through one shared view. Weather and setting results from shared singletons are pushed
 * into every record. Broadcasts caught by the inner receiver drive clock redraws, city switching,
 * logical delete and restore. destroy undoes the receiver and listener registrations made in the
 * constructor.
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
import com.elrilia.magicwidget.appwidget.data.CurrentWeather41;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather41Provider;
import com.elrilia.magicwidget.appwidget.view.CurrentWeather41View;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

/**
 * 当前天气的管理器
 * 
 */
public class CurrentWeather41Manager extends WidgetManager implements
		ThemeBeanLoader.OnThemeBeanManagerListener,
		AppWidgetWeatherManger.LoadWeatherDataListener,
		AppWidgetSettingManager.LoadSettingDataListener,
		AppWidgetInfoQueryer.OnQueryListener {

	private final String mLogTag = "CurrentWeather41Manager";

	private ThemeBeanLoader mThemeBeanManager;
	/**
	 * Starts true so clock broadcasts redraw before any screen broadcast arrives; while false,
	 * tick and time-change broadcasts skip redraws, and screen-on redraws every record to catch
	 * up.
	 */
	private boolean mIsScreenOn = true;
	private CurrentWeather41View mCurrentWeather41View;
	/**
	 * Keyed by appWidgetId. Entries are added only by createWidget and removed only when an
	 * APPWIDGET_DELETED service request arrives.
	 */
	private SparseArray<CurrentWeather41> mWidgetDatas;
	private AppWidgetWeatherManger mAppWidgetWeatherManger;
	private AppWidgetSettingManager mAppWidgetSettingManager;
	private AppWidgetInfoQueryer mAppWidgetInfoQueryer;
	private ActionReceiver mActionReceiver;

	/**
	 * Registers this object with the shared weather and setting singletons and registers a
	 * broadcast receiver, so it should be built only once, through getInstance.
	 */
	private CurrentWeather41Manager(Context context) {
		super(context);
		mThemeBeanManager = new ThemeBeanLoader(mContext);
		mThemeBeanManager.setOnThemeBeanManagerListener(this);
		mCurrentWeather41View = new CurrentWeather41View(mContext);
		mWidgetDatas = new SparseArray<CurrentWeather41>();
		mAppWidgetWeatherManger = AppWidgetWeatherManger
				.getInstance(mContext);
		mAppWidgetWeatherManger.addLoadWeatherDataListener(this);
		mAppWidgetSettingManager = AppWidgetSettingManager
				.getInstance(mContext);
		mAppWidgetSettingManager.addLoadSettingDataListener(this);
		mAppWidgetInfoQueryer = new AppWidgetInfoQueryer(mContext);
		mAppWidgetInfoQueryer.setOnQueryListener(this);
		initActionReceiver();
	}

	/********************* 常用方法 start **************************/
	private static CurrentWeather41Manager sCurrentWeather41Manager = null;

	/**
	 * Lazy singleton with no synchronization; the context passed on the first call is the one
	 * kept.
	 */
	public static CurrentWeather41Manager getInstance(Context context) {
		if (sCurrentWeather41Manager == null) {
			sCurrentWeather41Manager = new CurrentWeather41Manager(context);
		}
		return sCurrentWeather41Manager;
	}

	/**
	 * Clearing the reference after destroy makes the next getInstance build a fresh manager with
	 * fresh registrations.
	 */
	public static void destroyInstance() {
		if (sCurrentWeather41Manager != null) {
			sCurrentWeather41Manager.destroy();
			sCurrentWeather41Manager = null;
		}
	}

	/**
	 * Nulls the weather and setting managers, so this object must not be used afterwards;
	 * createWidget would throw a NullPointerException.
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
	 * 创建一个对应appWidgetId的widget数据
	 * @param appWidgetId
	 */
	private CurrentWeather41 createWidget(int appWidgetId) {
		// Seeds the record with the shared managers' current weather, settings and done flags. A
		// widget added after those loads finished therefore has data without waiting for another
		// callback.
		CurrentWeather41 currentWeather41 = new CurrentWeather41();
		currentWeather41.setAppWidgetId(appWidgetId);
		currentWeather41.setWeatherBeans(mAppWidgetWeatherManger
				.getSortedWeatherBeans());
		currentWeather41.mIsLoadWeatherDone = mAppWidgetWeatherManger.mIsLoadWeatherDone;
		currentWeather41.setSettingBean(mAppWidgetSettingManager
				.getSettingBean());
		currentWeather41.mIsLoadSettingDone = mAppWidgetSettingManager.mIsLoadSettingDone;
		currentWeather41.setmIsPay(mPiracyChecker.isPay());
		// Called only after get returned null, so an id is never stored twice.
		mWidgetDatas.append(appWidgetId, currentWeather41);
		return currentWeather41;
	}

	/**
	 * The action comes from a string extra rather than from the intent's own action.
	 */
	public void dealServiceIntent(Intent intent) {
		if (intent != null) {
			String action = intent
					.getStringExtra("appwidget_service_request_key_action");
			if (!TextUtils.isEmpty(action)) {
				Loger.d(mLogTag, "dealServiceIntent->action: " + action);
				if ("com.elrilia.magicwidget.action.APPWIDGET_ENABLED".equals(action)
						|| "com.elrilia.magicwidget.action.APPWIDGET_DISABLED".equals(action)) {
					// 启用或禁用时无需处理
				} else if ("com.elrilia.magicwidget.action.APPWIDGET_DELETED"
						.equals(action)) {
					// 桌面widget数据删除
					int[] appWidgetIds = intent
							.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
					// Each deleted id is passed to AppWidgetUtil, and its record is dropped so
					// later broadcasts no longer redraw it.
					for (int appWidgetId : appWidgetIds) {
						AppWidgetUtil.requestDeleteWidget(mContext,
								appWidgetId);
						mWidgetDatas.remove(appWidgetId);
					}
				} else if ("com.elrilia.magicwidget.action.APPWIDGET_UPDATE"
						.equals(action)) {
					// widget的更新
					int[] appWidgetIds = intent
							.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
					updateWidgets(appWidgetIds);
				}
			}
		}
	}
	
	/**
	 * 更新widget控件
	 * @param appWidgetIds
	 */
	public void updateWidgets(int[] appWidgetIds) {
		// widget的更新
		for (int appWidgetId : appWidgetIds) {
			// Every update re-queries the widget info, even for an existing record. This restarts
			// the query, theme and draw chain, which ends in onLoadThemeBeanDone.
			CurrentWeather41 currentWeather41 = mWidgetDatas.get(appWidgetId);
			if (currentWeather41 == null) {
				currentWeather41 = createWidget(appWidgetId);
			}
			mAppWidgetInfoQueryer.startQueryWidgetInfo(currentWeather41
					.getAppWidgetId());
		}
	}

	/**
	 * 检测是否需要开启manager
	 */
	public static boolean checkStartManager(Context context) {
		boolean isStartManager = false;
		int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(
						new ComponentName(context,
								CurrentWeather41Provider.class));
		// The singleton is built only when at least one widget of this provider is placed; with
		// zero ids this returns false and creates nothing.
		if (appWidgetIds.length > 0) {// 检查桌面是否有该类widget,没有就没必要初始化了
			isStartManager = true;
			CurrentWeather41Manager manager = getInstance(context);
			manager.updateWidgets(appWidgetIds);
		}
		return isStartManager;
	}

	/***** 监听系统相关的广播 ******/
	class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs the shared dispatch so receiver broadcasts and direct calls take the same path.
			dealBroadcasIntent(intent);
		}
	}

	/**
	 * 初始化监听系统相关的广播
	 */
	private void initActionReceiver() {
		mActionReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK is sent every minute and reaches only receivers registered in code,
		// which is why this filter is registered on the context.
		filter.addAction(Intent.ACTION_TIME_TICK); // 时间的流逝
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON); // 开屏
		filter.addAction(Intent.ACTION_SCREEN_OFF); // 关屏
		filter.addAction("com.elrilia.magicwidget.action.ACTION_CURRENT_WEATHER_41_NEXT_CITY");// 点击小部件更换城市
		filter.addAction("com.elrilia.magicwidget.ACTION_UPDATE_DATA"); // 更新天气数据
		filter.addAction("com.elrilia.magicwidget.ACTION_REFRESH_STARTED"); // 手动刷新
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE"); // 个性化设置中主题的变化
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE"); // widget逻辑删除
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE"); // widget恢复
		mContext.registerReceiver(mActionReceiver, filter);
	}

	public void dealBroadcasIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (Intent.ACTION_TIME_TICK.equals(action)
						|| Intent.ACTION_TIME_CHANGED.equals(action)
						|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
					// Time changes only redraw while the screen is on, which saves work when
					// nobody can see the widget.
					if (mIsScreenOn) {
						// 时间的流逝
						int size = mWidgetDatas.size();
						for (int i = 0; i < size; i++) {
							CurrentWeather41 currentWeather41 = mWidgetDatas.valueAt(i);
							refreshWidget(currentWeather41);
						}
					}
				} else if ("com.elrilia.magicwidget.action.ACTION_CURRENT_WEATHER_41_NEXT_CITY"
						.equals(action)) {
					// 点击部件 切换城市
					int appWidgetId = intent.getIntExtra(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							0);
					// The id defaults to 0; an id with no record is ignored. Otherwise the record
					// moves to the next city, is redrawn, and the new bound city is stored through
					// updateWidgetBindCity.
					CurrentWeather41 currentWeather41 = mWidgetDatas.get(appWidgetId);
					if (currentWeather41 != null) {
						currentWeather41.nextCity();
						refreshWidget(currentWeather41);
						updateWidgetBindCity(currentWeather41.getmWidgetInfoBean());
					}
				} else if ("com.elrilia.magicwidget.ACTION_UPDATE_DATA".equals(action)) {
					// 更新天气数据
					int size = mWidgetDatas.size();
					for (int i = 0; i < size; i++) {
						CurrentWeather41 currentWeather41 = mWidgetDatas.valueAt(i);
						// Clearing the refreshing flag here and setting it on
						// ACTION_REFRESH_STARTED lets the view show the refreshing state between
						// the two broadcasts.
						currentWeather41.mIsRefreshing = false;
						refreshWidget(currentWeather41);
					}
				} else if ("com.elrilia.magicwidget.ACTION_REFRESH_STARTED".equals(action)) {
					// 手动刷新，刷新时间更新ui
					int size = mWidgetDatas.size();
					for (int i = 0; i < size; i++) {
						CurrentWeather41 currentWeather41 = mWidgetDatas.valueAt(i);
						currentWeather41.mIsRefreshing = true;
						refreshWidget(currentWeather41);
					}
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE"
						.equals(action)) {
					// 主题切换调用该广播
					int appWidgetId = intent.getIntExtra(
							"extra_appwidget_id",
							0);
					// The theme is only reloaded here. The redraw happens when onLoadThemeBeanDone
					// delivers the result, using the same theme code 2 as onQueryWidgetInfoDone.
					CurrentWeather41 currentWeather41 = mWidgetDatas.get(appWidgetId);
					if (currentWeather41 != null) {
						mThemeBeanManager.reLoadThemeBean(
								currentWeather41.getAppWidgetId(),
								2);
					}
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					// 开屏，控制时间、天气数据或主题的刷新
					mIsScreenOn = true;
					// Redraws every record at once because clock updates were skipped while the
					// screen was off.
					int size = mWidgetDatas.size();
					for (int i = 0; i < size; i++) {
						CurrentWeather41 currentWeather41 = mWidgetDatas.valueAt(i);
						refreshWidget(currentWeather41);
					}
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					// 关屏，控制时间、天气数据或主题的刷新
					mIsScreenOn = false;
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE"
						.equals(action)) {
					// 逻辑删除
					int appWidgetId = intent.getIntExtra(
							"extra_appwidget_id",
							0);
					// Acts only when the widget info has already been queried; a record still
					// waiting for its query is left unchanged.
					CurrentWeather41 currentWeather41 = mWidgetDatas.get(appWidgetId);
					if (currentWeather41 != null) {
						WidgetInfoBean widgetInfoBean = currentWeather41
								.getmWidgetInfoBean();
						if (widgetInfoBean != null) {
							widgetInfoBean.setmIsDelete(true);
							refreshWidget(currentWeather41);
						}
					}
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE".equals(action)) {
					// 恢复逻辑删除数据
					int appWidgetId = intent.getIntExtra(
							"extra_appwidget_id",
							0);
					CurrentWeather41 currentWeather41 = mWidgetDatas.get(appWidgetId);
					if (currentWeather41 != null) {
						WidgetInfoBean widgetInfoBean = currentWeather41
								.getmWidgetInfoBean();
						if (widgetInfoBean != null) {
							// Restore clears the flag and reloads the theme instead of redrawing
							// directly, so the widget is drawn again with its current theme when
							// onLoadThemeBeanDone runs.
							widgetInfoBean.setmIsDelete(false);
							mThemeBeanManager
									.reLoadThemeBean(
											currentWeather41.getAppWidgetId(),
											2);
						}
					}
				}
			}
		}
	} 

	/**
	 * One view object serves every widget, so setmData and updateAppWidgetView must run together
	 * in this order for each record.
	 */
	private void refreshWidget(CurrentWeather41 data) {
		if (data != null) {
			mCurrentWeather41View.setmData(data);
			mCurrentWeather41View.updateAppWidgetView();
		}
	}

	@Override
	public void onLoadThemeBeanDone(int appWidgetId, ThemeBean themeBean) {
		Loger.d(mLogTag, "onLoadThemeBeanDone: " + appWidgetId + "-- " + themeBean);
		// The theme-done flag is set even when themeBean is null or of another type; in that case
		// the record keeps its previous theme and is still drawn.
		CurrentWeather41 currentWeather41 = mWidgetDatas.get(appWidgetId);
		if (currentWeather41 != null) {
			currentWeather41.mIsLoadThemeDone = true;
			if (themeBean != null && themeBean instanceof Current41ThemeBean) {
				currentWeather41.setThemeBean((Current41ThemeBean)themeBean);
			}
			refreshWidget(currentWeather41);
		}
	}

	@Override
	public void onLoadWeatherBeanDone(ArrayList<WeatherBean> weatherBeans) {
		// Weather is shared by all widgets, so one result updates and redraws every record.
		int size = mWidgetDatas.size();
		for (int i = 0; i < size; i++) {
			CurrentWeather41 currentWeather41 = mWidgetDatas.valueAt(i);
			currentWeather41.mIsLoadWeatherDone = true;
			currentWeather41.setWeatherBeans(weatherBeans);
			refreshWidget(currentWeather41);
		}
	}

	@Override
	public void onLoadSettingBeanDone(SettingBean settingBean) {
		// Settings are global, so each record gets the same SettingBean and is redrawn.
		int size = mWidgetDatas.size();
		for (int i = 0; i < size; i++) {
			CurrentWeather41 currentWeather41 = mWidgetDatas.valueAt(i);
			currentWeather41.mIsLoadSettingDone = true;
			currentWeather41.setSettingBean(settingBean);
			refreshWidget(currentWeather41);
		}
	}

	@Override
	public void onQueryWidgetInfoDone(int appWidgetId, WidgetInfoBean widgetInfoBean) {
		// Results for ids removed in the meantime are dropped; otherwise the info is stored and
		// the theme load starts, the next step in the chain.
		CurrentWeather41 currentWeather41 = mWidgetDatas.get(appWidgetId);
		if (currentWeather41 != null) {
			currentWeather41.mIsLoadWidgetInfoDone = true;
			currentWeather41.setmWidgetInfoBean(widgetInfoBean);
			mThemeBeanManager.startLoadThemeBean(appWidgetId,
					2);
		}
	}

	@Override
	public void onPayStateChange(boolean isPay) {
		int size = mWidgetDatas.size();
		for (int i = 0; i < size; i++) {
			CurrentWeather41 currentWeather41 = mWidgetDatas.valueAt(i);
			currentWeather41.setmIsPay(isPay);
			refreshWidget(currentWeather41);
		}
	}
	
}
