/*
 * Shows a real-name and identity-number form whose two fields stay read-only unless the passed-in
 * number is empty or the passed-in state is empty, "3" or "4"; only in those cases is the confirm
 * button shown. A confirm tap passes a debounce and local validation, then asks for confirmation,
 * and submitIdentityInfo shows a progress dialog and runs requestIdentityVerify on a pool thread.
 * That method reports the server outcome as a message to IdentityHandler. The handler dismisses
 * the dialog and then finishes with RESULT_OK, shows a toast, or logs the user out.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActEditShenfenzheng
        extends BaseActivity
{
    /**
     * Blocks a second submission while one is running; it is set on the main thread in
     * submitIdentityInfo and cleared on the worker thread once the request returns.
     */
    boolean submitting = false;
    IdentityHandler         handler;
    /**
     * idCardState decides below whether an existing number may be edited; zfbName is only copied
     * from the intent.
     */
    private String         zfbName, idCardState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_shenfenzheng);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_shenfenzheng);

        Intent intent = getIntent();
        String idCardNo = intent.getStringExtra("idCardNo");
        String idCardName = intent.getStringExtra("idCardName");
        idCardState = intent.getStringExtra("idCardState");
        zfbName = intent.getStringExtra("zfbName");
        // Missing or empty extras become "" so the setText calls and the emptiness check further
        // down see one form of value.
        if (TextUtils.isEmpty(idCardNo)) {
            idCardNo = "";
        }
        if (TextUtils.isEmpty(idCardName)) {
            idCardName = "";
        }

        // The screen starts locked, with the button hidden and both fields unfocusable, and the
        // branches below unlock it.
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        EditText nameEdit = findViewById(R.id.et_tag_1);
        nameEdit.setFocusable(false);
        nameEdit.setClickable(false);
        nameEdit.setFocusableInTouchMode(false);
        EditText idNoEdit = findViewById(R.id.et_tag_2);
        idNoEdit.setFocusable(false);
        idNoEdit.setClickable(false);
        idNoEdit.setFocusableInTouchMode(false);
        // With no stored number the form is always editable. With a stored number it is editable
        // only when the state is absent, "3" or "4"; for example, a non-empty number with state
        // "2" stays read-only and has no confirm button.
        if (!TextUtils.isEmpty(idCardNo)) {
            if (TextUtils.isEmpty(idCardState) || "3".equals(idCardState) || "4".equals(idCardState)) {
                findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
                nameEdit.setFocusable(true);
                nameEdit.setClickable(true);
                nameEdit.setFocusableInTouchMode(true);
                idNoEdit.setFocusable(true);
                idNoEdit.setClickable(true);
                idNoEdit.setFocusableInTouchMode(true);
            }
        }
        else {
            findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
            nameEdit.setFocusable(true);
            nameEdit.setClickable(true);
            nameEdit.setFocusableInTouchMode(true);
            idNoEdit.setFocusable(true);
            idNoEdit.setClickable(true);
            idNoEdit.setFocusableInTouchMode(true);
        }
        nameEdit.setText(idCardName);
        idNoEdit.setText(idCardNo);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Debounce: the time of the last accepted tap is kept as a view tag, and a tap
                // within 800 ms of it is dropped. Taps at 1000 and 1500 ms accept only the first;
                // one at 1900 ms is accepted (900 > 800). Dropped taps do not move the timestamp.
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime != null && (System.currentTimeMillis() - lastTime) <= 800) {
                    return;
                }
                v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                if (!validateIdentityInput()) {
                    return;
                }
                // Submission starts only from the dialog's confirm button; cancel passes a null
                // listener and does nothing.
                DialogUtils.showConfirm(ActEditShenfenzheng.this, R.string.dialog_tips, R.string.dlg_shimingxinxi_submit, R.string.str_confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        submitIdentityInfo();
                    }
                }, R.string.cancel, null);
            }
        });

        handler = new IdentityHandler(this);
    }

    /**
     * Checks run in order and stop at the first failure, which shows an alert: name non-empty,
     * number non-empty, then the trimmed number length must be 15 or 18. A 17-character number
     * fails the last check.
     */
    private boolean validateIdentityInput()
    {
        String nameValue = ((EditText) findViewById(R.id.et_tag_1)).getText().toString();
        String idValue = ((EditText) findViewById(R.id.et_tag_2)).getText().toString();
        if (TextUtils.isEmpty(nameValue)) {
            DialogUtils.showAlert(ActEditShenfenzheng.this, R.string.dialog_tips, R.string.str_xingmingbunengweikong, R.string.sure, null);
            return false;
        }
        else if (TextUtils.isEmpty(idValue)) {
            DialogUtils.showAlert(ActEditShenfenzheng.this, R.string.dialog_tips, R.string.str_shenfenzhenghaobunengweikong, R.string.sure, null);
            return false;
        }
        else if (idValue.trim().length() != 15 && idValue.trim().length() != 18) {
            DialogUtils.showAlert(ActEditShenfenzheng.this, R.string.dialog_tips, R.string.str_qingqianxiezhenshideshenfenzhenghao, R.string.sure, null);
            return false;
        }
        return true;
    }

    private void submitIdentityInfo()
    {
        if (submitting) {
            return;
        }
        submitting = true;
        LoadingDialogUtils.showProgressDialogById(ActEditShenfenzheng.this, R.string.progress_title, R.string.progress_message_dealing);
        // Field text is read here on the main thread, which owns the views, and handed to the
        // worker as final copies.
        final String nameText = ((EditText) findViewById(R.id.et_tag_1)).getText().toString().trim();
        final String idText = ((EditText) findViewById(R.id.et_tag_2)).getText().toString().trim();
        ThreadPoolUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Every space is removed, not just the outer ones, so "A B" is sent as "AB".
                requestIdentityVerify(nameText.replace(" ", "").trim(), idText.replace(" ", "").trim());
                // Reached for every outcome, because requestIdentityVerify catches its own
                // exceptions, so a failed request still allows a retry.
                submitting = false;
            }
        });
    }

    /**
     * Runs on the worker thread and blocks on the POST. It sends code 118 when the response code
     * is not "200", 119 when state is "-1", 93 when state is "1", 94 for any other state, and 6 on
     * any exception. Every code except 93 carries a message string.
     */
    private void requestIdentityVerify(String realName, String idCardNo)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("idcardName", realName);
            params.put("idcardNo", idCardNo);
            JSONObject response = HttpClient.request(ApiUrls.getSetShimingIdcardUrl(), "POST", params);
            String code = JsonParseUtils.optString(response, "code", "-1");
            if (!"200".equals(code)) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            // "ret" is read as a string and parsed again. When it is missing, "{}" gives state
            // "0", which takes the 94 branch.
            JSONObject retObj = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(retObj, "state", "0");
            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonParseUtils.optString(retObj, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            }
            if ("1".equals(state)) {
                handler.sendEmptyMessage(93);
            }
            else {
                Message message = Message.obtain();
                message.what = 94;
                message.obj = JsonParseUtils.optString(retObj, "rspMsg", getString(R.string.request_failed_2));
                handler.sendMessage(message);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Message message = Message.obtain();
            message.what = 6;
            message.obj = getResources().getString(R.string.request_failed_2);
            handler.sendMessage(message);
        }
    }

    /**
     * Built in onCreate on the main thread, so its messages are handled there. It reads the
     * activity through a weak reference and drops the message when the activity has been
     * collected.
     */
    private class IdentityHandler extends Handler
    {
        WeakReference<ActEditShenfenzheng> activityRef;

        IdentityHandler(ActEditShenfenzheng activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ActEditShenfenzheng activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every handled code dismisses the progress dialog. Code 93 sets RESULT_OK before
            // finish so the caller receives it.
            switch (msg.what) {
                case 93:
                    activity.setResult(RESULT_OK);
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.finish();
                    break;

                case 6:
                case 118:
                case 94:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null)
                        ToastUtils.showToast(activity, (String) msg.obj);
                    break;

                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The whole message is passed on, and its obj holds the server's text or the
                    // login-error fallback.
                    UserManager.logoutWithMessage(activity, msg);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause()
    {
        // The same label is passed to showAdIfExpired in onResume, which pairs the stored pause
        // time with that check.
        ActivityHelper.saveLastPauseTime(this, "编辑身份证信息-ActEditShenfenzheng");
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "编辑身份证信息-ActEditShenfenzheng");
    }

}
