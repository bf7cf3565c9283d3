package com.elrilia.magicwidget.weather.handler;

import android.content.Context;
import android.content.Intent;

import com.elrilia.magicwidget.util.Machine;
import com.elrilia.magicwidget.util.SharedPreferencesManager;
import com.elrilia.magicwidget.weather.http.HttpManager;

/**
 * Syncs the featured themes with the theme center through HttpManager, for MagicService. When no
 * sync runs, the store is told that nothing is new (ACTION_NOT_NEW_THEME), so it stops waiting.
 */
public class FeaturedThemeHandler {

	private static final long AUTO_CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

	private Context mContext;
	private HttpManager mHttpManager;

	public FeaturedThemeHandler(Context context) {
		mContext = context;
		mHttpManager = new HttpManager(context);
	}

	/**
	 * Syncs now, unless there is no network.
	 */
	public void checkNewTheme() {
		if (Machine.isNetworkOK(mContext)) {
			mHttpManager.startGetThemeData();
		} else {
			mContext.sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_NOT_NEW_THEME"));
		}
	}

	/**
	 * Syncs at most once a day: HttpManager stamps the time of each complete sync.
	 */
	public void checkNewThemeAuto() {
		long synchroTime = SharedPreferencesManager.getInstance(mContext).getGlobalSharedPreferences()
				.getLong("key_synchro_featured_theme_data_time", 0);
		if (Math.abs(System.currentTimeMillis() - synchroTime) > AUTO_CHECK_INTERVAL) {
			checkNewTheme();
		} else {
			mContext.sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_NOT_NEW_THEME"));
		}
	}

	public void onDestory() {
		mHttpManager.onDestroy();
	}
}
