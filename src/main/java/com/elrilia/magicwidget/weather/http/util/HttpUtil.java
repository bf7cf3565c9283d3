/*
 * postRequest does the network work and retries both on exceptions and on non-2xx codes. The two
 * package methods only turn request beans into JSONObjects, whose string form a caller can pass as
 * postData. Nothing here keeps state between calls.
 */
package com.elrilia.magicwidget.weather.http.util;

import android.content.Context;

import com.elrilia.magicwidget.weather.http.model.HttpRequestHeadBean;
import com.elrilia.magicwidget.weather.http.model.HttpRequestListBean;
import com.evrotia.core.util.Loger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP for the theme center (and the version check): the request body is JSON sent as the POST
 * body ("application/json; charset=utf-8"), the answer is read as UTF-8 text. The connection
 * honours the JVM proxy properties (http.proxyHost / http.proxyPort).
 */
public class HttpUtil {

	/**
	 * In milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 25000;

	/**
	 * Posts postData to url, trying at most tryTimes times. Returns the body of the first 2xx
	 * answer, or null when every try failed.
	 */
	public static String postRequest(Context context, String url, int tryTimes, String postData) {
		// A tryTimes of 0 or less sends nothing and returns null. Tries follow each other with no
		// pause, so with 3 tries a dead host can cost three full connect timeouts.
		for (int i = 0; i < tryTimes; i++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				// A null postData throws here and the catch logs it, so every try fails the same
				// way.
				out.write(postData.getBytes("utf-8"));
				out.close();
				if (connection.getResponseCode() / 100 == 2) {
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int len; (len = in.read(buffer)) != -1;) {
						result.write(buffer, 0, len);
					}
					in.close();
					// The body is decoded once at the end, so a UTF-8 character split across two
					// 4096-byte reads is not broken.
					return result.toString("utf-8");
				}
				// A non-2xx code such as 500 is logged, and the loop tries again.
				Loger.d("HttpUtil", url + " answered " + connection.getResponseCode());
			} catch (Exception e) {
				Loger.d("HttpUtil", url + " failed: " + e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * A JSONException only comes from values org.json rejects, such as a NaN or infinite double.
	 * The caller then gets null, never a partial header.
	 */
	public static JSONObject packagePheadJson(HttpRequestHeadBean bean) {
		try {
			JSONObject phead = new JSONObject();
			phead.put("launcherid", bean.mLauncherid);
			phead.put("lang", bean.mLang);
			phead.put("local", bean.mLocal);
			phead.put("channel", bean.mChannel);
			phead.put("imsi", bean.mImsi);
			phead.put("hasmarket", bean.mHasmarket);
			phead.put("sys", bean.mSys);
			phead.put("sdk", bean.mSdk);
			phead.put("dpi", bean.mDpi);
			phead.put("pversion", bean.mPversion);
			phead.put("net", bean.mNet);
			phead.put("androidid", bean.mAndroidid);
			phead.put("cversion", bean.mCversion);
			phead.put("clientid", bean.mClientid);
			phead.put("cvnum", bean.mCvnum);
			phead.put("sbuy", bean.mSbuy);
			phead.put("official", bean.mOfficial);
			phead.put("vip", bean.mVip);
			phead.put("mgtoken", bean.mMgtoken);
			phead.put("netlog", bean.mNetlog);
			return phead;
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject packageListRequestJson(HttpRequestListBean bean) {
		try {
			JSONObject request = new JSONObject();
			request.put("typeid", bean.mTypeid);
			request.put("itp", bean.mItp);
			request.put("must", bean.mMust);
			request.put("mark", bean.mMark);
			request.put("pageid", bean.mPageid);
			request.put("access", bean.mAccess);
			return request;
		} catch (JSONException e) {
			return null;
		}
	}
}
