/*
 * Lets the signed-in user request deletion of the account in two steps: an SMS code is sent to the
 * stored login phone, and then that code is submitted. requestSmsCode and apply run their requests
 * on ThreadPoolUtils through the shared post helper, which turns each server reply into one
 * message for LogoutHandler. The handler then starts the resend countdown, signs the user out,
 * shows a toast or hands over to UserManager. The busy flag lets only one request run at a time.
 * secondsLeft, driven by MSG_TICK messages to tick, keeps the send link disabled during the
 * countdown.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Account deletion (注销账号), opened from the settings screen. It explains what deleting the account
 * means, sends an SMS code to the account's phone (user/v3/send/zhuxiao/sms) and, once the user
 * confirms, submits the deletion request with that code (user/v3/tijiao/zhuxiao/shenqing). When the
 * server accepts it the user is signed out on this device and the screen closes.
 */
public class ActLogout extends BaseActivity {
    /**
     * MSG_TICK is posted by tick to itself once a second. The other codes come from post or from
     * the worker catch blocks, and MSG_SMS_SENT and MSG_APPLIED are the two success codes passed
     * to post.
     */
    private static final int MSG_SMS_SENT = 1, MSG_APPLIED = 2, MSG_TICK = 3, MSG_FAIL = 6,
            MSG_INVALID = 118, MSG_LOGOUT = 119;
    private static final int COUNTDOWN_SECONDS = 60;

    private TextView sendView;
    private EditText codeInput;
    private LogoutHandler handler;
    private boolean busy = false;
    /**
     * Seconds still to count down; while this is above zero, requestSmsCode returns without
     * sending.
     */
    private int secondsLeft = 0;

    static class LogoutHandler extends Handler {
        final WeakReference<ActLogout> ref;

