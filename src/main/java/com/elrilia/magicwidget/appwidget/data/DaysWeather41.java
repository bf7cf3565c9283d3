/*
 * Widget data for the Days41 widget, adding its typed theme bean to the shared weather, city and
 * load-state fields.
 */
package com.elrilia.magicwidget.appwidget.data;

import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;

public class DaysWeather41 extends WidgetData {
	private Days41ThemeBean mThemeBean;

	public Days41ThemeBean getThemeBean() {
		return mThemeBean;
	}

	public void setThemeBean(Days41ThemeBean themeBean) {
		mThemeBean = themeBean;
	}
}
