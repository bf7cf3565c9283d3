package com.evrotia.goweather.http;

public class HttpExecutorContext {
	/**
	 * get HttpExecutor
	 */
	public static HttpExecutor getHttpExecutor() {
		// This overload always returns an HttpClientExecutor.
		return getHttpExecutor(true);
	}

	public static HttpExecutor getHttpExecutor(boolean isApacheHttpClient) {
		return isApacheHttpClient ? new HttpClientExecutor()
				: new HttpURLConnectionExecutor();
	}
}
