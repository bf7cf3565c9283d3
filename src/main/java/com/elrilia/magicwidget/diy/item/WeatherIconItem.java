/*
 * Weather icon list cell; reuses ThemeItem's layout and loading toggle unchanged.
 */
package com.elrilia.magicwidget.diy.item;

import android.view.LayoutInflater;

public class WeatherIconItem extends ThemeItem {
	
	public WeatherIconItem(LayoutInflater inflater) {
		super(inflater);
	}
}
