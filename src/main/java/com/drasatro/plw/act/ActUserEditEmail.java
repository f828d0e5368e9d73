/*
 * Lets the user edit their email address on the server and replaces the locally stored user with
 * the one the server returns. A click on the edit button is debounced, and submitEmail then checks
 * for non-empty input, shows a progress dialog and runs saveEmail on a pool thread. saveEmail
 * reports only through EmailHandler messages, which dismiss the dialog and show the outcome. On
 * success the screen sets RESULT_OK and closes, unless the caller passed saveAndClose as false.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActUserEditEmail extends BaseActivity {
    /**
     * Filled in onCreate from the saveAndClose extra, which defaults to true.
     */
    boolean finishAfterSave = false;

    /**
     * Holds the activity through a WeakReference, so messages that arrive after the activity has
     * been collected are ignored. Codes: 51 success, 52 a rejection with the server's text, 53 an
     * exception, 118 a bad transport code, 119 a rejected session.
     */
    private static class EmailHandler extends Handler {
        WeakReference<ActUserEditEmail> activityRef;

        EmailHandler(ActUserEditEmail activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            ActUserEditEmail act = this.activityRef.get();
            if (act != null) {
                switch (msg.what) {
                    case 51:
                        LoadingDialogUtils.dismissProgressDialog();
                        ToastUtils.showToast(act, R.string.str_gengxinchenggong);
                        // The result is set even when the screen stays open, so the caller sees
                        // success whenever it later returns.
                        act.setResult(RESULT_OK);
                        act.finishIfSaved();
                        return;
                    case 52:
                        LoadingDialogUtils.dismissProgressDialog();
                        ToastUtils.showToast(act, (String) msg.obj);
                        return;
                    case 53:
                        LoadingDialogUtils.dismissProgressDialog();
                        ToastUtils.showToast(act, R.string.system_busy);
                        return;
                    case 118:
                        LoadingDialogUtils.dismissProgressDialog();
                        ToastUtils.showToast(act, (String) msg.obj);
                        return;
                    case 119:
                        LoadingDialogUtils.dismissProgressDialog();
                        UserManager.logoutWithMessage(act, msg);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private EmailHandler handler;

    private void finishIfSaved() {
        if (this.finishAfterSave) {
            finish();
        }
    }

    /**
     * Runs on a pool thread. state is read with getString rather than with a default, so a ret
     * without state throws and ends in 53. State "0" and any unrecognised state both give 52,
     * carrying the server's rspMsg or the busy text.
     */
    protected void saveEmail(String email) {
        try {
            JSONObject reqEditEmail = new JSONObject();
            reqEditEmail.put("upk", UserManager.getUserId());
            reqEditEmail.put("deviceType", "1");
            reqEditEmail.put("deviceId", DeviceUtils.getDeviceId(this));
            reqEditEmail.put("token", UserManager.getUserToken());
            reqEditEmail.put("email", email);
            JSONObject rspObj = HttpClient.request(ApiUrls.getUpdateContactUrl(), "POST", reqEditEmail);

            String str;
            if (!"200".equals(JsonParseUtils.optString(rspObj, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                this.handler.sendMessage(msg);
                return;
            }
            str = JsonParseUtils.optString(rspObj, "ret", "{}");
            JSONObject respObj_json = new JSONObject(str);
            String state = respObj_json.getString("state");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(respObj_json, "rspMsg", getString(R.string.login_code_error));
                this.handler.sendMessage(msg);
                return;
            }
            if ("0".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 52;
                msg.obj = JsonParseUtils.optString(respObj_json, "rspMsg", getString(R.string.system_busy));
                this.handler.sendMessage(msg);
                return;
            } else if ("1".equals(state)) {
                JSONObject resultObj = respObj_json.getJSONObject("result");
                UserBean user = new UserBean(resultObj);
                // loginType and versionLoginByPhone are copied from the current user, so the saved
                // user keeps its local values for these two fields whatever the response holds.
                user.loginType = UserManager.getCurrentUser().loginType;
                user.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;
                UserManager.saveUser(user);
                this.handler.sendEmptyMessage(51);
                return;
            } else {
                Message msg = Message.obtain();
                msg.what = 52;
                msg.obj = JsonParseUtils.optString(respObj_json, "rspMsg", getString(R.string.system_busy));
                this.handler.sendMessage(msg);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.handler.sendEmptyMessage(53);
        }
    }

    /**
     * Blocks a second submission while one is running. It is set on the main thread, cleared on
     * the pool thread after saveEmail returns, and reset at once when validation fails.
     */
    boolean submitting = false;

    protected void submitEmail() {
        if (!this.submitting) {
            this.submitting = true;
            final String emailText = ((EditText) findViewById(R.id.email)).getText().toString();
            // Only emptiness is checked here; any other text is sent to the server as typed.
            if (TextUtils.isEmpty(emailText)) {
                ToastUtils.showToast(this, R.string.str_email_invalid);
                this.submitting = false;
                return;
            }
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                public void run() {
                    ActUserEditEmail.this.saveEmail(emailText);
                    ActUserEditEmail.this.submitting = false;
                }
            });
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actusereditemail);
        this.handler = new EmailHandler(this);
        this.finishAfterSave = getIntent().getBooleanExtra("saveAndClose", true);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.email_title);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActUserEditEmail.this.finish();
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The last accepted click time is stored in the button's own tag. Clicks within
                // 800 ms of it are ignored and do not move it: clicks at 1000, 1500 and 1900 ms
                // submit at 1000 and at 1900.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastClickTime == null || System.currentTimeMillis() - lastClickTime.longValue() > 800) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                    ActUserEditEmail.this.submitEmail();
                }
            }
        });
        UserBean user = UserManager.getCurrentUser();
        // Pre-fills the field only when a user is stored and has a non-empty email.
        if (user != null && !TextUtils.isEmpty(user.email)) {
            ((EditText) findViewById(R.id.email)).setText(user.email);
        }
    }

    protected void onPause() {
        super.onPause();
        ActivityHelper.saveLastPauseTime(this, "编辑邮箱-ActUserEditEmail");
    }

    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "编辑邮箱-ActUserEditEmail");
    }
}
