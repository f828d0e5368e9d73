/*
 * Holds two blocking-style server calls that post the signed-in user's id, token, device id and
 * device type "1" as JSON. Each call returns the reply's "ret" field as a string when the reply's
 * "code" is "200". On any other code, or on any exception while building or sending, it returns
 * "{}". submitPushConfig adds only those settings whose arguments are non-empty.
 */
package com.drasatro.plw.biz;

import android.app.Activity;
import android.text.TextUtils;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;

import org.json.JSONObject;

public class ForumApi {
    public static String requestUserData(Activity act) {
        String responseStr = "{}";
        try {
            JSONObject param = new JSONObject();
            param.put("upk", UserManager.getUserId());
            param.put("deviceType", "1");
            param.put("deviceId", DeviceUtils.getDeviceId(act));
            param.put("token", UserManager.getUserToken());

            JSONObject result = HttpClient.request(ApiUrls.getUserConfigAllUrl(), "POST",
                    param);

            // A reply with no "code" defaults to "-1" and so counts as failure, giving "{}".
            if (!"200".equals(JsonParseUtils.optString(result, "code", "-1"))) {
                return "{}";
            } else {
                // A successful reply without "ret" still yields "{}".
                responseStr = JsonParseUtils.optString(result, "ret", "{}");
            }

        } catch (Exception e) {
            // Failures are only printed, so callers cannot tell an error from an empty result.
            e.printStackTrace();
        }
        return responseStr;
    }


    public static String submitPushConfig(Activity act, String post, String comment, String attention, String useSound, String advertise, String postForwardable) {
        String responseStr = "{}";
        try {
            JSONObject param = new JSONObject();
            param.put("upk", UserManager.getUserId());
            param.put("deviceType", "1");
            param.put("deviceId", DeviceUtils.getDeviceId(act));
            param.put("token", UserManager.getUserToken());
            // Null or empty arguments are left out of the body, so a caller can send one setting
            // and omit the rest.
            if (!TextUtils.isEmpty(post)) {
                param.put("newPost", post);
            }
            if (!TextUtils.isEmpty(comment)) {
                param.put("newComment", comment);
            }
            if (!TextUtils.isEmpty(attention)) {
                param.put("newAtte", attention);
            }

            if (!TextUtils.isEmpty(useSound)) {
                param.put("useSound", useSound);
            }
            if (!TextUtils.isEmpty(advertise)) {
                param.put("advertise", advertise);
            }
            if (!TextUtils.isEmpty(postForwardable)) {
                // The postForwardable argument travels under the key "postAntiCopy".
                param.put("postAntiCopy", postForwardable);
            }
            JSONObject result = HttpClient.request(ApiUrls.getSetPushConfigUrl(), "POST",
                    param);

            if (!"200".equals(JsonParseUtils.optString(result, "code", "-1"))) {
                return "{}";
            } else {
                responseStr = JsonParseUtils.optString(result, "ret", "{}");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStr;
    }
}
