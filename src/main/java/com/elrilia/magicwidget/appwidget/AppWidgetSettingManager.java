package com.elrilia.magicwidget.appwidget;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

/**
 * The widget side's copy of the settings table: loads the key/value rows into a SettingBean, as
 * setting/handler/SettingManager does in the app, and loads them again whenever the app broadcasts
 * a setting change. Listeners get the new bean on the thread that created the manager.
 */
public class AppWidgetSettingManager {

	public static interface LoadSettingDataListener {
		void onLoadSettingBeanDone(SettingBean settingBean);
	}

	private static final String[] SETTING_ACTIONS = { "TEMPERATURE_UNIT", "WIND_UNIT",
			"NOTIFICATION_BAR_DISPLAY", "DISPLAY_CITY", "TEXT_COLOR", "FOLLOW_MY_LOCATION",
			"UPDATE_WHEN_LAUNCHED", "AUTO_UPDATE", "UPDATE_FREQUENCY", "CLICK_CLOCK", "CLICK_CALENDAR" };

	private static AppWidgetSettingManager sAppWidgetSettingManager = null;

	private Context mContext;
	private SettingBean mSettingBean = new SettingBean();
	public boolean mIsLoadSettingDone = false;
	private ArrayList<LoadSettingDataListener> mListeners = new ArrayList<LoadSettingDataListener>();
	private AsyncQueryHandler mQueryHandler;
	private BroadcastReceiver mSettingReceiver;

	private AppWidgetSettingManager(Context context) {
		mContext = context.getApplicationContext();
		// The app's table updates go through an AsyncQueryHandler too, which shares one worker
		// thread in the process, so a reload queued after a change reads the changed row.
		mQueryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				if (cursor != null && mQueryHandler != null) {
					onSettingLoaded(readSettingBean(cursor));
				} else if (cursor != null) {
					cursor.close();
				}
			}
		};
		mSettingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				startLoadSettingBean();
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String action : SETTING_ACTIONS) {
			filter.addAction("com.elrilia.magicwidget.ACTION_SETTING_" + action);
		}
		mContext.registerReceiver(mSettingReceiver, filter);
	}

	public static AppWidgetSettingManager getInstance(Context context) {
		if (sAppWidgetSettingManager == null) {
			sAppWidgetSettingManager = new AppWidgetSettingManager(context);
		}
		return sAppWidgetSettingManager;
	}

	public static void destroyInstance() {
		if (sAppWidgetSettingManager != null) {
			sAppWidgetSettingManager.destroy();
			sAppWidgetSettingManager = null;
		}
	}

	private void destroy() {
		mContext.unregisterReceiver(mSettingReceiver);
		mQueryHandler.cancelOperation(0);
		mQueryHandler = null;
		mListeners.clear();
	}

	public void startLoadSettingBean() {
		mQueryHandler.startQuery(0, null, MagicContentProvider.TABLE_CODE_SETTING_INFO_URI,
				new String[] { "key", "value" }, null, null, null);
	}

	/**
	 * Never null: before the first load it holds the SettingBean defaults.
	 */
	public SettingBean getSettingBean() {
		return mSettingBean;
	}

	public void addLoadSettingDataListener(LoadSettingDataListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeLoadSettingDataListener(LoadSettingDataListener listener) {
		mListeners.remove(listener);
	}

	private void onSettingLoaded(SettingBean settingBean) {
		Loger.d("AppWidgetSettingManager", "onSettingLoaded");
		mSettingBean = settingBean;
		mIsLoadSettingDone = true;
		// A copy, since a listener may remove itself while being told.
		for (LoadSettingDataListener listener : new ArrayList<LoadSettingDataListener>(mListeners)) {
			listener.onLoadSettingBeanDone(settingBean);
		}
	}

	/**
	 * The same keys as SettingManager reads; keys without a row keep the SettingBean defaults. The
	 * cursor is closed here.
	 */
	private static SettingBean readSettingBean(Cursor cursor) {
		SettingBean bean = new SettingBean();
		try {
			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				if ("TEMPERATURE_UNIT".equals(key)) {
					bean.mTempUnit = cursor.getInt(1);
				} else if ("WIND_UNIT".equals(key)) {
					bean.mWindUnit = cursor.getInt(1);
				} else if ("NOTIFICATION_BAR_DISPALY".equals(key)) {
					bean.mNotificationBarDisplay = cursor.getInt(1);
				} else if ("DISPALY_CITY".equals(key)) {
					bean.mDisplayCity = cursor.getString(1);
				} else if ("TEXT_COLOR".equals(key)) {
					bean.mTextColor = cursor.getInt(1);
				} else if ("FOLLOW_MY_LOCATION".equals(key)) {
					bean.mFollowMyLocation = cursor.getInt(1);
				} else if ("UPDATE_WHEN_LAUNCHED".equals(key)) {
					bean.mUpdateWhenLaunch = cursor.getInt(1);
				} else if ("AUTO_UPDATE".equals(key)) {
					bean.mAutoUpdate = cursor.getInt(1);
				} else if ("UPDATE_FREQUENCY".equals(key)) {
					bean.mAutoUpdateFreq = cursor.getInt(1);
				} else if ("CLICK_CLOCK".equals(key)) {
					bean.mClickClock = cursor.getString(1);
				} else if ("CLICK_CALENDAR".equals(key)) {
					bean.mClickCalendar = cursor.getString(1);
				}
			}
		} finally {
			cursor.close();
		}
		return bean;
	}
}
