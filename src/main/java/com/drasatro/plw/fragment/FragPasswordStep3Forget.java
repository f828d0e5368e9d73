/*
 * Finishes a password reset by sending the phone number, the verified SMS code and a new password
 * to the server, which on success also returns the user's data and logs the user in. The finish
 * button validates the input and hands resetPassword to a pool thread. resetPassword stores the
 * returned user and posts a numbered message to uiHandler, which dismisses the progress dialog and
 * either shows the result or closes the activity with RESULT_OK. The caller must fill in phone and
 * smsCode before the finish button is used, and setParentHandler decides where the back button
 * goes.
 */
package com.drasatro.plw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import org.json.JSONObject;

/**
 * Last step of the forgotten-password flow: sets a new password using the verified SMS code.
 */
public class FragPasswordStep3Forget extends Fragment {
    /**
     * Password field; its text is copied into password on the main thread before the background
     * request starts.
     */
    private EditText passwordInput;

    private Handler parentHandler;
    public String phone;
    public String smsCode;
    /**
     * Snapshot of the input taken in startResetPassword and read by resetPassword on the pool
     * thread instead of touching the view.
     */
    private String password;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // reset rejected by the server
                case 55: {
                    LoadingDialogUtils.dismissProgressDialog();
                    // A null text falls back to a system-busy toast.
                    if (msg.obj != null) {
                        DialogUtils.showAlertDialog(getActivity(), R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                    } else {
                        ToastUtils.showToast(getActivity(), R.string.system_busy);
                    }
                    break;
                }

                // password reset succeeded
                case 54: {
                    LoadingDialogUtils.dismissProgressDialog();
                    // The activity may have gone away while the request ran; then there is nothing
                    // to finish.
                    if (getActivity() == null) {
                        break;
                    }
                    // RESULT_OK tells the starting activity that the reset succeeded.
                    getActivity().setResult(Activity.RESULT_OK);
                    ToastUtils.showToast(getActivity(), R.string.modify_pass_success);
                    getActivity().finish();
                    break;
                }

                case 56: {
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(getActivity(), R.string.system_busy);
                    break;
                }

                // invalid request
                case 118: {
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(getActivity(), (String) msg.obj);
                    break;
                }

                // plain toast message
                case 34: {
                    LoadingDialogUtils.dismissProgressDialog();
                    Object obj = msg.obj;
                    if (obj != null) {
                        ToastUtils.showToast(getActivity(), obj.toString());
                    }
                    break;
                }

                default:
                    break;
            }

        }
    };

    /**
     * Volatile because it is set on the main thread and cleared on the pool thread after
     * resetPassword returns; while it is true, further taps are ignored.
     */
    private volatile boolean submitting;

    /**
     * Returns 2 when the password is shorter than six characters: 'abc12' (5) gives 2 and 'abc123'
     * gives 0.
     */
    private int validatePassword() {
        String pass = passwordInput.getText().toString();
        if (6 > pass.length()) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Runs on a pool thread; network, JSON and storage errors are caught together and reported as
     * message 56.
     */
    public void resetPassword() {
        try {
            JSONObject jo = new JSONObject();
            // Unlike the register step, upk here is the stored user id.
            jo.put("upk", UserManager.getUserId());
            jo.put("deviceType", "1");
            jo.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            jo.put("deviceSummary", DeviceUtils.getDeviceSummary(getActivity()));
            jo.put("token", UserManager.getUserToken());
            jo.put("phone", phone);
            // The password is not sent as typed: it is Base64-encoded first, and the MD5 hash of
            // that text is sent as pwd.
            String passMD5 = Md5Utils.getMd5String(Base64Utils.encodeBase64(password));
            jo.put("pwd", passMD5);
            jo.put("sms", smsCode);
            JSONObject resultJson = HttpClient.request(ApiUrls.getResetPwdSmsUrl(), "POST", jo);
            // A missing code defaults to "-1" and is reported as an invalid request (118).
            String code = JsonParseUtils.optString(resultJson, "code", "-1");

            if ("200".equals(code)) {
                String ret = JsonParseUtils.optString(resultJson, "ret", "");
                // ret is a JSON string inside the reply and is parsed again; a missing state or
                // result throws into the catch.
                JSONObject jsonRet = new JSONObject(ret);
                String state = jsonRet.getString("state");
                if ("1".equals(state)) {
                    // the server logs the user in and returns the user data
                    JSONObject u = jsonRet.getJSONObject("result");
                    UserBean userBean = new UserBean(u);
                    // Marks the saved user as logged in by phone.
                    userBean.loginType = 2;
                    userBean.versionLoginByPhone = UserBean.LOGIN_VERSION_PHONE;
                    // msgTips is optional; the message count is stored only when it is present.
                    if (!u.isNull("msgTips")) {
                        JSONObject msgTips = u.getJSONObject("msgTips");
                        MessageCount mc = new MessageCount(msgTips);
                        UserManager.setUserMsgTips(mc.toJson());
                    }
                    // The user and login phone are saved before the success message is posted, so
                    // they are stored by the time the activity finishes with RESULT_OK.
                    UserManager.saveUser(userBean);
                    AppPrefs.setLoginPhone(phone);

                    NotifySettings notifySettings = new NotifySettings(getActivity());
                    // All notice types are turned on for the newly logged-in user.
                    notifySettings.enableAllNotices();

                    NoOpHooks.onUserLogin(userBean.upk, userBean.name);

                    uiHandler.sendEmptyMessage(54);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 55;
                    // The server's rspMsg is preferred, with a system-busy text as the fallback.
                    msg.obj = JsonParseUtils.optString(jsonRet,
                            "rspMsg", getString(R.string.system_busy));
                    uiHandler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(56);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.password_step3_forgot, container, false);

        ((TextView) view.findViewById(R.id.menu_title))
                .setText(R.string.password_step3_title);
        view.findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back asks the parent to step back with message 73, or closes the activity when
                // no parent handler was set.
                if (parentHandler != null) {
                    parentHandler
                            .sendEmptyMessage(73);
                } else {
                    getActivity().finish();
                }
            }
        });
        Button right = (Button) view.findViewById(R.id.menu_right3);
        right.setVisibility(View.VISIBLE);
        right.setTextColor(getResources().getColor(R.color.red_text));
        right.setText(getResources().getString(R.string.step_finish));
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // startResetPassword returns 0 both when a request starts and when one is already
                // running, so only validation failures produce a toast here.
                int returnCode = startResetPassword();
                if (2 == returnCode){
                    ToastUtils.showToast(getActivity(), R.string.password_length_limit);
                } else if(1 == returnCode){
                    ToastUtils.showToast(getActivity(), R.string.password_passwordconfirm_not_match);
                }
            }
        });

        passwordInput = (EditText) view.findViewById(R.id.password);
        View eye = view.findViewById(R.id.eye);
        // The tag holds whether the password is currently shown; it starts true, so the first tap
        // masks the text and switches to the closed-eye icon.
        eye.setTag(R.id.tag_data_first, true);
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean eye = (boolean) v.getTag(R.id.tag_data_first);
                if (eye){
                    ((ImageView) v).setImageResource(R.drawable.eye_close);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    v.setTag(R.id.tag_data_first, false);
                }else {
                    ((ImageView) v).setImageResource(R.drawable.eye_open);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    v.setTag(R.id.tag_data_first, true);
                }
            }
        });

        return view;
    }
    @Override
    public void onDestroy() {
        // Drops pending result messages and the delayed focus runnable so none reach a destroyed
        // fragment.
        uiHandler.removeCallbacksAndMessages(null);
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }
    public void setParentHandler(Handler parentHandler) {
        this.parentHandler = parentHandler;
    }

    /**
     * Validates the new password and submits the reset in the background.
     *
     * @return 0 when started or busy, 2 if the password is too short
     */
    public int startResetPassword() {
        // Validation runs only when no request is in flight; a tap while busy returns 0 without
        // doing anything.
        if (!submitting) {
            int res = validatePassword();
            if (res == 2){
                return 2;
            }else if (res == 1){
                return 1;
            }
            LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            // The text is read here, on the main thread, so the worker never reads the EditText.
            password = passwordInput.getText().toString();
            // The flag is raised just before the task is queued and is cleared only after
            // resetPassword returns, whatever the result.
            submitting = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    resetPassword();
                    submitting = false;
                }
            });
        }
        return 0;
    }

    @Override
    public void onPause() {
        ActivityHelper.onFragmentHide(this, "忘记密码Step3-FragPasswordStep3forget");
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.onFragmentShow(this, "忘记密码Step3-FragPasswordStep3forget");

        // Focus and keyboard are deferred 300 ms, and the runnable is skipped if the fragment has
        // been detached by then.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        passwordInput.requestFocus();
                        KeyboardUtils.showKeyboard(getActivity(), passwordInput);
                    }
                });
            }
        }, 300);
    }

}
