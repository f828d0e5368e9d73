/*
 * Holds a user's profile, login state and master details parsed from JSON, and writes them back as
 * a JSON string. Each constructor leads into parseJson, which first recreates ossHead, ossThumb
 * and dashiCards. It then fills every field, using a default when the key is missing or null.
 * toJson produces a string that parseJson can read again, and returns null while uid is null.
 */
package com.drasatro.lottery.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

/**
 * 用户实体类
 */
public class UserBean {
	
	/**
	 * Values stored in level; parseJson defaults level to LEVEL_ZERO.
	 */
	public static int LEVEL_ZERO = 0;
	public static int LEVEL_ONE = 1;
	public static int LEVEL_TWO = 2;
	public static int LEVEL_THREE = 3;
	/**
	 * versionLoginByPhone of an account that logs in with its phone number.
	 */
	public static final int LOGIN_VERSION_PHONE = 1;
    /**
     * Defaults to "0" when absent. It stays null, and toJson returns null, only when the string
     * constructor gets empty input or the object constructor gets null.
     */
    public String uid;
    public String upk;
    /**
     * 登录方式，默认为2
     */
    public int loginType;
    /**
     * 帖子数
     */
    public String post;
    /**
     * 粉丝数
     */
    public String fans;
    /**
     * 关注数
     */
    public String atte;
    /**
     * 是否关注
     */
    public String rel;
    /**
     * 压缩缩略图
     */
    public OSSImageAttrBean ossThumb;
    /**
     * 头像图片
     */
    public OSSImageAttrBean ossHead;
    /**
     * 是否是超级达人
     */
    public String isDiamond;
    /**
     * 是否大师号
     */
    public String isDashi;
    
    /**
     * Falls back to nickname when name is missing or empty.
     */
    public String name;
    /**
     * 用户等级
     */
    public String vipLevel;
    /**
     * 用户等级文案描述
     */
    public String reward;
    /**
     * 用户成长值
     */
    public String vipScore;
    /**
     * 用户是否为管理员
     */
    public String isAdmin;
    /**
     * 性别，默认为1
     */
    public String sex;
    /**
     * 积分
     */
    public String score;
    /**
     * 是否预测达人
     */
    public String isDaren;
    /**
     * 包月到期时间
     */
    public String baoshiExpireTime;
    /**
     * 专士到期时间
     */
    public String zhuanshiExpireTime;
    /**
     * 包月数
     */
    public String baoMonth;
    /**
     * 是否VIP
     */
    public String isVIP;
    /**
     * VIP的到期时间
     */
    public String vipExpireTime;
    /**
     * 连红
     */
    public String plwLianHong;
    public String plwNiuPi;
    public String plwXinJin;
    /**
     * 令牌
     */
    public String token;
    /**
     * 帖子防复制标记，默认为0
     */
    public String postAntiCopy;
	/**
	 * token过期时间
	 */
	public String tokenExpireTime;
	/**
	 * 收益
	 */
	public String profit;
    /**
     * 彩蛋标记，默认为0
     */
    public String egg = "0";
    
    /*
     * 邀请码
     */
    public String inviteCode;
    /**
     * The contact fields default to an empty string.
     */
    public String qq;
    public String weixin;
    public String email;
    public String remark;
    public String joinDesc;
    /**
     * 账号登陆类型
     */
    public int versionLoginByPhone;
    
    //大师号
    public String joinCount;
    /**
     * The master fields default to an empty string, unlike the counters, which default to "0".
     */
    public String ranking;
    public String returnRate;
    public String prizeDesc;	//奖项描述
    public String reason;	//入驻理由
    
    /**
     * Non-null whenever parseJson has run; filled from dashiCardList and written back under the
     * same key.
     */
    public ArrayList<CouponInfo> dashiCards;

    /**
     * 登录来源 (2 = SMS code), kept with the saved user
     */
    public int loginFrom;
    /**
     * 账号级别 (LEVEL_ZERO..LEVEL_THREE), kept with the saved user
     */
    public int level;
    /**
     * 登录账号 (phone number or third-party account), kept with the saved user
     */
    public String loginAccount;
    /**
     * "1" when the account may post paid content
     */
    public String payFlag;
    /**
     * Why paid posting is limited; empty when it is not
     */
    public String payLimitMsg;
    
    /**
     * Null or empty input returns before parseJson, so every field stays null, including ossHead,
     * ossThumb and dashiCards; invalid JSON throws JSONException.
     */
    public UserBean(String jsonData) throws JSONException {
    	
    	if (jsonData == null || jsonData.length() == 0)
    		return;
    	parseJson(new JSONObject(jsonData));
    }
    
