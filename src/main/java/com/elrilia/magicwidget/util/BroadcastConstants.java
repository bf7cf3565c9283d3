/*
 * Collects the Intent action strings, extra keys and int codes that the widget's components use to
 * signal each other through broadcasts. They cover weather refresh and status, settings changes,
 * city changes, licence state, theme download, apply and delete, and widget add, restore and
 * removal. The class holds only static final constants and no logic. Receivers match on the string
 * values, not the field names, so changing a value here has to be matched wherever that action is
 * registered or that extra is read.
 */
package com.elrilia.magicwidget.util;

public class BroadcastConstants {

	/**
	 * Intent filters see only the string value, which here ends in ACTION_UPDATE_DATA.
	 */
	public static final String ACTION_UPDATE_WEATHER_INFO = "com.elrilia.magicwidget.ACTION_UPDATE_DATA"; 
	public static final String EXTRA_UPDATE_WEATHER_DATA = "update_weather_data";
	
	//application wide
	public static final String ACTION_REFRESH_STARTED = "com.elrilia.magicwidget.ACTION_REFRESH_STARTED";
	public static final String ACTION_DATABASE_OPERATION_FAILURE = "com.elrilia.magicwidget.ACTION_DATABASE_OPERATION_FAILURE";
	
	//weather update signal
	public static final String ACTION_WEATHER_UPDATE_TIME = "com.elrilia.magicwidget.ACTION_WEATHER_UPDATE_TIME";
	/**
	 * These extra keys are bare lowercase names, while the city extras further down carry the full
	 * package prefix; readers must use exactly the spelling given here.
	 */
	public static final String EXTRA_WEATHER_UPDATE_STATUS = "weather_update_status";
	public static final String EXTRA_WEATHER_UPDATE_ERRORCODE = "weather_update_errorcode";
	public static final String EXTRA_WEATHER_UPDATE_WAY = "weather_update_way";
	public static final String EXTRA_WEATHER_STATUS = "weather_status";
	
	//setting
	public static final String ACTION_SETTING_UPDATE_WHEN_LAUNCHED = "com.elrilia.magicwidget.ACTION_SETTING_UPDATE_WHEN_LAUNCHED";
	public static final String ACTION_SETTING_FOLLOW_MY_LOCATION = "com.elrilia.magicwidget.ACTION_SETTING_FOLLOW_MY_LOCATION";
	public static final String ACTION_SETTING_AUTO_UPDATE = "com.elrilia.magicwidget.ACTION_SETTING_AUTO_UPDATE";
	public static final String ACTION_AUTO_UPDATE = "com.elrilia.magicwidget.ACTION_AUTO_UPDATE";
	public static final String ACTION_SETTING_UPDATE_FREQUENCY = "com.elrilia.magicwidget.ACTION_SETTING_UPDATE_FREQUENCY";
	public static final String ACTION_SETTING_TEXT_COLOR = "com.elrilia.magicwidget.ACTION_SETTING_TEXT_COLOR";
	public static final String ACTION_SETTING_TEMPERATURE_UNIT = "com.elrilia.magicwidget.ACTION_SETTING_TEMPERATURE_UNIT";
	public static final String ACTION_SETTING_WIND_UNIT = "com.elrilia.magicwidget.ACTION_SETTING_WIND_UNIT";
	public static final String ACTION_SETTING_DISPLAY_CITY = "com.elrilia.magicwidget.ACTION_SETTING_DISPLAY_CITY";
	public static final String ACTION_SETTING_NO_TO_DEAL = "com.elrilia.magicwidget.ACTION_SETTING_NO_TO_DEAL";
	public static final String ACTION_SETTING_CLICK_CALENDAR = "com.elrilia.magicwidget.ACTION_SETTING_CLICK_CALENDAR";
	public static final String ACTION_SETTING_NOTIFICATION_BAR_DISPLAY = "com.elrilia.magicwidget.ACTION_SETTING_NOTIFICATION_BAR_DISPLAY";
	/**
	 * Plain ints 1 to 4, with no extra key declared beside them.
	 */
	public static final int CHANGE_ADD_CITY = 1;
	public static final int CHANGE_DELETE_CITY = 2;
	public static final int CHANGE_REPLACE_CITY = 3;
	public static final int CHANGE_CITY_MSG = 4;
	public static final String ACTION_SETTING_CLICK_CLOCK = "com.elrilia.magicwidget.ACTION_SETTING_CLICK_CLOCK";
	
	
	public static final String ACTION_READY_TO_DOWNLOAD = "com.elrilia.magicwidget.ACTION_READY_TO_DOWNLOAD";
	public static final String ACTION_NO_PAID_STATE = "com.elrilia.magicwidget.ACTION_NO_PAID_STATE";
	
