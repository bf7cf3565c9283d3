package com.elrilia.magicwidget.product;

/**
 * The paid-state record that ProductPayInfo keeps, encrypted, in its file. getXmlContent gives the
 * XML that ProductPayInfo's parser reads back.
 */
public class ProductPayInfoModel {

	private String mInstallDate = "";
	private String mCurrentDate = "";
	private int mSerialRamdonKey;
	private String mProductSerialCode = "";
	/**
	 * 0 unknown, 1 paid, -1 not paid, 2 paid through the market.
	 */
	private int mPaid;

	public void setInstallDate(String installDate) {
		mInstallDate = installDate;
	}

	public void setCurrentDate(String currentDate) {
		mCurrentDate = currentDate;
	}

	public void setSerialRamdonKey(int serialRamdonKey) {
		mSerialRamdonKey = serialRamdonKey;
	}

	public void setProductSerialCode(String productSerialCode) {
		mProductSerialCode = productSerialCode;
	}

	public void setPaid(int paid) {
		mPaid = paid;
	}

	public int isPaid() {
		return mPaid;
	}

	public String getXmlContent() {
		// Dates are "yyyy-MM-dd HH:mm:ss" and the serial code is hex digits and letters, so
		// nothing needs escaping.
		return new StringBuilder("<root>")
				.append("<installDate>").append(mInstallDate).append("</installDate>")
				.append("<currentDate>").append(mCurrentDate).append("</currentDate>")
				.append("<serialRamdonKey>").append(mSerialRamdonKey).append("</serialRamdonKey>")
				.append("<serialCode>").append(mProductSerialCode).append("</serialCode>")
				.append("<paid>").append(mPaid).append("</paid>")
				.append("</root>").toString();
	}
}
