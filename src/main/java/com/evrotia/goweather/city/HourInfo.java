package com.evrotia.goweather.city;

/**
 * One forecast hour of a city; the app reads none of its values.
 */
public class HourInfo {
}
