/*
 * Widget data for the Current41 widget, adding its typed theme bean to the shared weather, city
 * and load-state fields.
 */
package com.elrilia.magicwidget.appwidget.data;

import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;

public class CurrentWeather41 extends WidgetData {
	private Current41ThemeBean mThemeBean;

	public Current41ThemeBean getThemeBean() {
		return mThemeBean;
	}

	public void setThemeBean(Current41ThemeBean themeBean) {
		mThemeBean = themeBean;
	}
}
