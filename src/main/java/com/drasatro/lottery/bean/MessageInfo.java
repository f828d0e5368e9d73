/*
 * Builds a message from a JSON object, copying title, content and time with empty-string defaults,
 * and parses the "actionContent" field, which holds JSON array text, into a list of MessageAction
 * entries.
 */
package com.drasatro.lottery.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drasatro.common.utils.StringUtils;

public class MessageInfo {
    public String title;
    public String content;
    public String time;
    public List<MessageAction> actions;

    public MessageInfo(JSONObject json) {
        // A null object leaves every field null, including actions.
        if (json == null) return;
        title = json.optString("title", "");
        content = json.optString("content", "");
        time = json.optString("time", "");

        String actionContent = json.optString("actionContent");
        if (!TextUtils.isEmpty(actionContent)) {
            try {
                JSONArray jsonArray = new JSONArray(actionContent);
                // actions is created only for a non-empty array, so it stays null for an empty or
                // missing list; callers must check for null rather than for an empty list.
                if (jsonArray.length() > 0) {
                    actions = new ArrayList<>();
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        JSONObject jsonObject =
                                jsonArray.optJSONObject(i);
                        // Elements that are not objects are skipped and leave no placeholder.
                        if (jsonObject != null) {
                            MessageAction action = new MessageAction();
                            action.msgTitle = jsonObject.optString("msgTitle", "");
                            action.msgUrl = jsonObject.optString("msgUrl", "");
                            action.msgType = jsonObject.optString("msgType", "");

                            if (jsonObject.has("param") && !jsonObject.isNull
                                    ("param")) {
                                String param = jsonObject.optString("param", "");
                                // param is itself JSON text; a blank string leaves action.param
                                // null.
                                if (!StringUtils.isNullOrTrimmedEmpty(param))
                                    action.param = new JSONObject(param);
                            }

                            actions.add(action);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure in the array or in any param stops the loop, but entries added
                // before it stay; e.g. a bad param in the third element keeps the first two.
                e.printStackTrace();
            }
        }
    }

    public static class MessageAction {
        public String msgType;
        public String msgUrl;
        public String msgTitle;

        public JSONObject param;

        public String extra1;
        public String extra2;
        public String extra3;
    }
}
