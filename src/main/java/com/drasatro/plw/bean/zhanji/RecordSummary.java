/*
 * Parses a JSON object into a type, its description and a list of AbilityItem entries, one for
 * each element of the "abilityList" array. The outer parseFromJson builds each item through the
 * inner class, which copies nine string fields with empty-string defaults.
 */
package com.drasatro.plw.bean.zhanji;

import com.drasatro.common.utils.JsonParseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordSummary {

	public String type;

	public String typeDesc;

	public ArrayList<AbilityItem> abilityList;

	/**
	 * Inner, non-static class, so each instance is tied to a RecordSummary; the outer
	 * parseFromJson creates them through its own instance.
	 */
	public class AbilityItem {

		public String pos;

		public String posDesc;

		public String result;

		public String moreResult;

		public String morePostCount;

		public String max;

		public String returnRate;

		public String isDashi;

		public String demand;

		public void parseFromJson(JSONObject jsonObj) {

			try {
				pos = JsonParseUtils.optString(jsonObj, "pos", "");
				posDesc = JsonParseUtils.optString(jsonObj, "posDesc", "");
				result = JsonParseUtils.optString(jsonObj, "result", "");
				moreResult = JsonParseUtils.optString(jsonObj, "moreResult", "");
				morePostCount = JsonParseUtils.optString(jsonObj, "morePostCount", "");
				max = JsonParseUtils.optString(jsonObj, "max", "");
				returnRate = JsonParseUtils.optString(jsonObj, "returnRate", "");
				isDashi = JsonParseUtils.optString(jsonObj, "isDashi", "");
				demand = JsonParseUtils.optString(jsonObj, "demand", "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void parseFromJson(JSONObject jsonObj) {

		try {
			type = JsonParseUtils.optString(jsonObj, "type", "");
			typeDesc = JsonParseUtils.optString(jsonObj, "typeDesc", "");

			// The list is replaced before the array is read, so a missing "abilityList" key, which
			// makes getJSONArray throw, leaves an empty list rather than null or the old items.
			abilityList = new ArrayList<AbilityItem>();
			JSONArray srcAbilityList = jsonObj.getJSONArray("abilityList");
			for (int i = 0; i < srcAbilityList.length(); ++i) {
				AbilityItem item = new AbilityItem();
				item.parseFromJson(srcAbilityList.getJSONObject(i));
				abilityList.add(item);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
