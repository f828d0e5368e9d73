/*
 * Parses an event description and its "redIndex" array into IndexRange items, each a pair of ints
 * read with a default of 0.
 */
package com.drasatro.plw.bean.zhanji;

import com.drasatro.common.utils.JsonParseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedIndexEvent {

	public String eventDesc;
	
	public ArrayList<IndexRange> redIndexList;
	
	public void parseFromJson(JSONObject jsonObj) {

		try {
			eventDesc = JsonParseUtils.optString(jsonObj, "eventDesc", "");
			// Assigned before the array lookup, so if "redIndex" is absent or an element is not an
			// object, the caught exception leaves an empty or partly filled list instead of null.
			redIndexList = new ArrayList<RedIndexEvent.IndexRange>();
			JSONArray srcList = jsonObj.getJSONArray("redIndex");
			for (int i = 0; i < srcList.length(); ++i) {
				IndexRange item = new IndexRange();
				item.parseFromJson(srcList.getJSONObject(i));
				redIndexList.add(item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public class IndexRange {

		public int startIndex;
		
		public int endIndex;
		
		public void parseFromJson(JSONObject jsonObj) {
			
			try {
				
				startIndex = JsonParseUtils.optInt(jsonObj, "startIndex", 0);
				endIndex = JsonParseUtils.optInt(jsonObj, "endIndex", 0);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}

}
