package com.evrotia.goweather.http;

import android.content.Context;

import com.evrotia.core.util.Loger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request to the weather server: the path of ServiceConstants, query parameters and
 * headers. A header added twice keeps the last value. execute() answers the JSON object the server
 * sends, or null with the reason in the Result.
 */
public class Request {
	private StringBuilder mUrl = new StringBuilder();
	private Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	public Request(String path) {
		mUrl.append(ServiceConstants.STR_HTTP).append(ServiceConstants.SERVER_HOST).append(path);
	}

	public void addParam(String name, String value) {
		try {
			mUrl.append(mUrl.indexOf("?") < 0 ? '?' : '&').append(name).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public String getUrl() {
		return mUrl.toString();
	}

	/**
	 * Blocking; call it off the main thread. Null when there is no network (status 3), or the
	 * server could not be reached, answered an HTTP error or a status other than 1 (status 6).
	 */
	public JSONObject execute(Context context, Result result) {
		HttpExecutor executor = HttpExecutorContext.getHttpExecutor();
		try {
			if (!executor.checkNetwork(result, context)) {
				result.setStatus(Result.STATUS_NO_NETWORK);
				return null;
			}
			InputStream in = executor.doRefresh(getUrl(), this, result);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			if (json.optInt("status") == 1) {
				result.setStatus(Result.STATUS_OK);
				return json;
			}
		} catch (Exception e) {
			Loger.d("Request", getUrl() + " " + e);
		} finally {
			executor.release();
		}
		result.setStatus(Result.STATUS_ERROR);
		return null;
	}
}
