/*
 * Keeps the same contract as the Apache variant, but over HttpURLConnection: it returns the body
 * of a 200 answer (unzipped for gzip), or null with an error status. The connection stays in a
 * field until release() disconnects it.
 */
package com.evrotia.goweather.http;

import com.evrotia.core.util.Loger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * GET through HttpURLConnection, which follows the JVM proxy properties by itself.
 */
public class HttpURLConnectionExecutor extends HttpExecutor {
	private HttpURLConnection mConnection;

	@Override
	public InputStream doRefresh(String url, Request request, Result result) {
		try {
			mConnection = (HttpURLConnection) new URL(url).openConnection();
			mConnection.setConnectTimeout(ServiceConstants.CONNECTION_TIMEOUT);
			mConnection.setReadTimeout(ServiceConstants.READ_TIMEOUT);
			mConnection.setRequestProperty("User-Agent", ServiceConstants.USER_AGENT);
			mConnection.setRequestProperty("Accept-Encoding", "gzip");
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				// These are set after the defaults, and setRequestProperty replaces earlier
				// values, so a request header named User-Agent or Accept-Encoding overrides the
				// value set above.
				mConnection.setRequestProperty(header.getKey(), header.getValue());
			}
			// getResponseCode opens the connection. A non-200 code falls through to the error
			// status without a log line, unlike the exception path.
			if (mConnection.getResponseCode() == 200) {
				InputStream in = mConnection.getInputStream();
				if ("gzip".equalsIgnoreCase(mConnection.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				return in;
			}
		} catch (Exception e) {
			Loger.d("HttpURLConnectionExecutor", url + " " + e);
		}
		result.setStatus(Result.STATUS_ERROR);
		return null;
	}

	@Override
	public void release() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}
}
