/*
 * Holds three string fields that parseFromJson copies from the matching JSON keys, each defaulting
 * to an empty string; any exception is printed and swallowed.
 */
package com.drasatro.plw.bean.zhanji;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONObject;

public class IssueRecord {
	
	public String countryIssue;
	
	public String issue;
	
	public String returnRate;

	public void parseFromJson(JSONObject jsonObj) {

		try {
			
			countryIssue = JsonParseUtils.optString(jsonObj, "countryIssue", "");
			issue = JsonParseUtils.optString(jsonObj, "issue", "");
			returnRate = JsonParseUtils.optString(jsonObj, "returnRate", "");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
