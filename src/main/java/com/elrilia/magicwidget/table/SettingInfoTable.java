package com.elrilia.magicwidget.table;

/**
 * The app settings as key/value rows. Settings are only updated, never inserted, so the seed
 * holds every key SettingManager reads, with the SettingBean defaults.
 */
public class SettingInfoTable {
	public static final String TABLE_NAME = "setting_info";

	public static final String CREATE_TABLE_SETTING = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "key TEXT UNIQUE, "
			+ "value TEXT)";

	public static final String INSERT_DEFAULT_SETTING = "INSERT INTO " + TABLE_NAME
			+ " (key, value) VALUES "
			+ "('TEMPERATURE_UNIT', '0'), "
			+ "('WIND_UNIT', '0'), "
			+ "('NOTIFICATION_BAR_DISPALY', '0'), "
			+ "('DISPALY_CITY', ''), "
			+ "('TEXT_COLOR', '0'), "
			+ "('FOLLOW_MY_LOCATION', '0'), "
			+ "('UPDATE_WHEN_LAUNCHED', '0'), "
			+ "('AUTO_UPDATE', '0'), "
			+ "('UPDATE_FREQUENCY', '7200000'), "
			+ "('CLICK_CLOCK', ''), "
			+ "('CLICK_CALENDAR', '')";
}
