/*
 * Runs a GET with a new Apache client on each call. Timeouts and the user agent go into the client
 * parameters, the request's own headers are copied onto the GET, and the body of a 200 answer is
 * returned as a stream, unzipped when the server reports gzip. Any other status, or any exception,
 * is logged, sets the Result to an error and yields null. The client is kept in a field so that
 * release() can shut its connection manager down once the caller has read the stream.
 */
package com.evrotia.goweather.http;

import android.text.TextUtils;

import com.evrotia.core.util.Loger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * GET through the Apache HTTP client. The client ignores the JVM proxy properties, so
 * http.proxyHost / http.proxyPort are set on it as its default proxy.
 */
public class HttpClientExecutor extends HttpExecutor {
	private DefaultHttpClient mClient;

	@Override
	public InputStream doRefresh(String url, Request request, Result result) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, ServiceConstants.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, ServiceConstants.READ_TIMEOUT);
		HttpProtocolParams.setUserAgent(params, ServiceConstants.USER_AGENT);
		String proxyHost = System.getProperty("http.proxyHost");
		if (!TextUtils.isEmpty(proxyHost)) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
		}
		mClient = new DefaultHttpClient(params);
		HttpGet get = new HttpGet(url);
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			get.addHeader(header.getKey(), header.getValue());
		}
		// addHeader appends rather than replaces, so this gzip header is sent alongside any
		// Accept-Encoding the request already set.
		get.addHeader("Accept-Encoding", "gzip");
		try {
			HttpResponse response = mClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				Header encoding = entity.getContentEncoding();
				InputStream in = entity.getContent();
				if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
					in = new GZIPInputStream(in);
				}
				// The stream reads from the open connection, so release() must come only after it
				// is consumed, as Request.execute does in its finally block.
				return in;
			}
			Loger.d("HttpClientExecutor", url + " " + response.getStatusLine());
		} catch (Exception e) {
			Loger.d("HttpClientExecutor", url + " " + e);
		}
		result.setStatus(Result.STATUS_ERROR);
		return null;
	}

	@Override
	public void release() {
		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
			mClient = null;
		}
	}
}
