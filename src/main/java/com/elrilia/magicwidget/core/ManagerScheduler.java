/*
 * Process-wide coordinator that creates four data managers and starts their loads in two chains.
 * Weather leads to settings, and widget info leads to theme. It waits until all four have reported
 * completion, then may start the notification service and always sends a data-ready broadcast.
 * initSingleton must run before getSingleton. Each completion callback unregisters this scheduler
 * from that manager, marks its ID in mManagerStatus and, where there is one, starts the next load
 * in its chain.
 */
package com.elrilia.magicwidget.core;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;

import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.core.util.Loger;

/**
 * 
 * <br>类描述:数据管理中心
 * <br>功能详细描述:
 * 
 */
public class ManagerScheduler implements IProcessListener {

	/**
	 * Created lazily, under the class lock, by initSingleton only.
	 */
	private static ManagerScheduler sManagerScheduler;

	/**
	 * onProcessFinish switches on getManagerId, so these values must equal the IDs the managers
	 * report; they also key mManagerStatus.
	 */
	public static final int ID_WEATHER_MANAGER = 1;
	public static final int ID_SETTING_MANAGER = 2;
	public static final int ID_WIDGET_INFO_MANAGER = 3;
	public static final int ID_WIDGET_THEME_MANAGER = 4;

	private static final String TAG = "ManagerScheduler";

	private Context mContext;

	private WeatherManger mWeatherManger;
	private SettingManager mSettingManager;
	private WidgetInfoManager mWidgetInfoManager;
	private WidgetThemeManager mWidgetThemeManager;

	/**
	 * Maps manager ID to finished. All four keys are put as false before any load starts, so a
	 * partly filled map is never taken as all ready.
	 */
	private SparseBooleanArray mManagerStatus = new SparseBooleanArray();

	private ManagerScheduler(Context context) {
		// The long-lived singleton keeps the application context rather than the caller's.
		mContext = context.getApplicationContext();
		initManagers();
	}

	/**
	 * 初始化数据管理者
	 * 
	 * @param context
	 * @return 管理者
	 */
	public static synchronized ManagerScheduler initSingleton(Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if (sManagerScheduler == null) {
			sManagerScheduler = new ManagerScheduler(context);
		}
		return sManagerScheduler;
	}

	/**
	 * 取得唯一的Manager管理者
	 * 
	 * @return 取得唯一的Manager管理者
	 */
	public static ManagerScheduler getSingleton() {
		if (sManagerScheduler == null) {
			throw new IllegalStateException(
					"sManagerScheduler had not yet init, make sure call initSingleton() to init it");
		}
		return sManagerScheduler;
	}

	/**
	 * 初始化数据管理者：天气/设置/Widget/主题 数据管理者
	 */
	private void initManagers() {
		// Each manager gets this listener before any load starts, so a load that finishes at once
		// still reaches onProcessFinish.
		mWeatherManger = WeatherManger.initSingleton(mContext);
		mWeatherManger.registerIProcessListener(this);
		mManagerStatus.put(ID_WEATHER_MANAGER, false);

		mSettingManager = SettingManager.initSingleton(mContext);
		mSettingManager.registerIProcessListener(this);
		mManagerStatus.put(ID_SETTING_MANAGER, false);

		mWidgetInfoManager = WidgetInfoManager.initSingleton(mContext);
		mWidgetInfoManager.registerIProcessListener(this);
		mManagerStatus.put(ID_WIDGET_INFO_MANAGER, false);

		mWidgetThemeManager = WidgetThemeManager.initSingleton(mContext);
		mWidgetThemeManager.registerIProcessListener(this);
		mManagerStatus.put(ID_WIDGET_THEME_MANAGER, false);

		// Loading starts once every manager exists, as a load may finish at once.
		mWeatherManger.loadData();
		// Settings and theme are not loaded here; onProcessFinish starts them after weather and
		// widget info finish.
		mWidgetInfoManager.loadData();
	}

	/**
	 * 判断是否所有的Manager管理者都已经被初始化;
	 * 
	 * @return 返回是否所有管理者都已经被初始化
	 */
	public boolean isAllManagerReady() {
		int size = mManagerStatus.size();
		// An empty map counts as not ready.
		if (size == 0) {
			return false;
		}

		for (int i = 0; i < size; i++) {
			if (mManagerStatus.valueAt(i) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 发送广播
	 */
	private void sendDataReadyBroadcast() {
		Loger.d(TAG, "全部数据加载完毕，发DATA_READY的广播。");
		Intent intent = new Intent("com.elrilia.magicwidget.ACTION_DATA_READY");
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onProcessProgress(DataManager manager, int whichSection) {}

	@Override
	public void onProcessFinish(DataManager manager) {
		// An unknown ID changes no flag but still runs the readiness check below.
		switch (manager.getManagerId()) {
			case ID_WEATHER_MANAGER :
				// Unregistering inside the callback is allowed because DataManager notifies over a
				// copy of its listener list.
				mWeatherManger.unRegisterIProcessListener(this);
				mManagerStatus.put(ID_WEATHER_MANAGER, true);
				// Example: weather finishes, its flag becomes true and the settings load starts;
				// the readiness check below still fails until settings, widget info and theme are
				// all true.
				mSettingManager.loadData();
				break;

			case ID_SETTING_MANAGER :
				mSettingManager.unRegisterIProcessListener(this);
				mManagerStatus.put(ID_SETTING_MANAGER, true);
				break;

			case ID_WIDGET_INFO_MANAGER :
				mWidgetInfoManager.unRegisterIProcessListener(this);
				mManagerStatus.put(ID_WIDGET_INFO_MANAGER, true);
				mWidgetThemeManager.loadData();
				break;

			case ID_WIDGET_THEME_MANAGER :
				mWidgetThemeManager.unRegisterIProcessListener(this);
				mManagerStatus.put(ID_WIDGET_THEME_MANAGER, true);
				break;
		}

		if (isAllManagerReady()) {

			// By this point the settings manager has finished, so its bean is loaded. A value of 1
			// starts MagicService with request code 6 and passes the value on.
			int switchValue = mSettingManager.getSettingBean().mNotificationBarDisplay;
			if (switchValue == 1) {
				Intent intent = new Intent(mContext.getApplicationContext(), MagicService.class);
				intent.putExtra("magic_service_request_key_code", 6);
				intent.putExtra("notification_change", switchValue);
				mContext.startService(intent);
			}
			// Sent whether or not the service was started.
			sendDataReadyBroadcast();
		}
	}

}
