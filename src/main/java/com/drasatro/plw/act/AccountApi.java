package com.drasatro.plw.act;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the account list screens (blacklist, favourites, follows, messages, a user's page, account
 * cancelling) share: the signed-in request body, the reply envelope and a plain list adapter.
 */
final class AccountApi {
    /** The handler messages unwrap posts: a rejected request, a failed one, an expired login. */
    static final int MSG_FAIL = 6, MSG_INVALID = 118, MSG_LOGOUT = 119;

    private AccountApi() {
    }

    /** The body every signed-in request starts from: upk, deviceType "1", deviceId and token. */
    static JSONObject baseParams(Context context) throws JSONException {
        JSONObject para = new JSONObject();
        para.put("upk", UserManager.getUserId());
        para.put("deviceType", "1");
        para.put("deviceId", DeviceUtils.getDeviceId(context));
        para.put("token", UserManager.getUserToken());
        return para;
    }

    /** POSTs para to url and unwraps the reply as {@link #unwrap} does. */
    static JSONObject post(Context context, Handler handler, String url, JSONObject para) throws Exception {
        return unwrap(context, handler, HttpClient.request(url, "POST", para));
    }

    /**
     * Unwraps the reply envelope: the "ret" object on code "200" and state "1"; otherwise posts
     * MSG_INVALID, MSG_LOGOUT (state "-1") or MSG_FAIL with the message to show and returns null.
     */
    static JSONObject unwrap(Context context, Handler handler, JSONObject reply) throws JSONException {
        if (!"200".equals(JsonParseUtils.optString(reply, "code", "-1"))) {
            handler.sendMessage(handler.obtainMessage(MSG_INVALID, context.getString(R.string.msg_invalid_request)));
            return null;
        }
        JSONObject ret = new JSONObject(JsonParseUtils.optString(reply, "ret", "{}"));
        String state = JsonParseUtils.optString(ret, "state", "0");
        if ("-1".equals(state)) {
            handler.sendMessage(handler.obtainMessage(MSG_LOGOUT,
                    JsonParseUtils.optString(ret, "rspMsg", context.getString(R.string.login_code_error))));
            return null;
        }
        if (!"1".equals(state)) {
            handler.sendMessage(handler.obtainMessage(MSG_FAIL,
                    JsonParseUtils.optString(ret, "rspMsg", context.getString(R.string.request_failed_2))));
            return null;
        }
        return ret;
    }

    /** A list adapter over items; subclasses bind the rows. */
    abstract static class ItemsAdapter<T> extends BaseAdapter {
        final ArrayList<T> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
