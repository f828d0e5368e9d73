/*
 * Runs WeChat OAuth login as a static state machine. sendAuthRequest launches the authorization
 * through the WeChat SDK, and onAuthResponse stores the returned code. requestAccessToken then
 * exchanges that code for an access token and openid, and requestUserInfo fetches profile fields
 * into static fields that the getters read. Each step runs only from the state the previous step
 * left, so calls must come in that order. A failed token or profile request leaves the state at
 * its "requested" value until a new successful auth response arrives or reset is called. All state
 * is static and shared without synchronization.
 */
package com.drasatro.common.utils;

import android.content.Context;

import com.drasatro.common.web.HttpClientUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAuth {
    /**
     * The states are numbered in the order of the flow. Only CODE_RECEIVED, TOKEN_OBTAINED and
     * USERINFO_OBTAINED are checked.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_AUTH_REQUESTED = 1;
    private static final int STATE_CODE_RECEIVED = 2;
    private static final int STATE_TOKEN_REQUESTED = 3;
    private static final int STATE_TOKEN_OBTAINED = 4;
    private static final int STATE_USERINFO_REQUESTED = 5;
    private static final int STATE_USERINFO_OBTAINED = 6;
    private static int authState = STATE_IDLE;
    private static String accessToken;
    private static String authCode;
    private static String openId;
    private static String headImgUrl;
    private static String nickname;
    private static String city;
    private static String province;
    private static int sex;

    public static String getCity() {
        return city;
    }

    public static String getHeadImgUrl() {
        return headImgUrl;
    }

    public static String getNickname() {
        return nickname;
    }

    public static String getOpenId() {
        return openId;
    }

    public static String getProvince() {
        return province;
    }

    public static int getSex() {
        return sex;
    }

    /**
     * Both keys must be present. An error reply without them returns false and leaves the stored
     * token and openid unchanged.
     */
    private static boolean parseAccessToken(String json) {
        boolean success = false;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("access_token") && obj.has("openid")) {
                accessToken = obj.getString("access_token");
                openId = obj.getString("openid");
                success = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Non-OK responses, such as a cancelled login, leave the state where it was.
     */
    public static void onAuthResponse(SendAuth.Resp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            authCode = resp.code;
            authState = STATE_CODE_RECEIVED;
        }
    }

    /**
     * Requires openid. If a later key is missing, getString throws and the method returns false,
     * but the fields assigned before that key have already been overwritten.
     */
    private static boolean parseUserInfo(String json) {
        boolean success = false;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("openid")) {
                openId = obj.getString("openid");
                nickname = obj.getString("nickname");
                sex = obj.getInt("sex");
                province = obj.getString("province");
                city = obj.getString("city");
                headImgUrl = obj.getString("headimgurl");
                success = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Resets only the state. The token, code and profile fields keep their values.
     */
    public static void reset() {
        authState = STATE_IDLE;
    }

    public static boolean isUserInfoReady(){
        return STATE_USERINFO_OBTAINED == authState;
    }

    public static boolean isCodeReceived() {
        return STATE_CODE_RECEIVED == authState;
    }

    /**
     * Does nothing unless a code has been received. On an IOException or an unparsable reply, the
     * state stays at TOKEN_REQUESTED, so a second call returns at once.
     */
    public static void requestAccessToken(String appId, String secret) {
        if(STATE_CODE_RECEIVED != authState) return;
        authState = STATE_TOKEN_REQUESTED;
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                + "appid=" + appId
                + "&secret=" + secret
                + "&code=" + authCode
                + "&grant_type=authorization_code";
        try {
            if(parseAccessToken(HttpClientUtil.get(url))) {
                authState = STATE_TOKEN_OBTAINED;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The snsapi_userinfo scope is what the later userinfo request relies on. The state is set
     * after sendReq, so any earlier state is replaced by AUTH_REQUESTED.
     */
    public static void sendAuthRequest(Context context, String appId) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "dgj_login_wx";
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.sendReq(req);
        authState = STATE_AUTH_REQUESTED;
    }

    /**
     * Runs only after a token was obtained. On a failure, the state stays at USERINFO_REQUESTED
     * and the profile getters keep their previous values.
     */
    public static void requestUserInfo() {
        if(STATE_TOKEN_OBTAINED != authState) return;
        authState = STATE_USERINFO_REQUESTED;
        String url = "https://api.weixin.qq.com/sns/userinfo?"
                + "access_token=" + accessToken
                + "&openid=" + openId;
        try {
            if (parseUserInfo(HttpClientUtil.get(url))) {
                authState = STATE_USERINFO_OBTAINED;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
