package com.evrotia.goweather.http;

/**
 * Outcome of one request: the network type found by HttpExecutor.checkNetwork and the status of
 * the answer. The status codes are those of the weather update broadcast's error code.
 */
public class Result {
	public static final int STATUS_OK = 1;
	public static final int STATUS_NO_NETWORK = 3;
	public static final int STATUS_ERROR = 6;

	private int mNetType;
	private int mStatus = STATUS_OK;

	public void setNetType(int netType) {
		mNetType = netType;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}
}
