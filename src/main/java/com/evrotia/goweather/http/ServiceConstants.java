/*
 * Holds the constants for talking to the weather server: the host, the API paths, the header or
 * parameter keys, the timeouts and a fixed browser user agent. addProtocolHead stamps the headers
 * shared by every request (language, system version, protocol version, channel and client version)
 * onto a Request and hands it back.
 */
package com.evrotia.goweather.http;

import android.content.Context;
import android.os.Build;

import com.evrotia.goweather.util.GlobalUtil;

import java.util.Locale;

/**
 * Constant value.
 */
public class ServiceConstants {

	// /////////////////////////////////////////////////////////////
	// ///////////////protocol head app information/////////////////
	// /////////////////////////////////////////////////////////////

	/**
	 * the convention between the client and server protocol version
	 */
	public static final String PROTOCOL_VERSION = "2.0";

	/** :KEY 12 hour format. **/
	public static final String HOUR_FORMAT_12 = "12";
	/** :KEY 24 hour format. **/
	public static final String HOUR_FORMAT_24 = "24";
	
	/**The connection timeout, in milliseconds.*/
	public static final int CONNECTION_TIMEOUT			= 25000;
	/**The socket timeout, in milliseconds.*/
	public static final int READ_TIMEOUT				= 25000;
	
	public static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	
	public static final String STR_HTTP = "http://";
	
	public static final String SERVER_HOST = "service.example";
	
	public static final String GET_WEATHER_URL = "/goweatherex/weather/getWeather";
	
	public static final String STR_API_GET_CITIES = "/goweatherex/guide/cities";
	public static final String STR_API_GET_CONTINENTS = "/goweatherex/guide/continent";
	public static final String STR_API_GET_COUNTRIES = "/goweatherex/guide/country";
	public static final String STR_API_GET_STATES = "/goweatherex/guide/state";

	public static final String STR_API_SEARCH_CITY = "/goweatherex/city/search";
	public static final String STR_API_GPS = "/goweatherex/city/gps";
	
	/**
	 * Short keys sent to the server; addProtocolHead uses only ps, sys and lang, and the rest
	 * serve the city and guide requests.
	 */
	public static final String STR_API_EXTRA_PROTOCOL_VERSION = "ps";
	public static final String STR_API_EXTRA_SYSTEM_VERSION = "sys";
	public static final String STR_API_EXTRA_KEYWORD = "k";
	public static final String STR_API_EXTRA_STATEID = "stateid";
	public static final String STR_API_EXTRA_COUNTRYID = "countryid";
	public static final String STR_API_EXTRA_CONTINENTID = "continentid";
	public static final String STR_API_EXTRA_LAUGUAGE = "lang";
	public static final String STR_API_EXTRA_ALPHABET = "alphabet";
	
	/**
	 * add the protocol head information.
	 */
	public static Request addProtocolHead(Context context, Request request) {
		
		// The locale comes from the context's resource configuration, so it follows the app's
		// configured language.
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		// An empty country falls back to "ZZ", so language "en" with no country becomes "en_ZZ",
		// while English in the US gives "en_US".
		if (country == null || "".equals(country)) {
			country = "ZZ";
		}
		
		String lang = locale.getLanguage() + "_" + country;
		// current language
		request.addHeader(STR_API_EXTRA_LAUGUAGE, lang);
		
		// system version
		request.addHeader(STR_API_EXTRA_SYSTEM_VERSION, Build.VERSION.RELEASE);
		request.addHeader(STR_API_EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION);
		// The channel is always sent as the fixed value "101".
		request.addHeader("chan", "101");
		// The client version comes from GlobalUtil for the given context.
		request.addHeader("cliVersion", GlobalUtil.getVersion(context));
		// The same Request object is returned after it is changed, so the call can be used inline.
		return request;
		
	}
}
