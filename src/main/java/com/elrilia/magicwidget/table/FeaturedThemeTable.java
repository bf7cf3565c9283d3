/*
 * Holds the name and the CREATE TABLE statement of the featured-theme table, one row per theme,
 * with its store ids, texts, counts and image URLs.
 */
package com.elrilia.magicwidget.table;

/**
 * The theme center's themes; the *_path columns hold the local copies of the images.
 */
public class FeaturedThemeTable {
	public static final String TABLE_NAME = "featured_theme_table";

	/**
	 * Only _id has a constraint, so the other columns accept nulls and duplicates; prices, sizes
	 * and times are stored as text.
	 */
	public static final String CREATE_TABLE_FEATURED_THEME = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "type_id INTEGER, "
			+ "mapid INTEGER, "
			+ "resid TEXT, "
			+ "featured_type INTEGER, "
			+ "name TEXT, "
			+ "widget_img TEXT, "
			+ "widget_img_path TEXT, "
			+ "icon_img TEXT, "
			+ "icon_img_path TEXT, "
			+ "version_num TEXT, "
			+ "designer TEXT, "
			+ "price TEXT, "
			+ "size TEXT, "
			+ "download_url TEXT, "
			+ "download_count INTEGER, "
			+ "update_time TEXT, "
			+ "refresh_img TEXT, "
			+ "refresh_img_path TEXT, "
			+ "temp_num_img TEXT, "
			+ "temp_num_img_path TEXT, "
			+ "time_num_img TEXT, "
			+ "time_num_img_path TEXT, "
			+ "detail_img TEXT, "
			+ "detail_img_path TEXT, "
			+ "use_back INTEGER, "
			+ "score INTEGER)";
}
