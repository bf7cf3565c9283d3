/*
 * Converts Fahrenheit temperatures to Celsius and mph wind speeds to kph, km/h, m/s and knots.
 * Rounding is done by formatting with a default-locale NumberFormat limited to the given fraction
 * digits, then parsing the text back; a parse failure yields -10000. Temperatures at or below
 * -10000 are returned without conversion, while the wind methods convert any input.
 */
package com.elrilia.magicwidget.weather.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * 单位换算操作类，如华氏度换成摄氏度，英里换成公里等等
 */
public class UnitTransformUtil {

	/**
	 * Example: 212 with one fraction digit gives 100.0.
	 */
	public static float getTempValueInCelsiusFloat(float temp, int valuarRemainDit) {
		float res = -10000.0F;
		if (!(temp <= -10000.0F)) {
			String textValue = getTempStringInCelsius(temp, valuarRemainDit);
			try {
				res = DecimalFormat.getInstance().parse(textValue).floatValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Math.rint rounds to the nearest integer, with ties going to the even one; 33 F is about 0.56
	 * C and becomes 1.
	 */
	public static int getTempValueInCelsiusInt(final float temp) {
		if (temp <= -10000.0F) {
			return (int) temp;
		}
		float valueInCelsius = getTempInCelsius(temp);
		double valueRounded = Math.rint(valueInCelsius);
		int value = (int) valueRounded;
		return value;
	}

	/**
	 * 获得单位为公里每小时的风速，传入的风速单位是英里每小时
	 * 
	 * @param wind 单位为英里每小时
	 */
	public static float getWindInKPH(final float wind, int valuarRemainDit) {
		float windInKPH = 0.0f;
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(valuarRemainDit);
		// Example: 10 mph with one fraction digit gives 16.1 after formatting and parsing back.
		String formatValue = formatter.format((float) (wind * RATIO_MPH_TO_KPH));
		try {
			windInKPH = formatter.parse(formatValue).floatValue();
		} catch (ParseException e) {
			windInKPH = -10000.0F;
			e.printStackTrace();
		}
		return windInKPH;
	}

	/**
	 * Kilometres per hour and kph share one conversion.
	 */
	public static float getWindInKMH(float windSpeed, int valuarRemainDit) {
		return getWindInKPH(windSpeed, valuarRemainDit);
	}

	public static float getWindInMS(float windSpeed, int valuarRemainDit) {
		float res = 0;

		NumberFormat format = DecimalFormat.getInstance();
		format.setMaximumFractionDigits(valuarRemainDit);
		String value = format.format((float) (windSpeed * RATIO_MPH_TO_MS));
		try {
			res = format.parse(value).floatValue();
		} catch (ParseException e) {
			res = -10000.0F;
			e.printStackTrace();
		}

		return res;
	}

	public static float getWindInKnots(float wind, int valuarRemainDit) {
		float windInKptos = 0.0f;
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(valuarRemainDit);
		String formatValue = formatter.format((float) (wind * RATIO_MPH_TO_KNOTS));
		try {
			windInKptos = formatter.parse(formatValue).floatValue();
		} catch (ParseException e) {
			windInKptos = -10000.0F;
			e.printStackTrace();
		}
		return windInKptos;
	}

	/**
	 * Applies (F - 32) × 5/9 in float arithmetic.
	 */
	private static float getTempInCelsius(final float temp) {
		return (temp - 32) * 5 / 9.0f;
	}

	private static String getTempStringInCelsius(final float temp, final int remainDigits) {
		String tempInCelsius = null;
		NumberFormat formatter = DecimalFormat.getInstance();
		formatter.setMaximumFractionDigits(remainDigits);
		float valueInCelsius = getTempInCelsius(temp);
		tempInCelsius = formatter.format(valueInCelsius);
		return tempInCelsius;
	}

	public static final double RATIO_MPH_TO_KPH = 1.61;
	public static final double RATIO_MPH_TO_MS = 0.4464;
	public static final double RATIO_MPH_TO_KNOTS = 0.8679;

	/**
	 * 检测天气实时温度数据的合法性
	 */
	public static float validTemperature(float temp) {
		// Values of 10000 or more are replaced by -10000. NaN is replaced too, because the
		// comparison is false for it.
		if (!(temp < 10000.0F)) {
			return -10000.0F;
		}

		return temp;
	}
}
