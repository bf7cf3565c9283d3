package com.evrotia.goweather.location;

import android.content.Context;
import android.location.Location;

import com.evrotia.goweather.city.SearchCityBean;
import com.evrotia.goweather.http.Request;
import com.evrotia.goweather.http.Result;
import com.evrotia.goweather.http.ServiceConstants;

import org.json.JSONObject;

import java.util.List;

/**
 * Finds the city of a location on the weather server (city/gps).
 */
public class WeatherLocation {

	/**
	 * Blocking. The nearest city comes first; null when the server can't be asked (the reason is
	 * in the Result).
	 */
	public static List<SearchCityBean> getMyLocation(Context context, Location location, Result result,
			String lang) {
		Request request = new Request(ServiceConstants.STR_API_GPS);
		request.addParam("lat", String.valueOf(location.getLatitude()));
		request.addParam("lng", String.valueOf(location.getLongitude()));
		ServiceConstants.addProtocolHead(context, request);
		request.addHeader(ServiceConstants.STR_API_EXTRA_LAUGUAGE, lang);
		JSONObject json = request.execute(context, result);
		return json == null ? null : SearchCity.parseCities(json);
	}
}
