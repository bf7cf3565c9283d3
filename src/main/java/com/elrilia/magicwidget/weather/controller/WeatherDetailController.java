package com.elrilia.magicwidget.weather.controller;

import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.util.CommonUtils;
import com.elrilia.magicwidget.weather.util.WeatherUpdateConstants;
import com.elrilia.magicwidget.weather.view.WeatherDetailFrame;

/**
 * The weather detail screen's actions.
 */
public class WeatherDetailController {
	private WeatherDetailFrame mFrame;

	public WeatherDetailController(WeatherDetailFrame frame) {
		mFrame = frame;
	}

	/** The refresh button: a manual update of every city. */
	public void refeshAllCitiesWeather() {
		CommonUtils.refreshWeather(mFrame.getAttachActivity(), WeatherManger.getSingleton().getSortedWeatherBeans(),
				WeatherUpdateConstants.UPDATE_MANUALLY);
	}
}
