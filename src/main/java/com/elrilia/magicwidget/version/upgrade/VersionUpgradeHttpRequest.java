package com.elrilia.magicwidget.version.upgrade;

import android.content.Context;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.weather.http.util.HttpUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the version server whether a newer version exists. The request is a JSON POST; the answer
 * is read by UpdateProtocol.
 */
public class VersionUpgradeHttpRequest {

	private static final String VERSION_CHECK_URL = "http://update.example/magicwidget/version/check";

	/**
	 * Blocks, so call it off the main thread. Returns the server's answer, or null when the request
	 * failed.
	 * 
	 * @param requestType 1 when the user asks from the About screen
	 * @param clientType the client platform, 2 for Android
	 */
	public static String getString(int requestType, String versionName, int versionCode, int clientType,
			Context context) {
		JSONObject request = new JSONObject();
		try {
			request.put("pkg", context.getPackageName());
			request.put("type", requestType);
			request.put("vname", versionName);
			request.put("vcode", versionCode);
			request.put("client", clientType);
			request.put("channel", context.getString(R.string.channel));
			request.put("lang", Locale.getDefault().toString());
		} catch (JSONException e) {
			return null;
		}
		return HttpUtil.postRequest(context, VERSION_CHECK_URL, 1, request.toString());
	}
}
