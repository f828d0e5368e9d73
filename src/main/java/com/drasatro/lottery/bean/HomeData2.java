package com.drasatro.lottery.bean;

import com.drasatro.common.utils.JsonParseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData2 {
	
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
	public ArrayList<DashiEntry> dashiList;
	public ArrayList<IssueInfo> posts;
	public String reserved1;
	public String reserved2;
	public String reserved3;
	
	/**
	 * Every exception is caught, so a failure part way through leaves later fields null. For
	 * example, posts may be partly filled and dashiList null.
	 */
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
			
			posts = new ArrayList<IssueInfo>();
			if (!json.isNull("data")) {
				JSONArray ja = json.getJSONArray("data");
				for (int i=0; i<ja.length(); i++) {
					IssueInfo info = new IssueInfo();
					JSONObject jo2 = ja.getJSONObject(i);
					// Ad entries are parsed as ads and may also carry postinfo parsed into the
					// same item.
					if (!jo2.isNull("ad") || !jo2.isNull("biz")) {
						info.parseAd(jo2);
					}
					info.userBean = jo2.isNull("userinfo") ? null : new UserBean(jo2.getJSONObject("userinfo"));
					if (!jo2.isNull("postinfo")) {
						info.parse(jo2.getJSONObject("postinfo"));
						if(!jo2.isNull("postappend")){
							info.parsePostAppend(jo2.getJSONArray("postappend"));
						}
					}
					posts.add(info);
				}
			}
			
			if(!json.isNull("dashiData")){
			    dashiList = new ArrayList<DashiEntry>();
			    JSONArray array = json.getJSONArray("dashiData");
			    int count = array.length();
			    for (int i = 0; i < count; i++) {
			        JSONObject object = array.optJSONObject(i);
			        if (object != null) {
			            String type = object.optString("type");
			            String typeDesc = object.optString("typeDesc");
			            // "count" is required and getString throws without it. type and typeDesc
			            // default to "".
			            String dashiCount = object.getString("count");
			            JSONArray array1 = object.optJSONArray("data");
			            if (array1 != null) {
			                int length = array1.length();
			                for (int j = 0; j < length; j++) {
			                    DashiEntry dashiEntry = new DashiEntry();
			                    // Groups are flattened: each user entry copies its group's type,
			                    // description and count.
			                    dashiEntry.count = dashiCount;
			                    dashiEntry.typeDesc = typeDesc;
			                    dashiEntry.type = type;
			                    JSONObject object1 = array1.optJSONObject(j);
			                    if(object1 != null){
			                        // A missing userinfo passes null, giving a UserBean with null
			                        // fields but non-null image holders.
			                        dashiEntry.user = new UserBean(object1.optJSONObject("userinfo"));
			                        JSONObject object2 = object1.optJSONObject("info");
			                        if(object2 != null){
			                            dashiEntry.max = object2.optString("max");
			                            dashiEntry.statics = object2.optString("statics");
			                            dashiEntry.returnRate = object2.optString("returnRate");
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
