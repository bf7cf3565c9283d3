package com.elrilia.magicwidget.table;

/**
 * Weather alerts of each city: alert id, expiry "yyyy/MM/dd HH:mm Z" and text.
 */
public class WeatherExtremeTable {
	public static final String[] SERVER_COLUMNS = {"id", "exp", "text"};

	public static final String CREATE_TABLE_EXTREME = "CREATE TABLE IF NOT EXISTS weather_extreme ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT, id INTEGER, exp TEXT, text TEXT)";
}
