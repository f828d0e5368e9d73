/*
 * Parses a statistics summary from JSON: flat string fields, an optional user, post info and
 * single statistics item, and a list of items. fillFromJson reads the strings first, derives the
 * split return-rate strings through formatReturnRate, then builds each nested object only when its
 * key is present.
 */
package com.drasatro.lottery.bean;

import android.text.TextUtils;

import com.drasatro.common.utils.JsonParseUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsDetail {
	/**
	 * Locale.US fixes the decimal separator to a dot, which formatReturnRate searches for.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * Splits returnRate into an integer part and a percent-suffixed decimal part: "12.5" formats
	 * to "12.50" and gives "12" and ".50%". Empty input gives "0" and ".00%"; unparsable input
	 * such as "abc" becomes the whole integer part with an empty decimal part.
	 */
	private void formatReturnRate() {
		if (TextUtils.isEmpty(returnRate)) {
			returnRateInt = "0";
			returnRateDecimal = ".00%";
		} else {
			try {
				float rate = Float.parseFloat(returnRate);
				String rateString = decimalFormat.format(rate);

				int dotIndex = rateString.indexOf(".");
				returnRateInt = rateString.substring(0, dotIndex);
				returnRateDecimal = rateString.substring(dotIndex) + "%";
			} catch (Exception e) {
				returnRateInt = returnRate;
				returnRateDecimal = "";
			}
		}
	}

	public String publishState;
	public String redRatio;
	public String hitDesc;
	public String hitCount;
	public String hitStandard;
	public String liveCount;
	public String returnRate;
	public String returnRateInt;
	public String returnRateDecimal;
	public ArrayList<StatisticsItem> infoList = null;
	public StatisticsItem info = null;
	public UserBean userInfo = null;
	public IssueInfo postInfo = null;

	/**
	 * Three JSON keys differ from their fields: publishPostState, reDu and huoCount. Exceptions
	 * are caught and printed, so fields read before a failure stay set; a non-object entry in
	 * infoList stops the loop with the earlier items kept.
	 */
	public void fillFromJson(JSONObject json) {
        try {
			publishState = JsonParseUtils.optString(json, "publishPostState", "");
			redRatio = JsonParseUtils.optString(json, "reDu", "");
			hitDesc = JsonParseUtils.optString(json, "hitDesc", "");
			hitCount = JsonParseUtils.optString(json, "hitCount", "");
			hitStandard = JsonParseUtils.optString(json, "hitStandard", "");
			liveCount = JsonParseUtils.optString(json, "huoCount", "");
			returnRate = JsonParseUtils.optString(json, "returnRate", "");

			formatReturnRate();

			JSONObject userJson = json.optJSONObject("userinfo");
			if (userJson != null) {
				userInfo = new UserBean(userJson);
			}

			JSONObject postJson = json.optJSONObject("postinfo");
			if (postJson != null) {
				postInfo = new IssueInfo();
				postInfo.parse(postJson);
			}

			JSONObject infoJson = json.optJSONObject("info");
			if (infoJson != null) {
				info = new StatisticsItem();
				info.fillFromJson(infoJson);
			}

			JSONArray infoListJson = json.optJSONArray("infoList");
			if (infoListJson != null) {
				infoList = new ArrayList<StatisticsItem>();

				for (int i = 0; i < infoListJson.length(); i++) {
					StatisticsItem item = new StatisticsItem();
					item.fillFromJson(infoListJson.getJSONObject(i));
					infoList.add(item);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
