/*
 * Builds one instance per service run. The constructor reads both settings, registers the receiver
 * and schedules the alarm. Update requests queue in mTasks and run strictly one at a time:
 * startNextTask starts a WeatherHandler only when none is running, and that handler's finish
 * callback clears the flag and starts the next task. onDestroy removes the receiver and the alarm
 * and drops the instance, so the next getInstance reads the settings again.
 */
package com.elrilia.magicwidget.weather.handler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.util.BroadcastConstants;
import com.elrilia.magicwidget.weather.model.RequestBean;
import com.elrilia.magicwidget.weather.model.WeatherTaskInfoBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;
import com.elrilia.magicwidget.weather.util.WeatherUpdateConstants;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs MagicService's weather update requests one after the other (WeatherHandler), and the
 * automatic update: while the AUTO_UPDATE setting is on, an alarm every UPDATE_FREQUENCY ms
 * (ACTION_AUTO_UPDATE) updates all cities. The settings are read from the settings table, then
 * followed through their setting broadcasts.
 */
public class ScheduleUpdateManager {
	private static ScheduleUpdateManager sInstance;

	private Context mContext;
	private LinkedList<WeatherTaskInfoBean> mTasks = new LinkedList<WeatherTaskInfoBean>();
	/**
	 * True from a task's start until its finish callback; this is what keeps tasks from
	 * overlapping.
	 */
	private boolean mIsUpdating = false;
	/**
	 * 0 off, 1 on; only 1 schedules the alarm.
	 */
	private int mAutoUpdate = 0;
	/**
	 * Taken from a new SettingBean's default and kept when the table has no frequency row.
	 */
	private int mUpdateFrequency = new SettingBean().mAutoUpdateFreq;
	private PendingIntent mAutoUpdateIntent;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The alarm itself refreshes every city in list order; the repeating alarm stays as it
			// is.
			if (BroadcastConstants.ACTION_AUTO_UPDATE.equals(action)) {
				CommonUtils.refreshWeather(mContext, WeatherManger.getSingleton().getSortedWeatherBeans(),
						WeatherUpdateConstants.UPDATE_AUTOMATICALLY);
				return;
			}
			if (BroadcastConstants.ACTION_SETTING_AUTO_UPDATE.equals(action)) {
				mAutoUpdate = intent.getIntExtra(BroadcastConstants.EXTRA_SETTING_VALUE, 0);
			} else {
				// Any other action is the frequency broadcast. Without the extra, the current
				// frequency stays, while a missing auto-update extra turns the update off (0).
				mUpdateFrequency = intent.getIntExtra(BroadcastConstants.EXTRA_SETTING_VALUE, mUpdateFrequency);
			}
			scheduleAutoUpdate();
		}
	};

	private ScheduleUpdateManager(Context context) {
		mContext = context;
		// The selection keeps the rows to the two keys, so any row that is not the auto-update key
		// is the frequency.
		Cursor cursor = mContext.getContentResolver().query(MagicContentProvider.TABLE_CODE_SETTING_INFO_URI,
				new String[] {"key", "value"}, "key=? or key=?",
				new String[] {SettingConstants.AUTO_UPDATE_SETTING, SettingConstants.UPDATE_FREQUENCY_SETTING}, null);
		while (cursor != null && cursor.moveToNext()) {
			if (SettingConstants.AUTO_UPDATE_SETTING.equals(cursor.getString(0))) {
				mAutoUpdate = cursor.getInt(1);
			} else {
				mUpdateFrequency = cursor.getInt(1);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// The same intent is built each time, so cancel in scheduleAutoUpdate and onDestroy finds
		// the alarm set earlier.
		mAutoUpdateIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(BroadcastConstants.ACTION_AUTO_UPDATE), 0);
		IntentFilter filter = new IntentFilter(BroadcastConstants.ACTION_AUTO_UPDATE);
		filter.addAction(BroadcastConstants.ACTION_SETTING_AUTO_UPDATE);
		filter.addAction(BroadcastConstants.ACTION_SETTING_UPDATE_FREQUENCY);
		mContext.registerReceiver(mReceiver, filter);
		scheduleAutoUpdate();
	}

	public static synchronized ScheduleUpdateManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ScheduleUpdateManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private void scheduleAutoUpdate() {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first makes each call replace the old schedule. With a frequency of 3600000
		// ms, the first alarm comes an hour from now and then every hour. RTC alarms do not wake a
		// sleeping device.
		alarmManager.cancel(mAutoUpdateIntent);
		if (mAutoUpdate == 1 && mUpdateFrequency > 0) {
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + mUpdateFrequency,
					mUpdateFrequency, mAutoUpdateIntent);
		}
	}

	/**
	 * reqCode 2 one city, 3 several; updateWay as in WeatherUpdateConstants.
	 */
	public void startUpdateWeather(ArrayList<RequestBean> requestBeans, int reqCode, int updateWay) {
		mTasks.add(new WeatherTaskInfoBean(requestBeans, reqCode, updateWay));
		startNextTask();
	}

	private void startNextTask() {
		// Returns while a task runs; the finish callback calls back here, so queued tasks drain in
		// order.
		if (mIsUpdating || mTasks.isEmpty()) {
			return;
		}
		mIsUpdating = true;
		new WeatherHandler(mContext, mTasks.poll(), new Runnable() {
			@Override
			public void run() {
				mIsUpdating = false;
				startNextTask();
			}
		}).execute();
	}

	/** Stops the automatic update with the service; the service's next start sets it again. */
	public void onDestroy() {
		mContext.unregisterReceiver(mReceiver);
		((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(mAutoUpdateIntent);
		mTasks.clear();
		// Dropping the instance lets the next getInstance read the settings and register again.
		sInstance = null;
	}
}
