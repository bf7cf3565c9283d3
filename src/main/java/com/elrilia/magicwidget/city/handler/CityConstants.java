/*
 * Shared city constants. Two bit flags combine by OR, and the remaining names are the
 * SharedPreferences file and keys where the last located position is stored.
 */
package com.elrilia.magicwidget.city.handler;

public class CityConstants {
		public static final int FLAG_CITY_ADDED = 0x1;
		public static final int FLAG_CITY_LOCATIONED = 0x2;

		/**
		 * Equals FLAG_CITY_ADDED | FLAG_CITY_LOCATIONED (1 | 2 = 3).
		 */
		public static final int FLAG_CITY_ADDED_AND_LOCATIONED = 0x3;

		public static final String MYLOCATION_FILE = "myLocation";
		/**
		 * LocationHandler reads the values under this key and LONGITUDE as strings and parses them
		 * as doubles.
		 */
		public static final String LATITUDE = "lat";
		public static final String LONGITUDE = "lng";
		public static final String MYLOCATION_COUNTRY = "countryName";
		public static final String MYLOCATION_STATE = "stateName";
		public static final String MYLOCATION_CITY = "cityName";
		public static final String MYLOCATION_CITY_ID = "cityId";
		
		public static final String MY_LOCATION_CITY_ID = "go_city_my_location";

	}
