/*
 * Uploads basic statistics info at most once per eight-hour interval and schedules the next upload
 * with an alarm that restarts MagicService. startWork compares the current wall-clock time with
 * the last post time stored in the global shared preferences. startPost uploads, records the new
 * time, then sets the alarm. This worker never calls notifyWorkDone, and its isWorkDone always
 * returns false.
 */
package com.elrilia.magicwidget.service.workers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.service.MagicServiceConstants;
import com.elrilia.magicwidget.statistics.BaseInfoCollector;
import com.elrilia.magicwidget.util.SharedPreferencesManager;
import com.evrotia.core.util.Loger;

public class StatisticsPostWorker extends Worker {
	
	private static final String LOG_TAB = "StatisticsPostWorker";
	private AlarmManager mAlarmManager;
	/**
	 * Eight hours in milliseconds: 8 * 60 * 60 * 1000 = 28,800,000. This is small enough to
	 * compute as an int before it is widened to long.
	 */
	private static final long POST_INTERVAL_TIME = 8 * 60 * 60 * 1000;
	private Context mApplicationContext;
	
	public StatisticsPostWorker(Context context) {
		mApplicationContext = context.getApplicationContext();
		mAlarmManager = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
		StatisticsManager statisticsManager = StatisticsManager.getInstance(mApplicationContext);
        if (Loger.isD()) 
        {
            statisticsManager.setDebugMode();
        }
	}

	@Override
	public void startWork(Object... params) {
		// With no stored time, the default of 0 makes the difference equal to the full current
		// epoch time, so the first call always posts.
		if (System.currentTimeMillis() - getLastPostTime() > POST_INTERVAL_TIME) {
			startPost();
		}
	}

	@Override
	public void release() {

	}
	
	@Override
	public boolean isWorkDone() {
		return false;
	}

	private void nextScheduler() {
		Intent intent = new Intent(mApplicationContext, MagicService.class);
		intent.putExtra(MagicServiceConstants.MAGIC_SERVICE_REQUEST_KEY_CODE,
				MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_STATISTICS_POST);
		// The fixed request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
		// time, so setting the alarm again replaces the earlier one rather than adding a second.
		PendingIntent pi = PendingIntent.getService(mApplicationContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Elapsed realtime measures the interval independently of wall-clock changes, and the
		// wakeup type lets the alarm fire while the device sleeps.
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + POST_INTERVAL_TIME, pi);
	}
	
	public void startPost() {
		Loger.d(LOG_TAB, "startPost");
		StatisticsManager statisticsManager = StatisticsManager.getInstance(mApplicationContext);
        statisticsManager.upLoadBasicInfoStaticData(String.valueOf(27), BaseInfoCollector.getChannel(mApplicationContext), BaseInfoCollector.isPay(), false);
        savePostTime();
        nextScheduler();
    }

	private long getLastPostTime() {
		SharedPreferences prefernces = SharedPreferencesManager
				.getInstance(mApplicationContext).getGlobalSharedPreferences();
		long time = prefernces.getLong("key_base_info_post_time", 0);
		return time;
	}
	
	private void savePostTime() {
		SharedPreferencesManager spManager = SharedPreferencesManager.getInstance(mApplicationContext);
		SharedPreferences prefernces = spManager.getGlobalSharedPreferences();
		SharedPreferences.Editor editor = prefernces.edit();
		editor.putLong("key_base_info_post_time", System.currentTimeMillis());
		editor.commit();
	}
}
