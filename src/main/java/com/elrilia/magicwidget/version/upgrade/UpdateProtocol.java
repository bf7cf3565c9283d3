package com.elrilia.magicwidget.version.upgrade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version server's answer: {"action": int, "vernum": int, "url": string, "tip": string}.
 * action: 2 update, 3 update if vernum differs from the running version code, anything else no
 * update; an answer that does not parse gives -1 (check failed).
 */
public class UpdateProtocol {

	public int mUpdateAction = -1;
	public int mNewVerNum;
	/**
	 * The download url, or on the market channel "marketUri||downloadUrl".
	 */
	public String mUpdateUrl;
	public String mUpdateTip;

	public void parseResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			mNewVerNum = json.optInt("vernum", 0);
			mUpdateUrl = json.optString("url", "");
			mUpdateTip = json.optString("tip", "");
			mUpdateAction = json.getInt("action");
		} catch (JSONException e) {
			mUpdateAction = -1;
		}
	}
}
