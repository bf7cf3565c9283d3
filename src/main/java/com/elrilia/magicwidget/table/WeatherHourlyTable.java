package com.elrilia.magicwidget.table;

/**
 * Hourly forecast of each city: start of the hour (ms), weather type, °F, chance of rain %.
 */
public class WeatherHourlyTable {
	public static final String[] SERVER_COLUMNS = {"time", "type", "temp", "pop"};

	public static final String CREATE_TABLE_HOURLY = "CREATE TABLE IF NOT EXISTS weather_hourly ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT, time INTEGER, type INTEGER, "
			+ "temp REAL, pop INTEGER)";
}
