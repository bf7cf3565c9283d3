/*
 * Holds int codes for DIY messages. WHAT_ values name the event and ADDRESS_ values name the
 * receiving screen or panel. Both groups use the numbers 1 to 5, so a code has meaning only within
 * the group it is used as.
 */
package com.elrilia.magicwidget.diy;

public final class MsgConstants {

	/**
	 * The private constructor keeps the class from being instantiated; only its constants are
	 * used.
	 */
	private MsgConstants() {

	}

	// ------------------------------------WHAT定义区域--------------------------------------//

	/**
	 * 添加一个城市
	 */
	public static final int WHAT_ADD_CITY = 1;
	/**
	 * 取色器更新位图
	 */
	public static final int WHAT_INVALIDATE_COLOR_PICKER = 2;

	/**
	 * 启动主题商店
	 */
	public static final int WHAT_GO_TO_THEME_STORE = 3;

	/**
	 * 主题资源下载状态改变
	 */
	public static final int WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE = 4;

	/**
	 * 所有的数据均已就绪
	 */
	public static final int WHAT_ALL_DATA_READY = 5;

	// ----------------ADDRESS定义区域-----------------//

	/**
	 * diy界面
	 */
	public static final int ADDRESS_DIY_ACT = 1;

	/**
	 * 当前天气4x2主题
	 */
	public static final int ADDRESS_CURRENT_42_ACT = 2;

	/**
	 * 当前天气4x1主题
	 */
	public static final int ADDRESS_CURRENT_41_ACT = 3;

	/**
	 * 七日天气4x1主题
	 */
	public static final int ADDRESS_DAYS_41_ACT = 4;

	/**
	 * 其它编辑界面设置界面
	 */
	public static final int ADDRESS_DIY_OTHER_SETTING_PANEL = 5;

	/**
	 * 其它编辑界面文字编辑界面
	 */
	public static final int ADDRESS_DIY_OTHER_TEXT_PANEL = 6;

	/**
	 * 背景编辑界面
	 */
	public static final int ADDRESS_DIY_BG_PANEL = 7;

	/**
	 * 刷新按钮编辑界面
	 */
	public static final int ADDRESS_DIY_REFRESH_PANEL = 8;

	/**
	 * 温度编辑界面
	 */
	public static final int ADDRESS_DIY_TEMP_PANEL = 9;

	/**
	 * 时间编辑界面
	 */
	public static final int ADDRESS_DIY_TIME_PANEL = 16;

	/**
	 * 天气图标编辑界面
	 */
	public static final int ADDRESS_DIY_WEATHER_ICON_PANEL = 17;

}
