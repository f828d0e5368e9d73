/*
 * Turns a notification's "param" extra into an app action. It starts ActMain as a new task, parses
 * the JSON into a MessageInfo.MessageAction, passes it to ActionRouter.dispatchAction, and then
 * finishes without showing a layout of its own.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.lottery.bean.MessageInfo;
import com.drasatro.plw.biz.ActionRouter;

import org.json.JSONObject;

public class ActNotification extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String param = getIntent().getStringExtra("param");
        Intent intent = new Intent();
        // ActMain is started before parsing, so it is launched even if param is missing or
        // malformed.
        intent.setClass(ActNotification.this, ActMain.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);

        // These defaults remain if an inner read throws; a params value of "{}" then yields an
        // empty JSONObject.
        String msgType = "";
        String url = "";
        String params = "{}";
        try {
            // A missing or non-JSON param makes this throw. The outer catch logs it and skips
            // dispatch, and finish still runs.
            JSONObject paramJson = new JSONObject(param);

            msgType = JsonParseUtils.optString(paramJson, "msgType", "");
            try {
                url = JsonParseUtils.optString(paramJson, "url", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                params = JsonParseUtils.optString(paramJson, "param", "{}");
            } catch (Exception e) {
                e.printStackTrace();
            }

            MessageInfo.MessageAction messageAction = new MessageInfo.MessageAction();
            messageAction.msgType = msgType;
            messageAction.msgUrl = url;
            // A params string that is not a JSON object throws here. The outer catch handles it,
            // so nothing is dispatched.
            messageAction.param = new JSONObject(params);

            ActionRouter.dispatchAction(
                    this,
                    messageAction);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "notification-ActNotification");

    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "notification-ActNotification");

        super.onPause();
    }
}