    /**
     * A null object still creates the image holders and the card list, then leaves the other
     * fields null.
     */
    public UserBean(JSONObject json) throws JSONException {
    	
    	parseJson(json);
    }
    
    /**
     * Parses an empty object, so every field takes its default: uid and upk "0", name "", sex "1"
     * and loginType 2.
     */
    public UserBean() {
    	
    	try {
			parseJson(new JSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    private void parseJson(JSONObject json) throws JSONException {
        ossHead = new OSSImageAttrBean();
        ossThumb = new OSSImageAttrBean();
        dashiCards = new ArrayList<CouponInfo>();
    	// Recreating the holders before this check keeps them non-null even for a null object.
    	if (json == null) return;
    	
        upk = JsonParseUtils.optString(json, "upk", "0");
        uid = JsonParseUtils.optString(json, "uid", "0");
        name = JsonParseUtils.optString(json, "name", "");
        if (TextUtils.isEmpty(name))
        	name = JsonParseUtils.optString(json, "nickname", "");
        sex = JsonParseUtils.optString(json, "sex", "1");
        // score and rel stay null when absent, and toJson then leaves them out, because
        // JSONObject.put with null removes the key.
        if (!json.isNull("score")) {
        	score = json.getString("score");
        }
        // Read as a long with default 2, then narrowed to int.
        loginType = JsonParseUtils.optLong(json, "loginType", 2L).intValue();
        // Left at 0 when absent; LOGIN_VERSION_PHONE is 1.
        if(!json.isNull("versionLoginByPhone")){
        	versionLoginByPhone = json.getInt("versionLoginByPhone");
        } 
        // ossHead
        if (!json.isNull("ossHead")) {
            // Reads the value with getString and parses it again, so both a nested object and a
            // string holding JSON are accepted.
            JSONObject ossHeadJson = new JSONObject(json.getString("ossHead"));
            if (!ossHeadJson.isNull("url")) {
                ossHead.url = ossHeadJson.getString("url");
            }
            if (!ossHeadJson.isNull("etag")) {
                ossHead.etag = ossHeadJson.getString("etag");
            }
        }
        // ossThumb
        if (!json.isNull("ossThumb")) {
            JSONObject ossThumbJson = new JSONObject(json.getString("ossThumb"));
            if (!ossThumbJson.isNull("url")) {
                ossThumb.url = ossThumbJson.getString("url");
            }
            if (!ossThumbJson.isNull("etag")) {
                ossThumb.etag = ossThumbJson.getString("etag");
            }
        }
        // ossThumb
        if (!json.isNull("ossThumbUrl")) {
            ossThumb.url = json.getString("ossThumbUrl");
        }
        if (!json.isNull("ossThumbEtag")) {
            ossThumb.etag = json.getString("ossThumbEtag");
        }

        if (!json.isNull("ossMd5Url")) {
            ossHead.url = json.getString("ossMd5Url");
        }
        if (!json.isNull("ossMd5Etag")) {
            ossHead.etag = json.getString("ossMd5Etag");
        }
        fans = JsonParseUtils.optString(json, "fans", "0");
        post = JsonParseUtils.optString(json, "post", "0");
        atte = JsonParseUtils.optString(json, "atte", "0");
        isVIP = JsonParseUtils.optString(json, "isVIP", "0");
        vipExpireTime = JsonParseUtils.optString(json, "vipExpireTime", "0");
        egg = JsonParseUtils.optString(json, "egg", "0");
        token = JsonParseUtils.optString(json, "token", "0");
        inviteCode = JsonParseUtils.optString(json, "inviteCode", "0");
        isDaren =JsonParseUtils.optString(json, "isDaren", "0");
        if (!json.isNull("rel")) {
        	rel = json.getString("rel");
        }
        vipLevel = JsonParseUtils.optString(json, "vipLevel", "0");
        reward = JsonParseUtils.optString(json, "reward", "0");
        vipScore = JsonParseUtils.optString(json, "vipScore", "0");
        isAdmin = JsonParseUtils.optString(json, "isAdmin", "0");
        baoMonth = JsonParseUtils.optString(json, "baoMonth", "0");
        baoshiExpireTime = JsonParseUtils.optString(json, "baoshiExpireTime", "0");
        zhuanshiExpireTime = JsonParseUtils.optString(json, "zhuanshiExpireTime", "0");
        
        joinCount = JsonParseUtils.optString(json, "joinCount", "");
        ranking = JsonParseUtils.optString(json, "ranking", "");
        returnRate = JsonParseUtils.optString(json,"returnRate", "");
        prizeDesc = JsonParseUtils.optString(json, "prizeDesc", "");
        reason = JsonParseUtils.optString(json, "reason", "");
        isDashi = JsonParseUtils.optString(json, "isDashi", "");
        isDiamond = JsonParseUtils.optString(json, "isDiamond", "0");
        qq = JsonParseUtils.optString(json, "qq", "");
        weixin = JsonParseUtils.optString(json, "weixin", "");
        email = JsonParseUtils.optString(json, "email", "");
        
        remark = JsonParseUtils.optString(json,"remark", "");
        joinDesc = JsonParseUtils.optString(json,"joinDesc", "");
        
        plwLianHong = JsonParseUtils.optString(json, "plwLianHong", "");
    	plwNiuPi = JsonParseUtils.optString(json, "plwNiuPi", "");
    	plwXinJin = JsonParseUtils.optString(json, "plwXinJin", "");
    	
    	if (!json.isNull("dashiCardList")) {
    		JSONArray ja = json.getJSONArray("dashiCardList");
    		for (int i=0; i<ja.length(); i++) {
    			JSONObject cardJson = ja.getJSONObject(i);
    			dashiCards.add(new CouponInfo(cardJson));
    		}
    	}
    	// Stored as profit but read and written under the key shouyi.
    	profit = JsonParseUtils.optString(json, "shouyi", "");
        postAntiCopy =  JsonParseUtils.optString(json,"postAntiCopy", "0");
        // Uses optInt, so a missing or non-numeric value falls back to 0.
        loginFrom = json.optInt("loginFrom", 0);
        level = json.optInt("level", LEVEL_ZERO);
        loginAccount = JsonParseUtils.optString(json, "loginAccount", "");
        payFlag = JsonParseUtils.optString(json, "payFlag", "0");
        payLimitMsg = JsonParseUtils.optString(json, "payLimitMsg", "");
    }
    
    /**
     * Serialises every parsed field plus tokenExpireTime, which parseJson does not read. Null
     * values are dropped by put. A JSONException is printed, and the partly filled object is still
     * returned as a string.
     */
    public String toJson() {
    	
    	String result = null;
    	if (uid != null) {
    		JSONObject jo = new JSONObject();
    		try {
				jo.put("uid", uid);
				jo.put("upk", upk);
				jo.put("name", name);
	    		jo.put("sex", sex);
	    		jo.put("score", score);
	    		jo.put("loginType", loginType);
	    		jo.put("versionLoginByPhone", versionLoginByPhone);
	    		jo.put("ossHead", ossHead.toJson());
	    		jo.put("ossThumb", ossThumb.toJson());
	    		jo.put("fans", fans);
	    		jo.put("post", post);
	    		jo.put("atte", atte);
	    		jo.put("isVIP", isVIP);
	    		jo.put("vipExpireTime", vipExpireTime);
	    		jo.put("egg", egg);
	    		jo.put("token", token);
	    		jo.put("tokenExpireTime", tokenExpireTime);
	    		jo.put("inviteCode", inviteCode);
	    		jo.put("isDaren", isDaren);
	    		jo.put("rel", rel);
	    		jo.put("vipLevel", vipLevel);
	    		jo.put("reward", reward);
	    		jo.put("vipScore", vipScore);
	    		jo.put("isAdmin", isAdmin);
	    		
	    		jo.put("joinCount", joinCount);
	    		jo.put("ranking", ranking);
	    		jo.put("returnRate", returnRate);
	    		jo.put("prizeDesc", prizeDesc);
	    		jo.put("reason", reason);
	    		jo.put("zhuanshiExpireTime", zhuanshiExpireTime);
	    		jo.put("baoshiExpireTime", baoshiExpireTime);
	    		jo.put("qq", qq);
	    		jo.put("weixin", weixin);
	    		jo.put("email", email);
	    		jo.put("remark", remark);
	    		jo.put("joinDesc", joinDesc);
	    		jo.put("isDashi", isDashi);
	    		jo.put("isDiamond", isDiamond);
	    		jo.put("plwLianHong", plwLianHong);
	        	jo.put("plwNiuPi", plwNiuPi);
				jo.put("plwXinJin", plwXinJin);
				jo.put("shouyi", profit);
				
				JSONArray ja = new JSONArray();
				for (int i=0; i<dashiCards.size(); i++) {
					ja.put(dashiCards.get(i).toJson());
				}
				// Written under dashiCardList, the key parseJson reads cards from.
				jo.put("dashiCardList", ja);
				jo.put("postAntiCopy", postAntiCopy);
				jo.put("loginFrom", loginFrom);
				jo.put("level", level);
				jo.put("loginAccount", loginAccount);
				jo.put("payFlag", payFlag);
				jo.put("payLimitMsg", payLimitMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			result = jo.toString();
    	}
    	
    	return result;
    }
    
}
