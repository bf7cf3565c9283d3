/*
 * Distinct integer result codes for a license check, numbered 1 to 6, one per outcome such as
 * paid, not paid or not logged in.
 */
package com.elrilia.magicwidget.product.util;

public class LicenseConstants {

	public static final int LICENSE_RESULT_PAID = 1;
	public static final int LICENSE_RESULT_OTHER_ERROR = 2;
	public static final int LICENSE_RESULT_PACKAGE_ERROR = 3;
	public static final int LICENSE_RESULT_NOT_PAID = 4;
	public static final int LICENSE_RESULT_NOT_GOOGLE_MARKET = 5;
	public static final int LICENSE_RESULT_GOOGLE_NOT_LOGIN = 6;
	
}
