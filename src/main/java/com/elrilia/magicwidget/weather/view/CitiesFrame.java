package com.elrilia.magicwidget.weather.view;

import android.content.Intent;

import com.elrilia.magicwidget.core.view.IndicatorView;
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.util.BroadcastConstants;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.util.ArrayList;

/**
 * The weather detail screen's pages: one WeatherDetailItem per city, in list order, inside the
 * scroll group; the indicator's points follow the page.
 */
public class CitiesFrame implements HorizontalScrollGroup.IEventListener {
	private WeatherDetailFrame mFrame;
	private HorizontalScrollGroup mScrollGroup;
	private IndicatorView mIndicatorView;
	private ArrayList<WeatherDetailItem> mItems = new ArrayList<WeatherDetailItem>();

	public CitiesFrame(WeatherDetailFrame frame, HorizontalScrollGroup scrollGroup, IndicatorView indicatorView) {
		mFrame = frame;
		mScrollGroup = scrollGroup;
		mIndicatorView = indicatorView;
		mScrollGroup.setCycleMode(false);
		mScrollGroup.setEventListener(this);
	}

	/**
	 * Builds the pages from WeatherManger's cities and shows the given city (null: the current
	 * page).
	 */
	public void initDataToView(String cityId) {
		mItems.clear();
		mScrollGroup.removeAllViews();
		for (WeatherBean bean : WeatherManger.getSingleton().getSortedWeatherBeans()) {
			WeatherDetailItem item = new WeatherDetailItem(mFrame);
			item.setSettingBean(SettingManager.getSingleton().getSettingBean());
			item.setWeatherBean(bean);
			item.notifyUpdateWeatherData();
			mItems.add(item);
			mScrollGroup.addView(item.getRootView());
		}
		mIndicatorView.setPointCount(mItems.size());
		mScrollGroup.notifyViewsChanged();
		mFrame.notifyIsNoCity(mItems.isEmpty());
		changeCurrentCity(cityId);
	}

	/** Shows the page of the city (CityConstants.MY_LOCATION_CITY_ID: the location city). */
	public void changeCurrentCity(String cityId) {
		WeatherBean bean = WeatherManger.getSingleton().getWeatherBean(cityId);
		int index = Math.max(0, Math.min(mScrollGroup.getCurScreen(), mItems.size() - 1));
		for (int i = 0; bean != null && i < mItems.size(); i++) {
			if (mItems.get(i).getWeatherBean() == bean) {
				index = i;
			}
		}
		mScrollGroup.setCurScreen(index, false);
		mIndicatorView.setCurrentIndex(index);
		checkFixSildingMode();
	}

	/**
	 * On the first page the sliding menu takes the swipes to the right; on the others the pages
	 * take all swipes.
	 */
	public void checkFixSildingMode() {
		boolean first = mScrollGroup.getCurScreen() == 0;
		mScrollGroup.setScrollMode(first ? 1 : 3);
		if (mFrame.isShow()) {
			mFrame.setSlidingMode(first ? 1 : 2);
		}
	}

	public WeatherBean getCurrentCity() {
		int index = mScrollGroup.getCurScreen();
		return index < mItems.size() ? mItems.get(index).getWeatherBean() : null;
	}

	/** The cities' beans already hold the new weather. */
	public void refreshWeather(ArrayList<String> cityIds) {
		for (WeatherDetailItem item : mItems) {
			if (cityIds.contains(item.getWeatherBean().getCityId())) {
				item.notifyUpdateWeatherData();
			}
		}
	}

	/** A city added or deleted rebuilds the pages; a changed add type only redraws the names. */
	public void notityCitiesChange(Intent intent) {
		if (intent.getIntExtra(BroadcastConstants.EXTRA_CHANGE_CITY_STATE, 0) == BroadcastConstants.CHANGE_CITY_MSG) {
			for (WeatherDetailItem item : mItems) {
				item.updateCityNameView();
			}
		} else {
			WeatherBean current = getCurrentCity();
			initDataToView(current == null ? null : current.getCityId());
		}
	}

	public void notifyTimeUpdate() {
		for (WeatherDetailItem item : mItems) {
			item.notifyTimeUpdate();
		}
	}

	public void notifySettingUpdate() {
		for (WeatherDetailItem item : mItems) {
			item.notifyUpdateSetting();
		}
	}

	@Override
	public void onScrollGroupStartScroll(HorizontalScrollGroup group, int curScreen) {
	}

	@Override
	public void onScrollGroupChange(HorizontalScrollGroup group, int currentScreen, int currentScreenScroll) {
		mIndicatorView.setCurrentIndex(currentScreen);
		checkFixSildingMode();
	}

	@Override
	public void onScrollGroupFinishScroll(HorizontalScrollGroup group, int curScreen) {
	}

	@Override
	public void onScrollChanged(HorizontalScrollGroup group, int newScroll, int oldScroll, int currentScreenScroll) {
	}
}
