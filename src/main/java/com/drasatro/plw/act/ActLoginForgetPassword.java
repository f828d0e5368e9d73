/*
 * Collects an 11-digit phone number and asks the server, on a pool thread, to send an SMS code to
 * it. The outcome comes back to the main thread as a Message whose `what` code picks the reaction
 * in ForgetPasswordHandler: a toast, a dialog, or opening ActValidSmsCode. `phone` and `sending`
 * are shared between the click path and the worker. The activity finishes itself when the
 * verification screen returns RESULT_OK for request code 1000.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActLoginForgetPassword extends BaseActivity {

    EditText phoneInput;
    private Button smsButton;

    /**
     * Request code used when launching ActValidSmsCode; onActivityResult finishes only when a
     * result carries this same value.
     */
    private final int requestCode = 1000;
    /**
     * Set true on the worker thread for the duration of sendSmsRequest; requestSmsCode skips new
     * requests while it is true.
     */
    boolean sending = false;
    /**
     * Last number passed to requestSmsCode, read back by startSmsVerificationIfPhoneSet after a
     * successful send.
     */
    private String phone;

    private ForgetPasswordHandler handler;

    /**
     * Static nested class holding only a WeakReference, so a message still queued does not keep
     * the activity alive; once the activity is collected, messages are dropped.
     */
    private static class ForgetPasswordHandler extends Handler {

        WeakReference<ActLoginForgetPassword> activityRef;

        ForgetPasswordHandler(ActLoginForgetPassword activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActLoginForgetPassword activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every branch dismisses the progress dialog first. Within this file, sendSmsRequest
            // posts 118 (non-200 HTTP code), 114 (server state other than 1) and 34 (success, or
            // an exception with arg1 -1).
            switch (msg.what) {
                case 45:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.system_busy);
                    break;
                case 44:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.finish();
                    break;
                case 73:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.openValidSmsCodeActivity((String) msg.obj);
                    break;
                case 43:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.login_phone_password_not_match);
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 114:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showMessageDialog(activity,
                            R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                    break;
                //登录和注册存在的DEVICE_COUNT限制的问题
                case 63:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showMessageDialogById(activity,
                            R.string.dialog_tips,
                            R.string.dlg_login_device_count_limit, R.string.sure,
                            null);
                    break;
                case 34:
                    LoadingDialogUtils.dismissProgressDialog();
                    // For 34, obj is always shown as a toast; arg1 == 1 marks a real send and also
                    // opens the code-entry screen, while the exception path uses arg1 -1 and only
                    // toasts.
                    Object obj = msg.obj;
                    if (obj != null) {
                        ToastUtils.showToast(activity, obj.toString());
                        if (1 == msg.arg1) {
                            LoadingDialogUtils.dismissProgressDialog();
                            activity.startSmsVerificationIfPhoneSet();
                        }
                    }
                    break;
            }
        }
    }

    private void startSmsVerificationIfPhoneSet() {
        // Null or empty phone does nothing, so no verification screen opens without a prior
        // requestSmsCode.
        if (!TextUtils.isEmpty(phone)) {
            openValidSmsCodeActivity(phone);
        }
    }

    /**
     * Starts the code-entry screen for a result and passes the phone plus a `from` value of 160;
     * the SMS send time is stored in AppPrefs right after launching.
     */
    private void openValidSmsCodeActivity(String phone) {
        Intent intent = new Intent();
        intent.setClass(this, ActValidSmsCode.class);
        intent.putExtra("phone", phone);
        intent.putExtra("from", 160);
        startActivityForResult(intent, requestCode);
        AppPrefs.setLastSmsTime(System.currentTimeMillis());
    }

    /**
     * Called on the main thread from the click listener; the progress dialog is shown here and
     * dismissed by whichever handler branch the worker triggers.
     */
    protected void requestSmsCode(String phone) {
        if (!sending) {
            this.phone = phone;
            LoadingDialogUtils.showProgressDialogById(ActLoginForgetPassword.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    sending = true;
                    sendSmsRequest(phone);
                    sending = false;
                }
            });
        }
    }

    /**
     * Runs on a pool thread and reports back only through handler messages, never touching views.
     * The HTTP `code` must be "200" (a missing code reads as "-1"). The body's `ret` is itself a
     * JSON string whose `state` picks the message. Example: ret {"state":"1"} gives what 34, arg1
     * 1 and the success text, so the handler toasts and opens ActValidSmsCode.
     */
    protected void sendSmsRequest(String phone) {
        try {
            String result = "";
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("phone", phone);
            JSONObject response = HttpClient.request(ApiUrls.getSmsUserOldUrl(),
                    "POST", params);
            String errorCode = JsonParseUtils.optString(response, "code", "-1");
            if (!"200".equals(errorCode)) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            final String ret = JsonParseUtils.optString(response, "ret", "");
            // If `ret` is absent it reads as "", and parsing that throws JSONException, as does a
            // missing `state` below; both land in the catch block.
            JSONObject json = new JSONObject(ret);
            final Message message = Message.obtain();
            //首先将what置为错误者,这样,可以在不处理各个子情况的时候直接进行处理
            message.what = 114;
            message.arg1 = -1;
            String state = json.getString("state");
            if ("0".equals(state)) {
                // Uses the server's rspMsg when present, otherwise a state-specific local string.
                result = JsonParseUtils.optString(json, "rspMsg",
                        getResources().getString(R.string.dlg_sms_fail_0));
            } else if ("1".equals(state)) {
                result = getResources().getString(R.string.valid_sms_send_success);
                //如果是发送成功,开启到验证码页面
                message.what = 34;
                message.arg1 = 1;
            } else if ("2".equals(state)) {
                result = JsonParseUtils.optString(json, "rspMsg",
                        getResources().getString(R.string.dlg_forget_sms_fail_2));
            } else if ("3".equals(state)) {
                result = JsonParseUtils.optString(json, "rspMsg",
                        getResources().getString(R.string.dlg_forget_sms_fail_3));
            }
            message.obj = result;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures report as 34 with arg1 -1, so the handler shows the busy toast without
            // opening the next screen.
            final Message message = Message.obtain();
            message.what = 34;
            message.arg1 = -1;
            message.obj = getString(R.string.system_busy);
            handler.sendMessage(message);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the verification flow means this screen is no longer needed, so it
        // finishes.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        ActivityHelper.setLightStatusBar(this, getResources().getColor(R.color.color_bg_v3));

        handler = new ForgetPasswordHandler(ActLoginForgetPassword.this);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        smsButton = (Button) findViewById(R.id.sms);
        // Taps within 1000 ms of the last accepted tap are ignored; the timestamp lives in the
        // view's tag, so it survives between clicks without a field.
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                if (lastTime == null ||
                        System.currentTimeMillis() - lastTime > 1000L) {
                    // The timestamp is stored before validation, so a rejected number still starts
                    // a new one-second window.
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    String phone = phoneInput.getText().toString();
                    // Accepts exactly 11 digits; for example a 10-digit entry fails the length
                    // test and only shows the input-error toast.
                    if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
                        ToastUtils.showToast(ActLoginForgetPassword.this, R.string.phone_input_error);
                        return;
                    }

                    requestSmsCode(phone);
                }
            }
        });

        // Assigned after the click listener is registered; the listener reads phoneInput only when
        // clicked, after onCreate has finished.
        phoneInput = (EditText) findViewById(R.id.phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                findViewById(R.id.iv_delete).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is checked here; the 11-digit rule is enforced at click time.
                if (TextUtils.isEmpty(editable.toString())) {
                    smsButton.setBackgroundResource(R.drawable.btn_bg0);
                    smsButton.setEnabled(false);
                } else {
                    smsButton.setBackgroundResource(R.drawable.btn_bg1);
                    smsButton.setEnabled(true);
                }
            }
        });
        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
        // The handler was created on the main thread, so this runnable already runs there and
        // runOnUiThread runs its body directly; focus and keyboard appear about 500 ms after
        // creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        KeyboardUtils.showSoftInput(ActLoginForgetPassword.this, phoneInput);
                    }
                });
            }
        }, 500);
    }


    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that may still be showing if the activity is destroyed while
        // a request is in flight.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Records the pause under a tag string; onResume passes the same tag to showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "登录-ActLogin");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "登录-ActLogin");
    }
}
