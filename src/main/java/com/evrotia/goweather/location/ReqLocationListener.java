package com.evrotia.goweather.location;

import android.location.Location;

import com.evrotia.goweather.city.SearchCityBean;

/**
 * Callbacks for one location request. FetchCityTask calls onLocationSuccess with the first city
 * found, or onLocationNull when no city comes back. Both calls happen on the main thread.
 */
public interface ReqLocationListener {

	/**
	 * <br>
	 * 类描述：已经获取到经纬度了
	 * <br>
	 * 
	 * @param location
	 *            新的经纬度
	 */
	public void onLocationLatLngFectched(Location location);

	/**
	 * <br>
	 * 类描述：定位成功，第一个参数为城市信息，第二个参数为定位返回的地址信息
	 * <br>
	 * 
	 * @param locationCity
	 *            城市信息
	 * @param lastCenter
	 *            定位的地址信息
	 */
	public void onLocationSuccess(SearchCityBean locationCity,
			Location lastCenter);

	/**
	 * <br>
	 * 类描述：本次定位失败了
	 * <br>
	 * 
	 * @param errorCode
	 *            错误码
	 */
	public void onLocationFailed(int errorCode);

	/**
	 * <br>
	 * 类描述：定位触发的时间超时限制
	 * <br>
	 * 
	 * @param locationWay
	 *            超时的定位方式
	 */
	public void onLocationTimeout(int locationWay);

	/**
	 * <br>
	 * 类描述：定位成功了，但是定位获取城市失败
	 * <br>
	 */
	public void onLocationNull();

	/**
	 * <br>
	 * 类描述：使用不同的定位方式
	 * <br>
	 * 
	 * @param mode
	 *            定位策略
	 */
	public void onLocationWayChanged(int mode);
}
