package com.elrilia.magicwidget.table;

/**
 * The placed widgets: one row per app widget id, in _id order.
 */
public class WidgetInfoTable {
	public static final String TABLE_NAME = "widget_info_table";

	public static final String CREATE_WIDGET_INFO_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "widget_id INTEGER, "
			+ "widget_name TEXT, "
			+ "theme_id TEXT, "
			+ "widget_type INTEGER, "
			+ "current_city_id TEXT, "
			+ "is_delete INTEGER DEFAULT 0)";
}
