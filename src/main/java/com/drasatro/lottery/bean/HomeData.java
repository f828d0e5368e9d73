/*
 * Builds a UserBean from the "userinfo" object and, only when that object is non-empty, a
 * StickyInfo from "stickyInfo".
 */
package com.drasatro.lottery.bean;

import org.json.JSONObject;

/**
 * 包含 userinfo 与 stickyInfo 的数据
 */
public class HomeData {

    public UserBean userInfo;
    public StickyInfo stickyInfo;

    public HomeData(JSONObject js) {
        parse(js);
    }

    /**
     * org.json getJSONObject throws when a key is missing or not an object; the catch then leaves
     * later fields null, so a missing "userinfo" also skips stickyInfo.
     */
    public void parse(JSONObject json) {
        try {
            userInfo = new UserBean(json.getJSONObject("userinfo"));
            JSONObject stickyJson = json.getJSONObject("stickyInfo");
            if(stickyJson != null && stickyJson.length()>0){
                stickyInfo = new StickyInfo(stickyJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
