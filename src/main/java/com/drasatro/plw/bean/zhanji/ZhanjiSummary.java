/*
 * Holds summary statistics parsed from JSON. loadFromJson copies four string fields, each given an
 * empty-string fallback, inside one try block that only prints any exception.
 */
package com.drasatro.plw.bean.zhanji;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * 战绩统计
 */
public class ZhanjiSummary {
    public String statics; // 出现总计
    public String max; // 最大连续未出
    public String returnRate; // 回报率
    public String dashi; // 出现大师


    /**
     * 初始化战绩统计
     */
    public void loadFromJson(JSONObject jsonObj){
        try {
            statics = JsonParseUtils.optString(jsonObj, "statics", "");
            dashi = JsonParseUtils.optString(jsonObj, "dashi", "");
            max = JsonParseUtils.optString(jsonObj, "max", "");
            returnRate = JsonParseUtils.optString(jsonObj, "returnRate", "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
