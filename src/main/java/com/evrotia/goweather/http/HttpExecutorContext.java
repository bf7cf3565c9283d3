package com.evrotia.goweather.http;

public class HttpExecutorContext {
	/**
	 * get HttpExecutor
	 */
	public static HttpExecutor getHttpExecutor() {
		// This is always true, so this overload always returns an HttpClientExecutor.
		boolean executorType = true;
		return executorType ? new HttpClientExecutor()
				: new HttpURLConnectionExecutor();
	}

	public static HttpExecutor getHttpExecutor(boolean isApacheHttpClient) {
		return isApacheHttpClient ? new HttpClientExecutor()
				: new HttpURLConnectionExecutor();
	}
}
