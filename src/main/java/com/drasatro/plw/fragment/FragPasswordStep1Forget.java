/*
 * Collects a phone number for the password-reset flow and asks the server to send a verification
 * SMS to it. The next-step button checks for an 11-digit number and calls submitPhone, which shows
 * a progress dialog and runs requestSmsCode on a pool thread. That method posts its outcome to
 * uiHandler as message 34 (toast), 114 (tips dialog) or 118 (toast). Only a 34 with arg1 of 1
 * moves the flow forward, by sending message 73 with phoneNumber to the handler given through
 * setResultHandler. That handler must be set before any request succeeds.
 */
package com.drasatro.plw.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;

/**
 * 忘记密码-输入手机号码
 */
public class FragPasswordStep1Forget extends Fragment {

    /**
     * The worker thread writes this just after the server replies, and uiHandler reads it when it
     * forwards a success, so it holds the number of the last answered request.
     */
    private String phoneNumber = "";
    private EditText phoneInput;
    private Handler resultHandler;
    /**
     * Makes submitPhone ignore a second tap while a request runs; the worker thread clears it once
     * requestSmsCode returns.
     */
    private Boolean busy = false;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the fragment; requestSmsCode relies on this to get its results off the pool
     * thread. Every branch first dismisses the progress dialog that submitPhone opened.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 34:
                    LoadingDialogUtils.dismissProgressDialog();
                    String rsp = null;
                    if (msg.obj != null) {
                        rsp = msg.obj.toString();
                        ToastUtils.showToast(getActivity(), rsp);
                        // arg1 is 1 only for server state "1"; the system-busy toast carries -1
                        // and stops here.
                        if (1 == msg.arg1) {
                            Message message = Message.obtain();
                            message.what = 73;
                            message.obj = phoneNumber;
                            resultHandler.sendMessage(message);
                        }
                    }
                    break;
                // Reached when the response code is not "200", including a missing code, which
                // optString turns into "-1".
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(getActivity(), (String) msg.obj);
                    break;
                case 114: {
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        DialogUtils.showTipsDialog(getActivity(), R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                    }
                }
                break;
            }
        }
    };

    protected void submitPhone(final String phone) {
        if (!busy) {
            busy = true;
            LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    // requestSmsCode catches its own exceptions, so busy is reset after it
                    // returns, whatever the outcome.
                    requestSmsCode(phone);
                    busy = false;
                }
            });
        }
    }

    /**
     * Runs on a worker thread. It never touches views directly and reports every outcome as a
     * message to uiHandler, unless the fragment was detached meanwhile.
     */
    protected void requestSmsCode(String phone) {
        try {
            JSONObject reqParams = new JSONObject();
            // Password reset sends the signed-in user id and token along with the phone.
            reqParams.put("upk", UserManager.getUserId());
            reqParams.put("deviceType", "1");
            reqParams.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            reqParams.put("token", UserManager.getUserToken());
            reqParams.put("phone", phone);

            String url = ApiUrls.getSmsUserOldUrl();

            JSONObject responseJson = HttpClient.request(url, "POST", reqParams);

            // Stored before the code check so the 34 handler can forward it; it is set even when
            // the request then fails.
            phoneNumber = phone;
            // The "ret" field holds a JSON string that is parsed a second time here. An empty or
            // malformed value makes new JSONObject throw and ends in the catch block, and so does
            // a missing "state".
            if ("200".equals(JsonParseUtils.optString(responseJson, "code", "-1"))) {
                String data = JsonParseUtils.optString(responseJson, "ret", "");

                JSONObject dataJson = new JSONObject(data);
                Message message = Message.obtain();
                // The message starts as a tips dialog with arg1 -1, and only state "1" turns it
                // into a success toast. States 0, 2 and 3 use the server's rspMsg when present and
                // a local string otherwise. Any other state leaves obj empty and still shows the
                // dialog.
                message.what = 114;
                message.arg1 = -1;
                String state = dataJson.getString("state");
                String obj = "";
                if ("0".equals(state)) {
                    obj = JsonParseUtils.optString(dataJson, "rspMsg", getResources().getString(R.string.dlg_sms_fail_0));
                } else if ("1".equals(state)) {
                    message.what = 34;
                    obj = getResources().getString(R.string.valid_sms_send_success);
                    message.arg1 = 1;
                } else if ("2".equals(state)) {
                    obj = JsonParseUtils.optString(dataJson, "rspMsg", getResources().getString(R.string.dlg_forget_sms_fail_2));
                } else if ("3".equals(state)) {
                    obj = JsonParseUtils.optString(dataJson, "rspMsg", getResources().getString(R.string.dlg_forget_sms_fail_3));
                }
                message.obj = obj;
                uiHandler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(message);
            }


        } catch (Exception e) {
            // Any failure, network or parsing, becomes a 34 toast with arg1 -1, so the flow does
            // not advance. Once the fragment is detached, getString throws and there is no screen
            // left to report to.
            e.printStackTrace();
            if (getActivity() == null) {
                return;
            }
            Message message = Message.obtain();
            message.what = 34;
            message.arg1 = -1;
            message.obj = getString(R.string.system_busy);
            uiHandler.sendMessage(message);
        }
    }

    public void setResultHandler(Handler handler) {
        resultHandler = handler;
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog left by a request that is still running, so it does not
        // outlive the screen.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityHelper.onFragmentHide(FragPasswordStep1Forget.this, "忘记密码Step1-FragPasswordStep1Forget");
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.onFragmentShow(FragPasswordStep1Forget.this, "忘记密码Step1-FragPasswordStep1Forget");
        // Waits 300 ms before focusing the field and opening the keyboard; the null check skips
        // this if the fragment was detached during the wait.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        KeyboardUtils.showSoftInput(getActivity(), phoneInput);
                    }
                });
            }
        }, 300);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.password_step1, container, false);

        phoneInput = (EditText) view.findViewById(R.id.phone);
        // The watcher keeps the field digit-only while typing, and the click handler below still
        // checks the length.
        phoneInput.addTextChangedListener(phoneWatcher);
        TextView title = (TextView) view
                .findViewById(R.id.menu_title);
        title.setText(R.string.password_step1_title);

        view.findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        Button btn = (Button) view.findViewById(R.id.menu_right3);
        btn.setVisibility(View.VISIBLE);
        btn.setTextColor(getResources().getColor(R.color.red_text));
        btn.setText(getResources().getString(R.string.step_next));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String phone = phoneInput.getText().toString();
                // Accepts exactly 11 digits. For example, a 10-digit entry or "12345" shows the
                // input error toast and sends no request.
                if (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone) && phone.length() == 11) {
                    submitPhone(phone);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.phone_input_error);
                }
            }
        });
        // This layout is shared with registration; the agreement row is hidden here, while the
        // registration screen shows it.
        view.findViewById(R.id.protol).setVisibility(View.GONE);
        return view;
    }

    // Reverts the input to its previous text when a non-digit is entered
    private TextWatcher phoneWatcher = new TextWatcher() {

        String previousText = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // previousText is captured before every edit, so a rejected edit restores exactly the
            // text from just before it.
            previousText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            boolean legalText = TextUtils.isDigitsOnly(input);
            if (!legalText) {
                // The listener is removed around setText because setText would fire the watcher
                // again; the cursor then goes to the end of the restored text. Example: typing "x"
                // after "138" gives "138x", which fails isDigitsOnly and is reset to "138". An
                // empty field passes isDigitsOnly, so clearing the field is allowed.
                phoneInput.removeTextChangedListener(this);
                phoneInput.setText(previousText);
                phoneInput.setSelection(previousText.length());
                phoneInput.addTextChangedListener(this);
            }
        }
    };

}
