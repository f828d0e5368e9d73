/*
 * Holds three unread-message counts as strings, read from JSON text or a JSON object and written
 * back out with toJson.
 */
package com.drasatro.lottery.bean;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCount {
	public String systemCount;
	public String atMeCount;
	public String sxSysCount;

	/**
	 * Null or empty text returns early and leaves all three counts null rather than "0"; malformed
	 * text makes the JSONObject constructor throw.
	 */
	public MessageCount(String jsonString) throws JSONException {
		if (jsonString == null || jsonString.length() == 0)
			return;

		JSONObject json = new JSONObject(jsonString);
		systemCount = JsonParseUtils.optString(json, "systemCount", "0");
		atMeCount = JsonParseUtils.optString(json, "atMeCount", "0");
		sxSysCount = JsonParseUtils.optString(json, "sxSysCount", "0");
	}
	
	public MessageCount(JSONObject json) throws JSONException {
		if (json != null) {		
			systemCount = JsonParseUtils.optString(json, "systemCount", "0");
			atMeCount = JsonParseUtils.optString(json, "atMeCount", "0");
			sxSysCount = JsonParseUtils.optString(json, "sxSysCount", "0");			
		}
	}

	public MessageCount() {

	}

	/**
	 * Null counts are left out, since put with a null value removes the key; reading the result
	 * back through the string constructor turns them into "0".
	 */
	public String toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("systemCount", systemCount);
			json.put("atMeCount", atMeCount);
			json.put("sxSysCount", sxSysCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
}
