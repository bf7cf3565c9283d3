package com.evrotia.goweather.celllocation;

/**
 * One mobile cell: country and network code, cell id, area code and radio type ("gsm"/"cdma").
 */
public class CellIDInfo {
	public int mMobileCountryCode;
	public int mMobileNetworkCode;
	public int mCellId;
	public int mLocationAreaCode;
	public String mRadioType;
}
