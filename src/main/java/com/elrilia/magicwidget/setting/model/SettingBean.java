/*
 * Plain mutable holder for settings; these defaults hold until SettingManager fills the fields
 * from the table.
 */
package com.elrilia.magicwidget.setting.model;

public class SettingBean {
	public int mTempUnit = 0;
	public int mWindUnit = 0;
	public int mNotificationBarDisplay = 0;
	public String mDisplayCity = "";
	public int mTextColor = 0;
	public int mFollowMyLocation = 0;
	public int mUpdateWhenLaunch = 0;
	public int mAutoUpdate = 0;
	/**
	 * 7,200,000, which is two hours if read as milliseconds.
	 */
	public int mAutoUpdateFreq = 2 * 60 * 60 * 1000;
	public String mClickClock = "";
	public String mClickCalendar = "";
}
