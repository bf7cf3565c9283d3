package com.elrilia.magicwidget.table;

/**
 * The theme store's tabs, as the theme center lists them.
 */
public class FeaturedThemeTabTable {
	public static final String TABLE_NAME = "featured_theme_tab_table";

	public static final String CREATE_TABLE_FEATURED_THEME_TAB = "CREATE TABLE " + TABLE_NAME
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "type_name TEXT, "
			+ "type_id INTEGER, "
			+ "sequence INTEGER, "
			+ "mark TEXT)";
}
