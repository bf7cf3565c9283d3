package com.elrilia.magicwidget.table;

/**
 * One row per city in the user's list: the city (id, names, add type 1 manual / 2 location / 3
 * both, sort index, notification flag, time of the last refresh) and its current weather. The
 * weather columns carry the names of the weather server's city fields, so a server answer is
 * stored as it comes.
 */
public class WeatherNowTable {
	public static final String ID = "id";
	public static final String ADD_TYPE = "add_type";
	public static final String SORT_INDEX = "sort_index";
	public static final String NOTIFY = "notify";
	public static final String REFRESH_TIME = "refresh_time";

	/** Columns filled from the server's city object. */
	public static final String[] SERVER_COLUMNS = {"name", "state", "country", "tz", "ts", "type",
			"description", "temp", "high", "low", "feels", "humidity", "pop", "wind", "wind_dir",
			"wind_mph", "sunrise", "sunset", "barometer", "dewpoint", "visibility", "uv"};

	public static final String CREATE_TABLE_CITYNOW = "CREATE TABLE IF NOT EXISTS weather_now ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, add_type INTEGER, "
			+ "sort_index INTEGER, notify INTEGER DEFAULT 0, refresh_time INTEGER, "
			+ "name TEXT, state TEXT, country TEXT, tz INTEGER, ts INTEGER, type INTEGER, "
			+ "description TEXT, temp REAL, high REAL, low REAL, feels REAL, humidity INTEGER, "
			+ "pop INTEGER, wind TEXT, wind_dir INTEGER, wind_mph REAL, sunrise TEXT, sunset TEXT, "
			+ "barometer REAL, dewpoint REAL, visibility REAL, uv INTEGER)";
}
