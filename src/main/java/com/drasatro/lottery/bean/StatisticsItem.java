/*
 * Parses one statistics row from JSON, reading each field under a key of the same name with an
 * empty-string default, then splitting the return rate for display in the same two-decimal,
 * percent-suffixed form as StatisticsDetail.
 */
package com.drasatro.lottery.bean;

import android.text.TextUtils;

import com.drasatro.common.utils.JsonParseUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class StatisticsItem {
    /**
     * US symbols keep a dot as the separator whatever the device locale, and the dot search below
     * relies on that.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * The "##0.00" pattern keeps at least one integer digit and two decimals, so "0.5" gives "0"
     * and ".50%", and "85" gives "85" and ".00%". Empty returnRate gives "0" and ".00%"; text that
     * fails to parse is shown whole with no decimal part.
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

    /**
     * formatReturnRate has to stay after the returnRate read, since it derives both display fields
     * from it. Any exception is caught and printed, leaving the fields already read in place and
     * the rest at their earlier values.
     */
    public void fillFromJson(JSONObject json) {
        try {
            statics = JsonParseUtils.optString(json, "statics", "");
            max = JsonParseUtils.optString(json, "max", "");
            returnRate = JsonParseUtils.optString(json, "returnRate", "");
            issueAge = JsonParseUtils.optString(json, "issueAge", "");
            startIssue = JsonParseUtils.optString(json, "startIssue", "");
            dashiCount = JsonParseUtils.optString(json, "dashiCount", "");
            zhuGongContinueMatch = JsonParseUtils.optString(json, "zhuGongContinueMatch", "");
            zhuGongMatch = JsonParseUtils.optString(json, "zhuGongMatch", "");
            zhongDianContinueMatch = JsonParseUtils.optString(json, "zhongDianContinueMatch", "");
            zhongDianMatch = JsonParseUtils.optString(json, "zhongDianMatch", "");
            match = JsonParseUtils.optString(json, "match", "");
            continueMatch = JsonParseUtils.optString(json, "continueMatch", "");
            recentlyHitCount = JsonParseUtils.optString(json, "recentlyHitCount", "");
            moreStatics = JsonParseUtils.optString(json, "moreStatics", "");
            moreMax = JsonParseUtils.optString(json, "moreMax", "");
            moreMatch = JsonParseUtils.optString(json, "moreMatch", "");
            moreMaxContinueMatch = JsonParseUtils.optString(json, "moreMaxContinueMatch", "");
            zhong = JsonParseUtils.optString(json, "zhong", "");
            cuo = JsonParseUtils.optString(json, "cuo", "");
            que = JsonParseUtils.optString(json, "que", "");
            type = JsonParseUtils.optString(json, "type", "");
            typeDesc = JsonParseUtils.optString(json, "typeDesc", "");

            formatReturnRate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derived by formatReturnRate, not read from JSON.
     */
    public String returnRateInt;
    public String returnRateDecimal;
    public String statics;
    public String max;
    public String returnRate;
    public String issueAge;
    public String startIssue;
    public String dashiCount;
    public String zhuGongContinueMatch;
    public String zhuGongMatch;
    public String zhongDianContinueMatch;
    public String zhongDianMatch;
    public String match;
    public String continueMatch;
    public String recentlyHitCount;
    public String moreStatics;
    public String moreMax;
    public String moreMatch;
    public String moreMaxContinueMatch;
    public String zhong;
    public String cuo;
    public String que;
    public String type;
    public String typeDesc;
}
