package com.elrilia.magicwidget.weather.model;

import com.evrotia.goweather.city.HourInfo;

/**
 * One forecast hour of a city; the app reads none of its values.
 */
public class HourlyBean {

	public void initHourlyBean(HourInfo info) {
	}
}