        LogoutHandler(ActLogout activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final ActLogout activity = ref.get();
            // Messages for a closed or finishing screen are dropped, including pending countdown
            // ticks.
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_SMS_SENT:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.valid_sms_send_success);
                    activity.startCountdown();
                    break;
                case MSG_TICK:
                    activity.tick();
                    break;
                case MSG_APPLIED: {
                    LoadingDialogUtils.dismissProgressDialog();
                    // Signed out here as on logout: notices reset, cached rows emptied, user cleared.
                    Message tip = Message.obtain();
                    // Uses the server's rspMsg when post passed one, and otherwise the default
                    // logout_success text.
                    tip.obj = msg.obj != null ? msg.obj : activity.getString(R.string.logout_success);
                    UserManager.logoutWithListener(activity, tip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The screen closes only when the user dismisses that dialog.
                            activity.finish();
                        }
                    });
                    break;
                }
                case MSG_FAIL:
                case MSG_INVALID:
                    LoadingDialogUtils.dismissProgressDialog();
                    // Falls back to system_busy when no text came with the message.
                    ToastUtils.showToast(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.system_busy));
                    break;
                case MSG_LOGOUT:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_logout);
        handler = new LogoutHandler(this);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.setting_delete_account);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String phone = AppPrefs.getLoginPhone();
        TextView phoneView = (TextView) findViewById(R.id.tv_phone);
        // The phone comes from AppPrefs and is shown masked; a null phone shows as an empty value.
        phoneView.setText(getString(R.string.logout_phone, maskPhone(phone)));

        codeInput = (EditText) findViewById(R.id.et_code);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmApply();
            }
        });
    }

    /** 13812345678 shows as 138****5678; anything shorter than 7 characters is shown as it is. */
    static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone == null ? "" : phone;
        }
        // A 7-character value such as 1234567 becomes 123****4567, because the first three and the
        // last four characters are both kept.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private void requestSmsCode() {
        // Both actions need a signed-in user; without one, only a toast is shown.
        if (!UserManager.isLoggedIn()) {
            ToastUtils.showToast(this, R.string.logout_not_login);
            return;
        }
        // Ignored while another request runs or the countdown is still going.
        if (busy || secondsLeft > 0) return;
        busy = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = AccountApi.baseParams(ActLogout.this);
                    // The phone sent to the server is read from AppPrefs again on the worker
                    // thread, not taken from the masked text on screen.
                    para.put("phone", AppPrefs.getLoginPhone());
                    post(ApiUrls.getCancelSmsUrl(), para, MSG_SMS_SENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                // Cleared after post has queued its message or the catch block has sent the
                // failure message.
                busy = false;
            }
        });
    }

    private void confirmApply() {
        if (!UserManager.isLoggedIn()) {
            ToastUtils.showToast(this, R.string.logout_not_login);
            return;
        }
        // Surrounding whitespace is trimmed, so a code made only of spaces is rejected as empty.
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, R.string.input_sms_code);
            return;
        }
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.logout_confirm, R.string.logout_apply,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code captured before the dialog opened is the one sent, even if the
                        // field changes in the meantime.
                        apply(code);
                    }
                }, R.string.cancel, null);
    }

    private void apply(final String code) {
        // Shares busy with requestSmsCode, so a deletion request cannot start while a code request
        // runs, and the other way round.
        if (busy) return;
        busy = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = AccountApi.baseParams(ActLogout.this);
                    para.put("phone", AppPrefs.getLoginPhone());
                    para.put("code", code);
                    post(ApiUrls.getCancelApplyUrl(), para, MSG_APPLIED);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                busy = false;
            }
        });
    }

    /** Sends the request and posts okWhat (with the server's message) when its state is "1". */
    private void post(String url, JSONObject para, int okWhat) throws Exception {
        JSONObject reply = HttpClient.request(url, "POST", para);
        // A missing or non-200 code field (the default is "-1") ends in MSG_INVALID without
        // reading ret.
        if (!"200".equals(JsonParseUtils.optString(reply, "code", "-1"))) {
            handler.sendMessage(handler.obtainMessage(MSG_INVALID, getString(R.string.msg_invalid_request)));
            return;
        }
        // ret is read as a string and parsed again. A missing ret becomes an empty object, whose
        // state defaults to "0" and so leads to MSG_FAIL.
        JSONObject ret = new JSONObject(JsonParseUtils.optString(reply, "ret", "{}"));
        String state = JsonParseUtils.optString(ret, "state", "0");
        String rspMsg = JsonParseUtils.optString(ret, "rspMsg", "");
        // Example: state "-1" with an empty rspMsg posts MSG_LOGOUT with login_code_error; state
        // "1" with an empty rspMsg posts okWhat with no text; state "2" with rspMsg "x" posts
        // MSG_FAIL with "x".
        if ("-1".equals(state)) {
            handler.sendMessage(handler.obtainMessage(MSG_LOGOUT,
                    TextUtils.isEmpty(rspMsg) ? getString(R.string.login_code_error) : rspMsg));
        } else if ("1".equals(state)) {
            handler.sendMessage(handler.obtainMessage(okWhat, TextUtils.isEmpty(rspMsg) ? null : rspMsg));
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_FAIL,
                    TextUtils.isEmpty(rspMsg) ? getString(R.string.request_failed_2) : rspMsg));
        }
    }

    void startCountdown() {
        // Example: 60 shows "60s" and schedules the next tick with 59 left. After the tick that
        // shows "1s" the count is 0, and the following tick re-enables the link about 60 seconds
        // after the start.
        secondsLeft = COUNTDOWN_SECONDS;
        tick();
    }

    void tick() {
        if (secondsLeft > 0) {
            sendView.setText(getString(R.string.password_step2_tips2) + " " + secondsLeft + "s");
            sendView.setEnabled(false);
            secondsLeft--;
            // Each tick schedules the next one only while seconds remain, so the chain ends by
            // itself.
            handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
        } else {
            sendView.setText(R.string.get_valid_code);
            sendView.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so that none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "注销账号-ActLogout");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "注销账号-ActLogout");
    }
}