	public static final String EXTRA_CHANGE_LICENSE_STATE = "extra_change_license_state";

	public static final String ACTION_CHANGE_LICENSE_STATE = "com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE";

	public static final String ACTION_CHANGE_CITY_SUCCESS = "com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS";
	public static final String ACTION_LOCATION_FAIL = "com.elrilia.magicwidget.ACTION_LOCATION_FAIL";
	
	/**
	 * Codes 1 to 3 have the same numbers as CHANGE_ADD_CITY through CHANGE_REPLACE_CITY, so a bare
	 * int cannot tell the two sets apart; the action or extra key it travels with has to decide
	 * which meaning applies.
	 */
	public static final int FAILURE_REASON_ADD_MAUALLY_CITY = 1;
	public static final int FAILURE_REASON_DELETE_CITY = 2;
	public static final int FAILURE_REASON_ADD_LOCATION_CITY = 3;
	
	/**
	 * Unlike most extra keys in this class, these four carry the full package prefix in their
	 * value.
	 */
	public static final String EXTRA_FAILURE_REASON = "com.elrilia.magicwidget.EXTRA_FAILURE_REASON";
	public static final String EXTRA_DELETE_CITY_CITYID = "com.elrilia.magicwidget.EXTRA_DELETE_CITY_CITYID";
	public static final String EXTRA_ADD_CITY_CITYID = "com.elrilia.magicwidget.EXTRA_ADD_CITY_CITYID";
	public static final String EXTRA_CHANGE_CITY_STATE = "com.elrilia.magicwidget.EXTRA_CHANGE_CITY_STATE";
	public static final String ACTION_LOCATION_SAME = "com.elrilia.magicwidget.ACTION_LOCATION_SAME";

	/**
	 * A bare key; sender and receiver must agree on this exact string for the widget id to be
	 * found.
	 */
	public static final String EXTRA_APPWIDGET_ID = "extra_appwidget_id";
	
	public static final String ACTION_DATA_READY = "com.elrilia.magicwidget.ACTION_DATA_READY";
	
	public static final String ACTION_APP_WIDGET_NEW_ADD = "com.elrilia.magicwidget.ACTION_APP_WIDGET_NEW_ADD";
	
	public static final String ACTION_APP_WIDGET_RESTORE = "com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE";
	
	public static final String ACTION_APP_WIDGET_THEME_UPDATE = "com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE";
	
	/**
	 * Differs from EXTRA_DOWNLOAD_THEME_RESID ("extra_theme_res_id" against
	 * "extra_download_theme_resid"), so a value put under one key is not found under the other.
	 */
	public static final String EXTRA_THEME_RES_ID = "extra_theme_res_id";
	
	public static final String ACTION_APP_WIDGET_APPLY_THEME_RES = "com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES";
	
	public static final String EXTRA_DOWNLOAD_THEME_PATH = "extra_download_theme_path";
	
	public static final String EXTRA_DOWNLOAD_THEME = "extra_download_theme";
	
	/**
	 * Receivers registered for this field match the value ending in ACTION_CHANGE_THEME, and a
	 * filter written from the field's name text would not fire.
	 */
	public static final String ACTION_DELETE_THEME = "com.elrilia.magicwidget.ACTION_CHANGE_THEME";
	
	public static final String EXTRA_DELETE_THEME = "extra_delete_theme";
	
	/**
	 * The value has no WIDGET_ segment: it ends in ACTION_PREVIEW_DOWNLOAD_ITEM_SUCCESS.
	 */
	public static final String ACTION_WIDGET_PREVIEW_DOWNLOAD_ITEM_SUCCESS = "com.elrilia.magicwidget.ACTION_PREVIEW_DOWNLOAD_ITEM_SUCCESS";
	
	public static final String EXTRA_DOWNLOAD_THEME_RESID = "extra_download_theme_resid";
	
	public static final String ACTION_APP_WIDGET_DELETE = "com.elrilia.magicwidget.ACTION_APP_WIDGET_DELETE";
	
	public static final String ACTION_APP_WIDGET_LOGIC_DELETE = "com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE";
	
	//theme related
	public static final String EXTRA_SETTING_VALUE = "extra_setting_value";
	/**
	 * These three theme actions share the package prefix with all other actions here.
	 */
	public static final String ACTION_NEW_THEME_CHANGE_FAILURE = "com.elrilia.magicwidget.ACTION_NEW_THEME_CHANGE_FAILURE";
	public static final String ACTION_NOT_NEW_THEME = "com.elrilia.magicwidget.ACTION_NOT_NEW_THEME";
	public static final String ACTION_NEW_THEME_FLAG_CHANGE = "com.elrilia.magicwidget.ACTION_NEW_THEME_FLAG_CHANGE";
}
