/*
 * Holds coupon fields as strings read from a JSONObject and turns them back into one with the same
 * keys; type and title default to "", while expireTimes, standardCount and balanceCount default to
 * "0".
 */
package com.drasatro.lottery.bean;

import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class CouponInfo {
    public String type;
    public String title;
    public String expireTimes;
    public String standardCount;
    public String balanceCount;

    /**
     * Parsing an empty object gives each field its default value instead of leaving it null.
     */
    public CouponInfo() {
        parse(new JSONObject());
    }

    public CouponInfo(JSONObject js) {
        parse(js);
    }

    /**
     * Overwrites every field, so calling it again on a live instance resets any key missing from
     * js to its default.
     */
    public void parse(JSONObject js) {
        try {
            type = JsonParseUtils.optString(js, "type", "");
            title = JsonParseUtils.optString(js, "title", "");
            expireTimes = JsonParseUtils.optString(js, "expireTimes", "0");
            standardCount = JsonParseUtils.optString(js, "standardCount", "0");
            balanceCount = JsonParseUtils.optString(js, "balanceCount", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the JSONObject itself rather than a string, unlike the toJson of AdInfo2 and
     * ScreenInfo.
     */
    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            js.put("type", type);
            js.put("title", title);
            js.put("expireTimes", expireTimes);
            js.put("standardCount", standardCount);
            js.put("balanceCount", balanceCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }
}
