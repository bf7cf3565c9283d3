/*
 * Turns theme attribute strings into color, int and float values, giving back a caller-supplied
 * default instead of throwing when a string cannot be parsed. A stack trace is printed only when
 * Loger.isD() returns true.
 */
package com.elrilia.magicwidget.diy.themeres.parser;

import android.graphics.Color;

import com.evrotia.core.util.Loger;

/**
 * 皮肤单个资源解析工具类
 */
public abstract class ThemeResParserUtil {

	/**
	 * 转化string为color值，取值范围[#00000000, #FFFFFFFF]
	 * 
	 * @param defaultColor
	 *            : 没转换成功时的默认返回值
	 */
	public static int parseColor(String string, int defaultColor) {
		// Starts as the default, so a failed parse returns it unchanged: "#FF0000" gives opaque
		// red, while "#12345" makes Color.parseColor throw and the default comes back.
		int color = defaultColor;
		try {
			color = Color.parseColor(string);
		} catch (IllegalArgumentException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return color;
	}

	/**
	 * 转化string为int值
	 * 
	 * @param defaultInt
	 *            : 没转换成功时的默认返回值
	 */
	public static int parseIntString(String string, int defaultInt) {
		int value = defaultInt;
		try {
			// Accepts only a plain decimal integer: "12" gives 12, while "1.5" or "12px" throws
			// and the default is kept.
			value = Integer.valueOf(string);
		} catch (NumberFormatException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * 转化string为float值
	 * 
	 * @param defaultFloat
	 *            : 没转换成功时的默认返回值
	 */
	public static float parseFloatString(String string, float defaultFloat) {
		float value = defaultFloat;
		try {
			value = Float.valueOf(string);
		} catch (NumberFormatException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		}
		return value;
	}

}
