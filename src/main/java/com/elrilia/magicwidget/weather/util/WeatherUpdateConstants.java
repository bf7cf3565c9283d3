/*
 * Names for the shared-preferences file and the keys that record weather refresh times, an intent
 * extra for passing city ids, and integer codes for what triggered an update: manual 1, automatic
 * 2, launcher entry 3, device start 4.
 */
package com.elrilia.magicwidget.weather.util;

public class WeatherUpdateConstants {

	/** 天气更新时间存储文件 */
	public static final String WEATHER_INFO_FILE = "weather_info_file";
	/** 自动天气更新存储key，关系自动更新时间间隔 */
	public static final String SHAREDPRE_LASTEST_AUTO_UPDATE_TIME_KEY = "KEY_AUTO_REFRESH_WEATHER_LASTEST";
	/** Weather feeds更新触发来源，自动更新 */
	public static final int UPDATE_AUTOMATICALLY = 2;
	/** Weather feeds更新触发来源，手动更新 */
	public static final int UPDATE_MANUALLY = 1;
	/** 进入应用，触发更新类型。其不需要验证是否超过自动更新的阈值。只有满足本Key时才出现 */
	public static final String SHAREDPRE_NEED_UPDATE_KEY = "KEY_REFRESH_WEATHER_NEED";
	/** 进入Launcher更新触发 */
	public static final int UPDATE_LAUNCH = 3;
	/** 启动设备更新 */
	public static final int UPDATE_ROOT_PHONE = 4;

	/** 从天气预报详细界面跳转到城市管理界面时，当前列表中的所有城市ID传递字段名 */
	public static final String EXTRA_INTENT_CITYCODES = "cityIds";
	/** 记录上一次进入应用来天气自动更新时时间Key，用来限制多长时间更新一次 */
	public static final String KEY_REFRESH_WEATHER_WHEN_ENTER_APP_TIME = "KEY_REFRESH_WEATHER_WHEN_ENTER_APP";
}
