package com.elrilia.magicwidget.store.theme;

/**
 * theme存储、应用、存储路径常量定义
 *
 */
public class ThemeConstants {
	
	/**
	 * Tag shared by the theme classes, ThemeDataManager included, so their log lines can be
	 * filtered together.
	 */
	public static final String LOG_TAG = "ThemeConstants";
	
	//mark view para
	public static final int MARK_DOWNLOAD_VIEW = 1;
	public static final int MARK_APPLY_VIEW = 2;
	
	//cache type
	public static final int STORE_THEME_WIDGET = 1;
	/**
	 * The cache types are told apart only by value, so each one must stay distinct.
	 */
	public static final int STORE_THEME_DETAIL = 2;
	public static final int STORE_THEME_WEATHER_ICON = 3;
	
	//featured theme tab type
	public static final int FEATURED_THEME_TAB_TYPE_CHOSEN_WIDGET = 1;
	/**
	 * These values are compared against the featured_type column in ThemeDataManager; a row
	 * holding any other value lands in neither tab.
	 */
	public static final int FEATURED_THEME_TAB_TYPE_ALL_WIDGET = 2;
	
	public static final String FEATURED_THEME_TAB_TYPE_NAME_CHOSEN = "feature";
	public static final String FEATURED_THEME_TAB_TYPE_NAME_ALL = "all";
	
	//theme preview(widget_img) download cache folder
	public static final String THEME_PREVIEW_CACHE_FOLDER_WIDGET = "/MagicWidget/download/widget_img";
	//theme preview(weather_icon) download cache foldr
	public static final String THEME_PREVIEW_CACHE_FOLDER_WEATHER_ICON = "/MagicWidget/download/weather_icon";
	//theme detail img download cache folder
	public static final String THEME_PREVIEW_CACHE_FOLDER_DETAIL = "/MagicWidget/download/detail_img";
	//theme zip download folder
	public static final String THEME_DOWNLOAD_ZIP = "/MagicWidget/download/theme_zip";
	//theme preview suffix
	public static final String THEME_PREVIEW_SUFFIX = ".png";
	//theme zip name
	public static final String THEME_ZIP_NAME = "theme_zip";
	
	//bundle
	public static final String EXTRA_MARK_VIEW = "extra_mark_view";
	public static final String EXTRA_RESID = "extra_resid";
	public static final String EXTRA_MARK_DOWNLOADING = "extra_mark_downloading";
}
