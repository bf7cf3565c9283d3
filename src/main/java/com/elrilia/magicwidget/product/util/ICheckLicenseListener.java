/*
 * Callback that receives the integer result of a license check.
 */
package com.elrilia.magicwidget.product.util;

public interface ICheckLicenseListener {

	public void checkResult(int result);
	
}
