/*
 * Groups the request list with refresh-type and update-way codes; the constructor stores the list
 * reference as given, without copying.
 */
package com.elrilia.magicwidget.weather.model;

import java.util.List;

/**
 * 更新天气Service传入的信息Bean
 *
 */
public class WeatherTaskInfoBean {
	public List<RequestBean> mRequestBeans;
	public int mRefreshType;
	public int mUpdateWay;
	
	public WeatherTaskInfoBean(List<RequestBean> requestBeans, int refreshType, int updateWay) {
		mRequestBeans = requestBeans;
		mRefreshType = refreshType;
		mUpdateWay = updateWay;
	}
}
