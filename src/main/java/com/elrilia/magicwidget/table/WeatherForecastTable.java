package com.elrilia.magicwidget.table;

/**
 * Forecast days of each city: date (month 1-based), weather type, high and low in °F.
 */
public class WeatherForecastTable {
	public static final String[] SERVER_COLUMNS = {"y", "m", "d", "type", "high", "low"};

	public static final String CREATE_TABLE_FORECAST = "CREATE TABLE IF NOT EXISTS weather_forecast ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT, y INTEGER, m INTEGER, d INTEGER, "
			+ "type INTEGER, high REAL, low REAL)";
}
