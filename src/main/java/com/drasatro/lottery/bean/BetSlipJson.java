/*
 * Carries one bet slip's draw details and its DigitCodeBean entries, but toJson writes only the
 * entries.
 */
package com.drasatro.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;

public class BetSlipJson {

    public String lotteryName;
    public String issueNo;
    public String openTime;
    public String drawNumber;
    public String bonus;
    public String status;
    public String remark;
    public ArrayList<DigitCodeBean> entries;

    // 将各投注项序列化为 JSON 数组字符串
    public String toJson(){
        JSONArray jarr = new JSONArray();
        try {
            // A null entries list throws here and is caught, so toJson returns "[]". If a later
            // entry fails, the entries already added are still returned.
            for(DigitCodeBean bean:entries){
                // DigitCodeBean writes the keys of its own type (qian/qianZhu/qianZhong ... tbswHe).
                jarr.put(bean.toJson());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jarr.toString();
    }


}
