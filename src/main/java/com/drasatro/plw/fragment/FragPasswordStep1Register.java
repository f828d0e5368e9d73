/*
 * Collects a phone number for new-user registration, requires the agreement checkbox, and asks the
 * server to send a verification SMS. The next-step button checks the agreement and an 11-digit
 * number. submitPhone then shows a progress dialog and runs requestSmsCode on a pool thread, which
 * reports through uiHandler as message 34 (toast) or 114 (tips dialog). A 34 with arg1 of 1 calls
 * NoOpHooks.onSmsCodeSent and sends message 73 with phoneNumber to the handler given through
 * setResultHandler, which must be set before a request succeeds. The agreement text holds two
 * clickable spans that open web pages in ActWebView.
 */
package com.drasatro.plw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;

/**
 * 注册-输入手机号码
 */
public class FragPasswordStep1Register extends Fragment {

    /**
     * The worker thread sets this after the server answers, and uiHandler reads it when forwarding
     * a success.
     */
    private String phoneNumber = "";
    private EditText phoneInput;
    private CheckBox agreeCheckBox;
    private Handler resultHandler;


    /**
     * True while a request is in flight; submitPhone ignores taps until the worker clears it.
     */
    private Boolean busy = false;

    /**
     * Bound to the looper of the thread that constructs the fragment, so results from the pool
     * thread are handled there. Both branches first dismiss the progress dialog that submitPhone
     * opened.
     */
    @SuppressLint("HandlerLeak")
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
                        // Only server state "1" sets arg1 to 1; the invalid-request and
                        // system-busy toasts use -1 and do not move the flow forward.
                        if (1 == msg.arg1) {
                            NoOpHooks.onSmsCodeSent(getActivity());

                            Message message = Message.obtain();
                            message.what = 73;
                            message.obj = phoneNumber;
                            resultHandler.sendMessage(message);
                        }
                    }
                    break;
                case 114: {
                    LoadingDialogUtils.dismissProgressDialog();
                    // A state outside "0" to "3" leaves obj null, so the progress dialog closes
                    // and nothing is shown.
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
                    requestSmsCode(phone);
                    // Reached after requestSmsCode returns; because that method catches its own
                    // exceptions, a failed request still frees the button.
                    busy = false;
                }
            });
        }
    }

    protected void requestSmsCode(String phone) {
        try {
            JSONObject reqParams = new JSONObject();
            // Registration sends a fixed user key of "0" instead of the signed-in id that password
            // reset uses.
            reqParams.put("upk", "0");
            reqParams.put("deviceType", "1");
            reqParams.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            reqParams.put("token", UserManager.getUserToken());
            reqParams.put("phone", phone);

            String url = ApiUrls.getSmsUserNewUrl();
            JSONObject responseJson = HttpClient.request(url, "POST", reqParams);

            // Saved before the response is checked, so it changes even when the request fails.
            phoneNumber = phone;
            // One message is prepared up front with tips-dialog defaults and then adjusted by
            // whichever branch runs.
            Message message = Message.obtain();
            message.what = 114;
            message.arg1 = -1;
            if ("200".equals(JsonParseUtils.optString(responseJson, "code", "-1"))) {
                String data = JsonParseUtils.optString(responseJson, "ret", "");

                // An empty or malformed "ret", or a missing "state", throws here and lands in the
                // catch block.
                JSONObject dataJson = new JSONObject(data);

                String state = dataJson.getString("state");
                String obj = null;
                if ("0".equals(state)) {
                    message.what = 114;
                    message.arg1 = -1;
                    obj = JsonParseUtils.optString(dataJson, "rspMsg", getResources().getString(R.string.dlg_sms_fail_0));
                } else if ("1".equals(state)) {
                    message.what = 34;
                    obj = getResources()
                            .getString(R.string.valid_sms_send_success);
                    message.arg1 = 1;
                } else if ("2".equals(state)) {
                    // Unlike state 0, the messages for states 2 and 3 always come from local
                    // strings and ignore any rspMsg in the response.
                    message.what = 114;
                    message.arg1 = -1;
                    obj = getResources().getString(R.string.dlg_sms_fail_2);
                } else if ("3".equals(state)) {
                    message.what = 114;
                    message.arg1 = -1;
                    obj = getResources().getString(R.string.dlg_sms_fail_3);
                }
                message.obj = obj;
                uiHandler.sendMessage(message);
            } else {
                // A code other than "200", including a missing one read as "-1", becomes a toast
                // rather than a dialog.
                message.what = 34;
                message.arg1 = -1;
                message.obj = getResources().getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(message);
            }


        } catch (Exception e) {
            // Parsing and network failures both end here as a "system busy" toast that does not
            // advance. Once the fragment is detached, getResources throws and there is no screen
            // left to report to.
            e.printStackTrace();
            if (getActivity() == null) {
                return;
            }
            Message message = Message.obtain();
            message.what = 34;
            message.arg1 = -1;
            message.obj = getResources().getString(R.string.system_busy);
            uiHandler.sendMessage(message);
        }
    }

    public void setResultHandler(Handler handler) {
        resultHandler = handler;
    }

    @Override
    public void onDestroy() {
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Reports the hide before super.onPause runs.
        ActivityHelper.onFragmentHide(FragPasswordStep1Register.this, "注册Step1-FragPasswordStep1Register");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.onFragmentShow(FragPasswordStep1Register.this, "注册Step1-FragPasswordStep1Register");
        // Focus and the soft keyboard wait 300 ms; the null check skips them if the fragment was
        // detached during the wait.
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
        NoOpHooks.onRegisterCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.password_step1, container, false);
        // The shared layout's agreement row is shown here. Tapping anywhere on the row toggles the
        // checkbox through performClick, as a direct tap on the box would.
        view.findViewById(R.id.protol).setVisibility(View.VISIBLE);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        view.findViewById(R.id.protol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.performClick();

            }

        });
        final TextView txt = (TextView) view.findViewById(R.id.checkbox_tv);
        // The span offsets are character indices into this string. Characters 10 to 17 open
        // url_fuwuxieyi and 19 to the end open url_privacy, so editing the string without moving
        // the offsets shifts the links.
        SpannableString text = new SpannableString(getString(R.string.str_agreeprotol));

        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 防止重复点击
                Long tag = (Long) widget.getTag(R.id.tag_data_last_time);
                // The last-open time is stored on the TextView itself, and both spans use the same
                // tag key. A click on either link within 1000 ms of the last opening is therefore
                // ignored. Example: an opening at t=5000 ms blocks a click at 5600 ms (600
                // elapsed) and allows one at 6100 ms (1100 elapsed).
                if (null == tag || (System.currentTimeMillis() - tag) > 1000L) {
                    widget.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActWebView.class);
                    // The current user id is appended as the upk query parameter.
                    String url = getString(R.string.url_fuwuxieyi) + "?upk=" + UserManager.getUserId();
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.app_name));
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The super call sets the link colour, and the underline it adds is then turned
                // off.
                ds.setUnderlineText(false);
            }

        }, 10, 18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 防止重复点击
                Long tag = (Long) widget.getTag(R.id.tag_data_last_time);
                if (null == tag || (System.currentTimeMillis() - tag) > 1000L) {
                    widget.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActWebView.class);
                    String url = getString(R.string.url_privacy) + "?upk=" + UserManager.getUserId();
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.app_name));
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        }, 19, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt.setText(text);
        // LinkMovementMethod is what routes taps to the spans' onClick; without it the links would
        // not respond.
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        phoneInput = (EditText) view.findViewById(R.id.phone);
        TextView title = (TextView) view
                .findViewById(R.id.menu_title);
        title.setText(R.string.register_step1_title);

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
                // The agreement check runs first, so an unchecked box shows its own toast before
                // the number is looked at.
                if (!agreeCheckBox.isChecked()) {
                    ToastUtils.showToast(getActivity(), R.string.str_agreeprotolfirst);
                    return;
                }
                String phone = phoneInput.getText().toString();
                // No digit filter is attached to this field, so non-digit text can be typed and is
                // rejected here, along with any length other than 11.
                if (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone) && phone.length() == 11) {
                    submitPhone(phone);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.phone_input_error);
                }
            }
        });
        return view;
    }
}
