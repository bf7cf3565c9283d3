/*
 * Holds one product identifier string and integer payment-type codes, where 0 means unknown and -1
 * means not paid.
 */
package com.elrilia.magicwidget.product.util;

public class ProductConstants {

	public static final String PAID_PRODUCT_ID ="com.elrilia.magicwidget.product.googlemarketpay";
	
	// 付费方式类型
	public static final int PAY_TYPE_UNKNOWN = 0;
	public static final int PAY_TYPE_HAVE_PAY = 1;
	public static final int PAY_TYPE_GOOGLE_MARKET = 2;
	public static final int PAY_TYPE_NOT_PAY = -1;
	
}
