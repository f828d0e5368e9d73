package com.drasatro.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BetSlipJson {

    /**
     * None of these header fields are written by toJson; only entries is serialized.
     */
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
            // If entries is null, the exception is caught and "[]" is returned. If a put fails,
            // the objects already added stay and the rest are dropped.
            for(DigitCodeBean bean:entries){
                JSONObject jo = new JSONObject();
                jo.put("type",bean.typeCode);
                jo.put("qian",bean.qian);
                jo.put("qianZhu",bean.bigText);
                jo.put("qianZhong",bean.qianZhong);
                jo.put("bai",bean.bai);
                jo.put("baiZhu",bean.baiZhu);
                jo.put("baiZhong",bean.baiZhong);
                jo.put("shi",bean.periodText);
                jo.put("shiZhu",bean.issueNo);
                jo.put("shiZhong",bean.openTime);
                jo.put("ge",bean.ge);
                jo.put("geZhu",bean.geZhu);
                jo.put("geZhong",bean.bonusText);
                jo.put("ren2",bean.contentOneNoComma);
                jo.put("ren3",bean.contentTwoNoComma);
                jo.put("dingQian",bean.dingQian);
                jo.put("dingBai",bean.dingBai);
                jo.put("dingShi",bean.dingShi);
                jo.put("dingGe",bean.dingGe);
                jo.put("shaQian",bean.shaQian);
                jo.put("shaBai",bean.hundredSimple);
                jo.put("shaShi",bean.shaShi);
                jo.put("shaGe",bean.shaGe);
                jo.put("touWeiHe",bean.touWeiHe);
                jo.put("zhongDuHe",bean.thousandSimpleExt);
                jo.put("wenma",bean.wenma);
                jo.put("sishu",bean.sishu);
                jo.put("touWeiHeZhu",bean.touWeiHeZhu);
                jo.put("touWeiHeZhong",bean.touWeiHeZhong);
                jo.put("zhongDuHeZhu",bean.zhongDuHeZhu);
                jo.put("zhongDuHeZhong",bean.zhongDuHeZhong);
                jo.put("tbswHe",bean.tbswHe);
                jo.put("tbswHeZhu",bean.tbswHeZhu);
                jo.put("tbswHeZhong",bean.tbswHeZhong);
                jarr.put(jo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jarr.toString();
    }


}
