/*
 * Holds five string fields that parseFromJson fills from the JSON keys of the same names, each
 * with an empty-string default.
 */
package com.drasatro.plw.bean.zhanji;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONObject;

public class BangStat {
	
	public String type;
	
	public String typeDesc;
	
	public String bangCount;
	
	public String twentyBangCount;
	
	public String thirtyBangCount;
	
	public void parseFromJson(JSONObject jsonObj) {
		
		try {
			
			type = JsonParseUtils.optString(jsonObj, "type", "");
			typeDesc = JsonParseUtils.optString(jsonObj, "typeDesc", "");
			bangCount = JsonParseUtils.optString(jsonObj, "bangCount", "");
			twentyBangCount = JsonParseUtils.optString(jsonObj, "twentyBangCount", "");
			thirtyBangCount = JsonParseUtils.optString(jsonObj, "thirtyBangCount", "");
			
		} catch (Exception ex) {
			// The exception is printed and swallowed, so fields assigned before the failure keep
			// their new values and the rest keep their old ones.
			ex.printStackTrace();
		}
	}

}
