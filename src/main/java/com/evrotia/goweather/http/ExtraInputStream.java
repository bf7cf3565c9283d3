package com.evrotia.goweather.http;

import java.io.InputStream;

/**
 * The extra stream for store some other information for whole http response
 * 
 */
public class ExtraInputStream {

	/**
	 * The stream is stored as given; nothing is wrapped or read here.
	 */
	public ExtraInputStream(boolean isGzip, InputStream in) {
		mIsGzip = isGzip;
		mInputStream = in;
	}

	public boolean mIsGzip;
	public InputStream mInputStream;

}
