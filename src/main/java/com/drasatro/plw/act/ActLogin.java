/*
 * Login screen with two panels: phone plus password, or a request for an SMS code. The network
 * calls run on ThreadPoolUtils workers and report back by sending Messages with numeric what codes
 * to LoginHandler, which dismisses the progress dialog and then shows a toast or dialog, finishes
 * with RESULT_OK, or opens ActValidSmsCode. When that SMS activity returns RESULT_OK, this screen
 * finishes too. The isLoggingIn and isSendingSms flags stop a second request while one is in
 * flight, and SMS button and link clicks within one second of the last are ignored.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.App;
import com.drasatro.common.utils.Base64Utils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.NotifySettings;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActLogin extends BaseActivity {
    /**
     * Created in onCreate before any listener is registered, because worker threads and the
     * delayed focus runnable all send through it.
     */
    private LoginHandler loginHandler;

    /**
     * Set on the UI thread before a login job is submitted and cleared by the worker after it
     * returns, which is why it is volatile.
     */
    private volatile boolean isLoggingIn = false;
    /**
     * Request code for ActValidSmsCode, and onActivityResult compares against it.
     */
    private final int smsRequestCode = 1000;

    //密码是否可见
    private boolean passwordVisible = false;
    /**
     * Assigned in onCreate after the SMS button listener is registered, but before any click can
     * reach that listener.
     */
    EditText phoneInput;

    /**
     * The two panels are exclusive: each method shows one and sets the other to GONE.
     */
    private void showPasswordView() {
        findViewById(R.id.password_view).setVisibility(View.VISIBLE);
        findViewById(R.id.sms_view).setVisibility(View.GONE);
    }

    private void showSmsView() {
        findViewById(R.id.password_view).setVisibility(View.GONE);
        findViewById(R.id.sms_view).setVisibility(View.VISIBLE);
    }

    private void openSmsCodeActivity(String phone) {
        Intent intent = new Intent();
        intent.setClass(this, ActValidSmsCode.class);
        intent.putExtra("phone", phone);
        // Called from the handler once the server has accepted the SMS request, passing the phone
        // on to the verification screen.
        startActivityForResult(intent, smsRequestCode);
        //记录短信发送时间
        AppPrefs.setLastSmsTime(System.currentTimeMillis());
    }

    boolean isSendingSms = false;

    protected void sendSmsCode(final String phone) {
        // A second call made while a send is flagged returns without showing the progress dialog
        // again.
        if (isSendingSms) return;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                isSendingSms = true;
                requestSmsCode(phone);
                isSendingSms = false;
            }
        });

    }

    protected void loginWithPassword(String phone, String password) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", "0");
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", "");
            params.put("phone", phone);
            // The password is Base64-encoded first and then MD5-hashed, so the plain text is not
            // placed in the request.
            params.put("pwd", Md5Utils.getMd5String(Base64Utils.encodeBase64(password)));
            params.put("deviceSummary", DeviceUtils.getDeviceSummary(this));

            // The call blocks, so this method must run off the UI thread; results go back only
            // through loginHandler.
            JSONObject jsonObject = HttpClient.request(ApiUrls.getLoginTelUrl(), "POST", params);
            // A missing code defaults to "-1", so any response without code "200" sends 118, which
            // is a toast with the invalid-request message.
            if (!"200".equals(JsonParseUtils.optString(jsonObject, "code", "-1"))) {
                //登录异常
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                loginHandler.sendMessage(msg);
                return;
            }
            String ret = JsonParseUtils.optString(jsonObject, "ret", "{}");
            // ret defaults to "{}", which has no "state", so getString throws and the catch sends
            // 45.
            JSONObject retObj = new JSONObject(ret);
            String state = retObj.getString("state");
            if ("1".equals(state)) {
                //state 1 登录成功
                JSONObject resultObj = retObj.getJSONObject("result");
                // On state "1" the user is built from "result" and saved, its msgTips are stored
                // when present, and the phone and notification settings are recorded before 44 is
                // sent.
                final UserBean user = new UserBean(resultObj);
                user.loginType = 2;
                user.versionLoginByPhone = UserBean.LEVEL_THREE;
                UserManager.saveUser(user);

                //更新消息通知设置到 UserManager
                if (!resultObj.isNull("msgTips")) {
                    // isNull covers both an absent key and a JSON null, so msgTips is stored only
                    // when the server sends an object.
                    JSONObject tipsJsonObject = resultObj.getJSONObject("msgTips");
                    UserManager.setUserMsgTips(new MessageCount(tipsJsonObject).toJson());
                }

                //保存登陆成功用户信息
                AppPrefs.setLoginPhone(phone);

                //用户登陆成功，默认设置系统所有服务及推送正常接收
                new NotifySettings(this).enableAllNotices();

                //通知登录成功
                NoOpHooks.onLoginSuccess(user.upk, user.name);

                // Sent last, after all saving is done, because the handler finishes the activity
                // on 44.
                loginHandler.sendEmptyMessage(44);
            } else if ("2".equals(state)) {
                // Example: ret {"state":"2"} with no rspMsg sends 63, a dialog saying the device
                // count limit is reached, while a non-empty rspMsg is shown as-is through 114.
                String rspMsg = retObj.optString("rspMsg");
                if (!TextUtils.isEmpty(rspMsg)) {
                    Message msg = Message.obtain();
                    msg.what = 114;
                    msg.obj = rspMsg;
                    loginHandler.sendMessage(msg);
                } else {
                    loginHandler.sendEmptyMessage(63);
                }
            } else {
                // Any other state works the same way, but with no rspMsg it sends 43, a toast
                // saying the phone and password do not match.
                String rspMsg = retObj.optString("rspMsg");
                if (!TextUtils.isEmpty(rspMsg)) {
                    Message msg = Message.obtain();
                    msg.what = 114;
                    msg.obj = rspMsg;
                    loginHandler.sendMessage(msg);
                } else {
                    loginHandler.sendEmptyMessage(43);
                }
            }
        } catch (Exception e) {
            //登录失败
            e.printStackTrace();
            // Any exception, whether network, JSON or a missing field, ends in 45, a toast saying
            // the system is busy.
            loginHandler.sendEmptyMessage(45);
        }
    }

    protected void requestSmsCode(final String phone) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", "0");
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            // Unlike password login, this request sends the stored user token.
            params.put("token", UserManager.getUserToken());
            params.put("phone", phone);

            JSONObject jsonObject = HttpClient.request(ApiUrls.getLoginSmsCodeUrl(), "POST", params);

            // One message is obtained at the start and its what is replaced on each path before it
            // is sent.
            Message smsMsg = Message.obtain();
            smsMsg.what = 114;
            smsMsg.arg1 = -1;
            // A non-200 response sends 34, and the handler toasts obj.
            if (!"200".equals(JsonParseUtils.optString(jsonObject, "code", "-1"))) {
                smsMsg.what = 34;
                smsMsg.obj = getResources().getString(R.string.msg_invalid_request);
                loginHandler.sendMessage(smsMsg);
                return;
            }
            String ret = JsonParseUtils.optString(jsonObject, "ret", "");
            // ret defaults to an empty string, which the JSONObject constructor rejects, so the
            // catch sends 34 with the system-busy text.
            JSONObject retObj = new JSONObject(ret);
            String state = retObj.getString("state");
            if ("1".equals(state)) {
                //发送成功
                smsMsg.what = 73;
                // On state "1" the phone goes in obj with 73, so the handler can pass it on to
                // openSmsCodeActivity.
                smsMsg.obj = phone;
                getResources().getString(R.string.valid_sms_send_success);

                loginHandler.sendMessage(smsMsg);
                return;
            } else {
                smsMsg.what = 114;
                // Any other state shows the server's rspMsg in a dialog through 114, falling back
                // to the dlg_sms_fail_0 string when that field is absent.
                String rspMsg = JsonParseUtils.optString(retObj, "rspMsg", getResources().getString(R.string.dlg_sms_fail_0));
                smsMsg.obj = rspMsg;
                loginHandler.sendMessage(smsMsg);
                return;
            }
        } catch (Exception e) {
            //请求失败
            e.printStackTrace();
            Message smsMsg = Message.obtain();
            smsMsg.what = 34;
            smsMsg.obj = getResources().getString(R.string.system_busy);
            loginHandler.sendMessage(smsMsg);
        }
    }

    protected void attemptLogin() {
        EditText phoneEt = (EditText) this.findViewById(R.id.phone);
        EditText passwordEt = (EditText) this.findViewById(R.id.password);
        final String phone = phoneEt.getText().toString();
        final String password = passwordEt.getText().toString();

        // With an empty field, the progress dialog shown by the click listener is dismissed here,
        // and a toast asks for input.
        if (phone != null && phone.length() > 0 &&
                password != null && password.length() > 0) {
            // A repeat tap during a login returns at once; the dialog from the earlier tap stays
            // up until the handler dismisses it.
            if (isLoggingIn) {
                return;
            }
            isLoggingIn = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loginWithPassword(phone, password);
                    isLoggingIn = false;
                }
            });
        } else {
            LoadingDialogUtils.dismissProgressDialog();
            ToastUtils.showToast(ActLogin.this, R.string.phone_password_input_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for smsRequestCode finishes this screen; every result also reaches super.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == smsRequestCode) {
                    //短信验证完成、表示登录完成
                    //login success, finish
                    this.finish();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);
        // setContentView must run before any findViewById below.
        ActivityHelper.setLightStatusBar(this, this.getResources().getColor(R.color.color_bg_v3));

        loginHandler = new LoginHandler(this);

        //返回按键
        View homeMainButton = this.findViewById(R.id.btnMenuLeft);
        homeMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //密码登陆
        View temp0 = findViewById(R.id.tv_mmdl);
        temp0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordView();
            }
        });

        //验证码登录提示
        View temp1 = findViewById(R.id.tv_yzmdl);
        temp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmsView();
            }
        });

        //登录
        View loginBtn = findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogUtils.showProgressDialogById(ActLogin.this, R.string.progress_title, R.string.progress_message_login);
                attemptLogin();
            }
        });

        //忘记密码
        temp0 = findViewById(R.id.tv_wjmm);
        temp0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActLogin.this, ActLoginForgetPassword.class);
                startActivity(intent);
            }
        });

        // Each tap's time is stored as a view tag, and a tap within 1000 ms of the last is
        // dropped. Example: taps at t and t+800 send once, and a third at t+1200 is handled. The
        // tag updates even when the phone then fails validation.
        View btnSms = findViewById(R.id.sms);
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime != null && System.currentTimeMillis() - lastTime <= 1000) {
                    //1秒钟之内的操作，忽略
                    return;
                }
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                final String phone = phoneInput.getText().toString();
                // The phone must be exactly 11 digits; "12345" or any string with a non-digit gets
                // the input-error toast and no request.
                if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
                    ToastUtils.showToast(ActLogin.this, R.string.phone_input_error);
                } else {
                    sendSmsCode(phone);
                }
            }
        });

        //可见文本框
        View showPasswordView = findViewById(R.id.iv_eye0);
        showPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText passwordInput = (EditText) findViewById(R.id.password);
                if (!passwordVisible) {
                    passwordVisible = true;

                    // Flips between plain and masked display with passwordVisible, which starts
                    // false to match the masked field.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ((ImageView) v).setImageResource(R.drawable.eye_open);
                } else {
                    passwordVisible = false;

                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) v).setImageResource(R.drawable.eye_close);
                }
                // Puts the cursor back at the end of the text after the transformation change.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        phoneInput = (EditText) this.findViewById(R.id.phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the phone field has text.
                findViewById(R.id.iv_delete).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // The keyboard type depends on whether App reports the splash as done.
        if (App.getInstance().isSplashDone()) {
            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        //删除手机号
        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        // Runs 500 ms after creation on the handler's thread; runOnUiThread then executes directly
        // when that thread is the UI thread.
        loginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();

                        KeyboardUtils.showSoftInput(ActLogin.this, phoneInput);
                    }
                });
            }
        }, 500);

        // Two clickable ranges inside one string resource: characters 10 up to 18, and 19 to the
        // end.
        TextView checkboxTv = (TextView) findViewById(R.id.checkbox_tv);
        SpannableString spannableString = new SpannableString(getString(R.string.str_agreeprotol));
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Both spans keep their last-click time in a tag on the same TextView
                        // widget, so a click on either link within one second of a click on the
                        // other is also ignored.
                        Long lastTime = (Long) widget.getTag(R.id.tag_data_last_time);
                        if (lastTime != null && System.currentTimeMillis() - lastTime <= 1000) {
                            //1秒钟之内的操作，忽略
                            return;
                        }
                        widget.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                        Intent intent = new Intent();
                        intent.setClass(ActLogin.this, ActWebView.class);
                        // The page URL gets the current user id appended as the upk query value,
                        // and the app name is used as the default title.
                        intent.putExtra("url", getString(R.string.url_fuwuxieyi) + "?upk=" + UserManager.getUserId());
                        intent.putExtra("title", getString(R.string.app_name));//默认标题
                        ActLogin.this.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Keeps the span's default link styling but removes the underline.
                        ds.setUnderlineText(false);
                    }
                }, 10, 18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Long lastTime = (Long) widget.getTag(R.id.tag_data_last_time);
                        if (lastTime != null && System.currentTimeMillis() - lastTime <= 1000) {
                            //1秒钟之内的操作，忽略
                            return;
                        }
                        widget.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                        Intent intent = new Intent();
                        intent.setClass(ActLogin.this, ActWebView.class);
                        intent.putExtra("url", getString(R.string.url_privacy) + "?upk=" + UserManager.getUserId());
                        intent.putExtra("title", getString(R.string.app_name));//默认标题
                        ActLogin.this.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, 19, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        checkboxTv.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        checkboxTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still open so it does not outlive the activity.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Uses the same key string as onResume when calling ActivityHelper.
        ActivityHelper.saveLastPauseTime(this, "\u767b\u5f55-ActLogin");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityHelper.showAdIfExpired(this, "\u767b\u5f55-ActLogin");
    }

    /**
     * Holds the activity weakly, and a message that arrives after the reference is cleared is
     * dropped.
     */
    private class LoginHandler extends Handler {
        WeakReference<ActLogin> activityRef;

        LoginHandler(ActLogin activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActLogin activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Each listed code first dismisses the progress dialog; unknown codes do nothing.
            switch (msg.what) {
                case 44: {
                    LoadingDialogUtils.dismissProgressDialog();

                    // On success the activity's own launch intent is returned with RESULT_OK
                    // before finishing.
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);

                    activity.finish();
                    break;
                }
                case 114: {
                    LoadingDialogUtils.dismissProgressDialog();

                    DialogUtils.showTipsDialog(activity, R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                    break;
                }
                case 45: {
                    LoadingDialogUtils.dismissProgressDialog();

                    ToastUtils.showToast(activity, R.string.system_busy);
                    break;
                }
                case 43: {
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.login_phone_password_not_match);
                    break;
                }
                case 34: {
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                }
                case 118: {
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                }
                case 73: {
                    LoadingDialogUtils.dismissProgressDialog();
                    // The phone in obj comes from requestSmsCode.
                    activity.openSmsCodeActivity((String) msg.obj);
                    break;
                }

                case 63:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showTipsDialog(activity, R.string.dialog_tips, R.string.dlg_login_device_count_limit, R.string.sure, null);
                    break;
                default:
                    break;
            }
        }
    }
}
