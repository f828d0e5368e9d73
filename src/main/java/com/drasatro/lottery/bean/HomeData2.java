/*
 * Parses the home screen response in one constructor pass into status strings, an optional sticky
 * block, the post list and a flattened list of master entries. Every failure is caught and
 * printed, so fields parsed before the error keep their values and fields after it stay null.
 */
package com.drasatro.lottery.bean;

import com.drasatro.common.utils.JsonParseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData2 {
	
	/**
	 * One user within a dashiData group; type, typeDesc and count are copied from the group onto
	 * each entry, and max, statics and returnRate come from the entry's info object.
	 */
	public static class DashiEntry {
		public UserBean user;
		public String typeDesc;
		public String type;
		public String count;
		public String statics;
		public String max;
		public String returnRate;
	}
	
	
	public String state;
	public String currentVersion;
	public String newestVersion;
	public String hasDashi;
	
	public HomeData sticky;
	/**
	 * Null when the response has no dashiData.
	 */
	public ArrayList<DashiEntry> dashiList;
	public ArrayList<IssueInfo> posts;
	public String reserved1;
	public String reserved2;
	public String reserved3;
	
	@SuppressWarnings("unused")
	public HomeData2(JSONObject json) {
		
		try {
			state = JsonParseUtils.optString(json, "state", "0");
			currentVersion = JsonParseUtils.optString(json, "currentVersion", "0");
			newestVersion = JsonParseUtils.optString(json, "newestVersion", "0");
			hasDashi = JsonParseUtils.optString(json, "hasDashi", "0");
			JSONObject jo = json.optJSONObject("sticky");
			if (jo != null && jo.length() > 0) {
				// A missing stickyInfo leaves sticky null.
				// HomeData receives the outer sticky object.
				JSONObject dataJo = jo.optJSONObject("stickyInfo");
				if (dataJo != null && dataJo.length() > 0)
					sticky = new HomeData(jo);
			}
			
			// Each data item yields one IssueInfo, even an item with neither ad nor postinfo.
			posts = new ArrayList<IssueInfo>();
			if (!json.isNull("data")) {
				JSONArray ja = json.getJSONArray("data");
				for (int i=0; i<ja.length(); i++) {
					IssueInfo info = new IssueInfo();
					JSONObject item = ja.getJSONObject(i);
					// Ad fields are parsed when either ad or biz is present, and the same item may
					// also carry postinfo.
					if (!item.isNull("ad") || !item.isNull("biz")) {
						info.parseAd(item);
					}
					info.userBean = item.isNull("userinfo") ? null : new UserBean(item.getJSONObject("userinfo"));
					if (!item.isNull("postinfo")) {
						info.parse(item.getJSONObject("postinfo"));
						// postappend is read only for items that have postinfo.
						if(!item.isNull("postappend")){
							info.parsePostAppend(item.getJSONArray("postappend"));
						}
					}
					posts.add(info);
				}
			}
			
			if(!json.isNull("dashiData")){
			    dashiList = new ArrayList<DashiEntry>();
			    // Groups are flattened: two groups with 3 and 2 entries give 5 DashiEntry objects,
			    // in group order.
			    JSONArray array = json.getJSONArray("dashiData");
			    int count = array.length();
			    for (int i = 0; i < count; i++) {
			        JSONObject object = array.optJSONObject(i);
			        if (object != null) {
			            String type = object.optString("type");
			            String typeDesc = object.optString("typeDesc");
			            // getString throws when count is missing, which stops parsing of this
			            // group and of every group after it.
			            String dashiCount = object.getString("count");
			            JSONArray entryArray = object.optJSONArray("data");
			            if (entryArray != null) {
			                int length = entryArray.length();
			                for (int j = 0; j < length; j++) {
			                    DashiEntry dashiEntry = new DashiEntry();
			                    dashiEntry.count = dashiCount;
			                    dashiEntry.typeDesc = typeDesc;
			                    dashiEntry.type = type;
			                    JSONObject entryJson = entryArray.optJSONObject(j);
			                    if(entryJson != null){
			                        // A missing userinfo passes null, which gives a UserBean
			                        // holding only its empty image holders and card list.
			                        dashiEntry.user = new UserBean(entryJson.optJSONObject("userinfo"));
			                        JSONObject infoJson = entryJson.optJSONObject("info");
			                        if(infoJson != null){
			                            dashiEntry.max = infoJson.optString("max");
			                            dashiEntry.statics = infoJson.optString("statics");
			                            dashiEntry.returnRate = infoJson.optString("returnRate");
			                        }
			                    }
			                    dashiList.add(dashiEntry);
			                }
			            }
			        }
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
