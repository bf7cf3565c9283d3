package com.elrilia.magicwidget.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives the app-wide SharedPreferences file. The platform caches the file, so no instance is kept.
 */
public class SharedPreferencesManager {

	private static final String GLOBAL_PREFERENCES = "magic_widget_global";

	private Context mContext;

	private SharedPreferencesManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static SharedPreferencesManager getInstance(Context context) {
		return new SharedPreferencesManager(context);
	}

	public SharedPreferences getGlobalSharedPreferences() {
		return mContext.getSharedPreferences(GLOBAL_PREFERENCES, Context.MODE_PRIVATE);
	}
}
