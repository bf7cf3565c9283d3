/*
 * Widget data for the Current42 widget, adding its typed theme bean to the shared weather, city
 * and load-state fields.
 */
package com.elrilia.magicwidget.appwidget.data;

import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;

public class CurrentWeather42 extends WidgetData {
	private Current42ThemeBean mThemeBean;

	public Current42ThemeBean getThemeBean() {
		return mThemeBean;
	}

	public void setThemeBean(Current42ThemeBean themeBean) {
		mThemeBean = themeBean;
	}
}
