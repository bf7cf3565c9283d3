/*
 * Holds one clock widget's theme on top of the shared widget data, and reports ready only once
 * theme, widget info and settings have all finished loading.
 */
package com.elrilia.magicwidget.appwidget.data;

import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;

public class Clock21 extends WidgetData {
	
	
	private ClockThemeBean mThemeBean;
	
	
	
	

	
	public ClockThemeBean getThemeBean() {
		return mThemeBean;
	}
	
	public void setThemeBean(ClockThemeBean bean) {
		mThemeBean = bean;
	}
	
	@Override
	public boolean isAllDataLoadDone() {
		
		return mIsLoadThemeDone && mIsLoadWidgetInfoDone && mIsLoadSettingDone;
	}

	
	

}
