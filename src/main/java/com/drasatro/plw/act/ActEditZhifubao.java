/*
 * Shows a form for an Alipay name and account, prefilled from intent extras. Both fields stay
 * read-only unless the account is empty or the passed-in state is empty, "3" or "4", and only in
 * those cases is the confirm button shown. Two help views open ActWebView with a help URL and
 * title. A confirm tap passes a debounce and non-empty checks, asks for confirmation, and
 * submitAlipayForm shows a progress dialog and runs requestAlipayBind on a pool thread. That
 * method sends the outcome to AlipayHandler, which dismisses the dialog and then finishes with
 * RESULT_OK, toasts, or logs the user out.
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

public class ActEditZhifubao
        extends BaseActivity
{
    /**
     * Set on the main thread when a submission starts and cleared by the worker after
     * requestAlipayBind returns; while set, further submits are ignored.
     */
    boolean submitting = false;
    /**
     * state comes from the intent and controls editability; idcardName is stored from the intent.
     */
    private String state, idcardName;
    private AlipayHandler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_zhifubao);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_zhifubao_zhanghao);

        // Both help listeners use the same 800 ms debounce as the confirm button and differ only
        // in the URL string resource opened.
        findViewById(R.id.tag_1_state).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime != null && (System.currentTimeMillis() - lastTime) <= 800) {
                    return;
                }
                v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                Intent intent = new Intent();
                intent.setClass(ActEditZhifubao.this, ActWebView.class);
                intent.putExtra("url", getString(R.string.url_zhifubao_help_name));
                intent.putExtra("title", getString(R.string.str_bangzhu));
                startActivity(intent);
            }
        });
        findViewById(R.id.tag_2_state).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime != null && (System.currentTimeMillis() - lastTime) <= 800) {
                    return;
                }
                v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                Intent intent = new Intent();
                intent.setClass(ActEditZhifubao.this, ActWebView.class);
                intent.putExtra("url", getString(R.string.url_zhifubao_help_account));
                intent.putExtra("title", getString(R.string.str_bangzhu));
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        String zfbName = intent.getStringExtra("zfbName");
        String zfbAccount = intent.getStringExtra("zfbAccount");
        state = intent.getStringExtra("state");
        idcardName = intent.getStringExtra("idcardName");
        // Missing extras become "" so the fields are filled and the account check below sees one
        // form of value.
        if (TextUtils.isEmpty(zfbName)) {
            zfbName = "";
        }
        if (TextUtils.isEmpty(zfbAccount)) {
            zfbAccount = "";
        }

        // Fields are filled before being locked, so stored values show even when editing stays
        // disabled.
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        EditText nameEdit = findViewById(R.id.et_tag_1);
        nameEdit.setText(zfbName);
        nameEdit.setFocusable(false);
        nameEdit.setClickable(false);
        nameEdit.setFocusableInTouchMode(false);
        EditText accountEdit = findViewById(R.id.et_tag_2);
        accountEdit.setText(zfbAccount);
        accountEdit.setFocusable(false);
        accountEdit.setClickable(false);
        accountEdit.setFocusableInTouchMode(false);
        // With no stored account the form is always editable. With one, it is editable only when
        // state is absent, "3" or "4"; a stored account with state "2" stays read-only with no
        // confirm button.
        if (!TextUtils.isEmpty(zfbAccount)) {
            if (TextUtils.isEmpty(state) || "3".equals(state) || "4".equals(state)) {
                findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
                nameEdit.setFocusable(true);
                nameEdit.setClickable(true);
                nameEdit.setFocusableInTouchMode(true);
                accountEdit.setFocusable(true);
                accountEdit.setClickable(true);
                accountEdit.setFocusableInTouchMode(true);
            }
        }
        else {
            findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
            nameEdit.setFocusable(true);
            nameEdit.setClickable(true);
            nameEdit.setFocusableInTouchMode(true);
            accountEdit.setFocusable(true);
            accountEdit.setClickable(true);
            accountEdit.setFocusableInTouchMode(true);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The last accepted tap time lives in a view tag; taps within 800 ms are ignored
                // and do not reset it. Taps at 0 and 700 ms accept only the first; one at 900 ms
                // is accepted.
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime != null && (System.currentTimeMillis() - lastTime) <= 800) {
                    return;
                }
                v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                if (!validateAlipayInput()) {
                    return;
                }
                // Submission happens only through the dialog's confirm button; cancel has a null
                // listener.
                DialogUtils.showConfirm(ActEditZhifubao.this, R.string.dialog_tips, R.string.dlg_shimingxinxi_submit, R.string.str_confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        submitAlipayForm();
                    }
                }, R.string.cancel, null);
            }
        });

        handler = new AlipayHandler(this);
    }

    /**
     * Only emptiness is checked, name first, then account, with an alert on the first failure.
     * Unlike the identity form there is no length rule, so any non-empty account passes.
     */
    private boolean validateAlipayInput()
    {
        String nameValue = ((EditText) findViewById(R.id.et_tag_1)).getText().toString();
        String accountValue = ((EditText) findViewById(R.id.et_tag_2)).getText().toString();
        if (TextUtils.isEmpty(nameValue)) {
            DialogUtils.showAlert(ActEditZhifubao.this, R.string.dialog_tips, R.string.str_xingmingbunengweikong, R.string.sure, null);
            return false;
        }
        else if (TextUtils.isEmpty(accountValue)) {
            DialogUtils.showAlert(ActEditZhifubao.this, R.string.dialog_tips, R.string.str_zhifubaozhanghaobunengweikong, R.string.sure, null);
            return false;
        }
        return true;
    }

    private void submitAlipayForm()
    {
        if (submitting) {
            return;
        }
        submitting = true;
        LoadingDialogUtils.showProgressDialogById(ActEditZhifubao.this, R.string.progress_title, R.string.progress_message_dealing);
        // The views are read on the main thread before the worker starts; only the final strings
        // cross threads.
        final String nameText = ((EditText) findViewById(R.id.et_tag_1)).getText().toString().trim();
        final String accountText = ((EditText) findViewById(R.id.et_tag_2)).getText().toString().trim();
        ThreadPoolUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // All spaces are stripped, so an account typed as "a b" is sent as "ab".
                requestAlipayBind(nameText.replace(" ", "").trim(), accountText.replace(" ", "").trim());
                // Runs after every outcome, because requestAlipayBind catches its own exceptions,
                // which allows a retry after a failure.
                submitting = false;
            }
        });
    }

    /**
     * Runs on the worker thread and blocks on the POST. It sends code 118 when the response code
     * is not "200", 119 for state "-1", 93 for state "1", 94 for any other state, and 6 on any
     * exception.
     */
    private void requestAlipayBind(String realName, String zfbAccount)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("zfbName", realName);
            params.put("zfbNo", zfbAccount);
            JSONObject response = HttpClient.request(ApiUrls.getSetShimingZfbUrl(), "POST", params);
            String code = JsonParseUtils.optString(response, "code", "-1");
            if (!"200".equals(code)) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            // A missing "ret" becomes "{}", so state defaults to "0" and takes the 94 branch.
            JSONObject retObj = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            // This local state shadows the field of the same name and holds the server's value,
            // not the intent's.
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
     * Created in onCreate on the main thread, so messages are handled there. It looks the activity
     * up through a weak reference and ignores the message if it has been collected.
     */
    private class AlipayHandler extends Handler
    {
        WeakReference<ActEditZhifubao> activityRef;

        AlipayHandler(ActEditZhifubao activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ActEditZhifubao activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Each handled code dismisses the progress dialog. Codes 118, 6 and 94 behave the
            // same: they toast the carried string when it is present.
            switch (msg.what) {
                case 93:
                    // The result is set before finish so the calling screen receives RESULT_OK.
                    activity.setResult(RESULT_OK);
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.finish();
                    break;

                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null)
                        ToastUtils.showToast(activity, (String) msg.obj);
                    break;

                case 6:
                case 94:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null)
                        ToastUtils.showToast(activity, (String) msg.obj);
                    break;

                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The full message is handed over, and its obj carries the server's rspMsg or
                    // the login-error fallback.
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
        // onResume passes the same label to showAdIfExpired, which links this saved pause time to
        // that later check.
        ActivityHelper.saveLastPauseTime(this, "编辑支付宝信息-ActEditZhifubao");
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "编辑支付宝信息-ActEditZhifubao");
    }
}
