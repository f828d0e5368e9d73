/*
 * Final step of an SMS password reset: receives the phone and verification code through the
 * launching Intent, lets the user type a new password, and submits it on a pool thread. The
 * password is sent only as an MD5 of its Base64 form. On success the returned user is saved as
 * logged in and notifications are enabled. The activity then sets RESULT_OK and finishes, with
 * SetPasswordHandler carrying every outcome back to the main thread. Leaving through the back
 * button or the back key always goes through a confirmation dialog.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import binder.OnConfirmListener;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ActivityHelper;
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

public class ActLoginSetPassword extends BaseActivity {

    private EditText passwordInput;
    private Button actionButton;

    private String phone;
    private String smsCode;
    /**
     * Compared in onActivityResult; a RESULT_OK carrying this code finishes the activity.
     */
    private final int requestCode = 1000;

    private SetPasswordHandler handler;

    /**
     * Same weak-reference pattern as the forget-password handler: messages arriving after the
     * activity is collected are ignored.
     */
    private static class SetPasswordHandler extends Handler {

        WeakReference<ActLoginSetPassword> activityRef;

        SetPasswordHandler(ActLoginSetPassword activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActLoginSetPassword activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // In this file, submitPasswordReset posts 118 for a non-200 HTTP code, 54 for success,
            // 55 for any other server state, and 56 for an exception.
            switch (msg.what) {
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
                case 54:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The result is set before finish so the launching screen's onActivityResult
                    // receives RESULT_OK.
                    activity.setResult(RESULT_OK);
                    ToastUtils.showToast(activity, R.string.modify_pass_success);
                    activity.finish();
                    break;
                case 55:
                    LoadingDialogUtils.dismissProgressDialog();
                    Object obj = msg.obj;
                    // A non-null obj carries the server's message and is shown in a dialog;
                    // otherwise only the busy toast appears.
                    if (obj != null) {
                        DialogUtils.showMessageDialog(activity,
                                R.string.dialog_tips, (String) obj, R.string.sure, null);
                        break;
                    }
                    ToastUtils.showToast(activity, R.string.system_busy);
                    break;
                case 56:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.system_busy);
                    break;
            }
        }
    }

    /**
     * Only the confirm callback is set, and it finishes the activity; touches outside the dialog
     * do not dismiss it.
     */
    private void showBackConfirmDialog() {
        final CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this,
                getString(R.string.str_tishi),
                getString(R.string.str_password_back_tips),
                getString(R.string.back),
                getString(R.string.cancel));
        dialog.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                ActLoginSetPassword.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void handleBackPressed() {
        showBackConfirmDialog();
    }


    /**
     * 该方式将密码变成Md5提交服务器
     */
    public void submitPasswordReset(String password) {
        try {
            // Runs on a pool thread. phone and smsCode come from Intent extras, and JSONObject.put
            // with a null value leaves that key out of the request.
            final JSONObject object = new JSONObject();
            object.put("upk", UserManager.getUserId());
            object.put("deviceType", "1");
            object.put("deviceId", DeviceUtils.getDeviceId(this));
            object.put("deviceSummary", DeviceUtils.getDeviceSummary(this));
            object.put("token", UserManager.getUserToken());
            object.put("phone", phone);
            // The plain password is not put in the request; the server receives the MD5 of its
            // Base64 encoding.
            object.put("pwd", Md5Utils.getMd5String(Base64Utils.encodeBase64(password)));
            object.put("sms", smsCode);

            JSONObject requestObject = HttpClient.request(ApiUrls.getResetPwdSmsUrl(),
                    "POST", object);
            String errorCode = JsonParseUtils.optString(requestObject, "code", "-1");
            // A missing HTTP code reads as "-1", so it also takes this 118 path.
            if (!"200".equals(errorCode)) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            final String ret = JsonParseUtils.optString(requestObject, "ret", "");

            // A missing `ret` parses as "" and throws, as does a missing `state`, sending control
            // to the catch and message 56.
            final JSONObject json = new JSONObject(ret);
            String state = json.getString("state");
            // State "1" is the only success. The response's `result` object becomes the stored
            // user, marked with loginType 2 and LEVEL_THREE.
            if ("1".equals(state)) {
                //将Result 写入到用户
                JSONObject result = json.getJSONObject("result");
                final UserBean userBean = new UserBean(result);
                userBean.loginType = 2;
                userBean.versionLoginByPhone = UserBean.LEVEL_THREE;

                // isNull is true for both an absent key and a JSON null, so msgTips is optional.
                if (!result.isNull("msgTips")) {
                    JSONObject msgTips = result.getJSONObject("msgTips");
                    MessageCount messageCount = new MessageCount(msgTips);
                    UserManager.setUserMsgTips(messageCount.toJson());
                }
                // The user, login phone, notice settings and login hook are all written before
                // message 54 is sent, so the screen closes only after they are persisted.
                UserManager.saveUser(userBean);
                AppPrefs.setLoginPhone(phone);
                NotifySettings notifySettings = new NotifySettings(this);
                notifySettings.enableAllNotices();
                NoOpHooks.onUserLogin(userBean.upk,userBean.name);
                handler.sendEmptyMessage(54);
            } else {
                Message message = Message.obtain();
                message.what = 55;
                // Shows the server's rspMsg, falling back to the busy text.
                message.obj = JsonParseUtils.optString(json, "rspMsg",
                        getString(R.string.system_busy));
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(56);
        }
    }

    /**
     * Read on the main thread and cleared on the worker, so it is volatile; while true, further
     * submits are ignored.
     */
    private volatile boolean submitting = false;

    /**
     * Always returns 0; the outcome arrives later through the handler.
     */
    public int submitPassword() {
        if (!submitting) {
            submitting = true;
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title,
                    R.string.progress_message_dealing);
            // The password is read on the main thread before dispatch, because Android views must
            // not be touched from the worker.
            final String password = ((EditText) findViewById(R.id.password)).getText().toString();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        submitPasswordReset(password);
                    } finally {
                        // Cleared in finally so an exception in the reset cannot leave submitting
                        // stuck at true and block later taps.
                        submitting = false;
                    }
                }
            });
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);

        ActivityHelper.setLightStatusBar(this, getResources().getColor(R.color.color_bg_v3));
        //收到的验证码
        smsCode = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
        handler = new SetPasswordHandler(ActLoginSetPassword.this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPressed();
            }
        });
        //密码的输入框
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString();
                // Enables the button for lengths 6 to 32 only; the letter-and-digit rule is
                // checked separately at click time.
                if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 32) {
                    actionButton.setBackgroundResource(R.drawable.btn_bg0);
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setBackgroundResource(R.drawable.btn_bg1);
                    actionButton.setEnabled(true);
                }
            }
        });

        //提交按钮
        actionButton = (Button) findViewById(R.id.btn_action);
        // Starts disabled because the field is empty; the text watcher enables it once a
        // valid-length password is typed.
        actionButton.setEnabled(false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                // Ignores taps within 1000 ms of the last accepted one, using a timestamp stored
                // in the view tag.
                if (lastTime == null ||
                        System.currentTimeMillis() - lastTime > 1000L) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    String password = passwordInput.getText().toString();
                    // Requires 6–32 ASCII letters or digits, not all digits and not all letters.
                    // For example "abc123" passes, "123456" and "abcdef" fail the lookaheads, and
                    // "abc_12" fails the character class.
                    if (password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,32}$")) {
                        submitPassword();
                    } else {
                        ToastUtils.showToast(ActLoginSetPassword.this, R.string.set_password_tips1);
                    }
                }
            }
        });

        findViewById(R.id.iv_eye0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between plain and masked display, and the eye icon follows the state.
                if (!passwordVisible) {
                    passwordVisible = true;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ((ImageView) view).setImageResource(R.drawable.eye_open);
                } else {
                    passwordVisible = false;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) view).setImageResource(R.drawable.eye_close);
                }
                // Moves the caret back to the end after the display mode switch.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        passwordInput.requestFocus();
                        KeyboardUtils.showSoftInput(ActLoginSetPassword.this, passwordInput);
                    }
                });
            }
        }, 500);
    }

    /**
     * Tracks the display mode set by the eye toggle; false matches the masked initial state.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onDestroy() {
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed on key-up and routed to the confirmation dialog, so the default
        // back action does not finish the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Uses the same tag string as the forget-password screen's pause and resume calls.
        ActivityHelper.saveLastPauseTime(this, "登录-ActLogin");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "登录-ActLogin");
    }
}
