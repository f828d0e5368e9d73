/*
 * Runs the SMS-verification step of registration. The user asks for a code for the phone number
 * held by the fragment, types the code in, and the server checks it. Network calls run on a pool
 * thread and report back by posting numbered messages to uiHandler, which updates dialogs, toasts
 * and the send button on the main thread. A CountdownThread started in onResume posts a tick each
 * second, computed from sendTime, so the send button stays disabled for about a minute after each
 * request. The phone field and setParentHandler must be set before use, because the view shows
 * phone and a verified code is handed to the parent handler.
 */
package com.drasatro.plw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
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
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import java.util.TreeMap;

import org.json.JSONObject;

public class FragPasswordStep2Register extends Fragment {
    private EditText validCodeInput;
    private Button sendButton;
    /**
     * Base label of the send button, set in onCreateView; countdown ticks append the remaining
     * seconds in parentheses to it.
     */
    private String sendButtonText;

    /**
     * Created lazily in the first onResume and kept until onDestroy; it is paused and resumed with
     * the fragment rather than restarted.
     */
    private CountdownThread countdownThread;

    /**
     * Must be exactly 11 digits before either request is allowed; it is shown in the view when the
     * view is created, and requestSmsCode writes the number it sent back into it.
     */
    public String phone = "";

    /**
     * Read from the input field when the next button is clicked, sent for validation, and passed
     * to the parent as the message object on success.
     */
    public String smsCode = "";

    /**
     * Receives the back request and the verified code; when it is null, the back button finishes
     * the activity instead.
     */
    private Handler parentHandler;
    /** Time at which the last SMS request was started; the resend countdown runs from here. */
    public long sendTime = 0;
    /**
     * Monitor that CountdownThread waits on while paused; onResume and onDestroy notify it after
     * changing the thread's flags.
     */
    private Object countdownLock = new Object();

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // countdown tick, arg1 holds the remaining seconds
                case 28: {
                    // Ticks can arrive before onCreateView or after the view is gone, so a missing
                    // button is skipped.
                    if (sendButton != null) {
                        String text = sendButtonText;
                        // Non-negative seconds mean the wait is still running: the button shows
                        // the label with the seconds, e.g. label(45), gets the waiting background
                        // and loses its listener so taps do nothing. Below zero the listener is
                        // attached again, and the button has no listener at all until the first
                        // such tick arrives.
                        if (msg.arg1 >= 0) {
                            text += "(" + msg.arg1 + ")";
                            sendButton.setBackgroundResource(R.drawable.send_valid_waiting);
                            sendButton.setOnClickListener(null);
                        } else {
                            sendButton.setBackgroundResource(R.drawable.bg_btn_rec_round_corner_main_or_level_2);
                            sendButton.setOnClickListener(sendCodeClickListener);
                        }
                        sendButton.setText(text);
                    }
                    break;
                }

                // SMS could not be sent
                case 114: {
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        DialogUtils.showAlertDialog(getActivity(), R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                    }
                    break;
                }

                // SMS code was rejected
                case 37: {
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(getActivity(), R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                    break;
                }

                // SMS code accepted, move on to the next step
                case 36: {
                    LoadingDialogUtils.dismissProgressDialog();
                    // The verified code goes to the parent as message 74; there is no null check
                    // on parentHandler here, so setParentHandler must have been called before a
                    // code can be verified.
                    Message toParent = Message.obtain();
                    NoOpHooks.onRegisterSmsVerified(getActivity());
                    toParent.what = 74;
                    toParent.obj = smsCode;
                    parentHandler.sendMessage(toParent);
                    break;
                }

                // Sent by checkSmsCode when the request or the parsing of its reply throws.
                case 38: {
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(getActivity(), R.string.system_busy);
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

    private boolean phoneSending = false;

    private boolean smsSubmitting = false;

    /**
     * Attached to the send button only by countdown ticks with negative seconds. The phone must be
     * exactly 11 digits, so a 10-digit number or one with a leading plus sign is rejected with a
     * toast.
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
                ToastUtils.showToast(getActivity(),
                        R.string.phone_input_error);
            } else {
                // sendTime is stamped only when a new request starts and before its result is
                // known, so the countdown runs whether or not the server accepts the request.
                if (startSmsRequest(phone)) {
                    sendTime = DateUtils.currentTimeMillis();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoOpHooks.onRegisterPageCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.password_step2, container, false);
        ((TextView) fragView.findViewById(R.id.menu_title)).setText(R.string.register_step2_title);
        fragView.findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back either asks the parent to step back with message 72 or, with no parent
                // handler, closes the activity.
                if (parentHandler != null) {
                    parentHandler.sendEmptyMessage(72);
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });

        Button right = (Button) fragView.findViewById(R.id.menu_right3);
        right.setVisibility(View.VISIBLE);
        right.setTextColor(getResources().getColor(R.color.red_text));
        right.setText(getResources().getString(R.string.step_next));
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captures the typed code at click time; submitSmsCode validates and sends this
                // field.
                smsCode = validCodeInput.getText().toString();
                submitSmsCode();
            }
        });

        ((TextView) fragView.findViewById(R.id.phone)).setText(phone);

        sendButton = (Button) fragView.findViewById(R.id.send);
        validCodeInput = (EditText) fragView.findViewById(R.id.valid_code);

        sendButtonText = getString(R.string.password_step2_tips2);
        return fragView;
    }

    /**
     * Requests an SMS code in the background.
     *
     * @return true if a request was started, false if one is already running
     */
    protected boolean startSmsRequest(final String phone) {
        // phoneSending stops a second tap from starting a parallel request; it is cleared on the
        // pool thread only after requestSmsCode returns, whatever the outcome.
        if (!phoneSending) {
            phoneSending = true;
            // The progress dialog shown here is dismissed by whichever handler case the request's
            // result message lands in.
            LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestSmsCode(phone);
                    phoneSending = false;
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Validates the input and checks the entered SMS code in the background.
     *
     * @return 0 when started or busy, 1 for an invalid phone, 2 for an empty code
     */
    public int submitSmsCode() {
        // While a check is in flight the call does nothing and returns 0, the same value as a
        // started check.
        if (!smsSubmitting) {
            if (TextUtils.isEmpty(phone)
                    || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
                ToastUtils.showToast(getActivity(),
                        R.string.phone_input_error);
                return 1;
            }

            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.showToast(getActivity(),
                        R.string.valid_code_input_error);
                return 2;
            }

            // The flag is set only after both checks pass, so invalid input never blocks a later
            // attempt.
            smsSubmitting = true;
            LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Results come back through uiHandler as message 36, 37, 34 or 38; the flag is
                    // cleared only after checkSmsCode returns.
                    checkSmsCode(uiHandler);
                    smsSubmitting = false;
                }
            });

        }

        return 0;
    }

    @Override
    public void onDestroy() {
        if (countdownThread != null) {
            // stopCountdown plus notifyAll under the lock wakes a paused thread so its wait loop
            // sees stopped and the thread ends; without the notify, a thread paused by onPause
            // would stay blocked in wait.
            synchronized (countdownLock) {
                countdownThread.stopCountdown();
                countdownLock.notifyAll();
            }
            // Dropping the reference means a later onResume would start a fresh thread.
            countdownThread = null;
        }
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    protected void requestSmsCode(String phone) {
        try {
            JSONObject jo = new JSONObject();
            this.phone = phone;
            // The body carries a fixed upk of "0" and device type "1" with the device id, the
            // stored token and the phone.
            jo.put("upk", "0");
            jo.put("deviceType", 1 + "");
            jo.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            jo.put("token", UserManager.getUserToken());

            jo.put("phone", phone);
            TreeMap params = new TreeMap<>();
            params.put("deviceType", 1 + "");
            params.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            params.put("token", UserManager.getUserToken());
            params.put("phone", phone);

            JSONObject resultJson = HttpClient.request(
                    ApiUrls.getSmsUserNewUrl(), "POST", jo);

            this.phone = phone;

            Message msg = Message.obtain();
            // A missing code defaults to "-1", which fails the "200" check and is reported as an
            // invalid request.
            String code = JsonParseUtils.optString(resultJson, "code", "-1");
            if ("200".equals(code)) {
                String ret = JsonParseUtils.optString(resultJson, "ret", "");
                // ret holds a JSON document as a string, so it is parsed a second time to reach
                // state; a missing state throws into the catch.
                JSONObject jsonRet = new JSONObject(ret);
                String state = jsonRet.getString("state");

                String msgStr = null;
                // States 0, 2 and 3 each map to their own failure text shown in a dialog (114),
                // and state 1 shows a success toast (34). Any other state leaves what at 0, which
                // no handler case matches.
                if ("0".equals(state)) {
                    msg.what = 114;
                    msgStr = getResources().getString(R.string.dlg_sms_fail_0);
                    msg.arg1 = -1;
                } else if ("1".equals(state)) {
                    msg.what = 34;
                    msgStr = getResources().getString(R.string.valid_sms_send_success);
                    msg.arg1 = 1;
                } else if ("2".equals(state)) {
                    msg.what = 114;
                    msgStr = getResources().getString(R.string.dlg_sms_fail_2);
                    msg.arg1 = -1;
                } else if ("3".equals(state)) {
                    msg.what = 114;
                    msgStr = getResources().getString(R.string.dlg_sms_fail_3);
                    msg.arg1 = -1;
                }
                msg.obj = msgStr;
            } else {
                msg.what = 34;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
            }

            uiHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            // Once the fragment is detached, getResources throws and there is no screen left to
            // report to.
            if (getActivity() == null) {
                return;
            }

            // Any failure, including a network or parse error, ends in a system-busy toast.
            Message msg = Message.obtain();
            msg.what = 34;
            msg.arg1 = -1;
            msg.obj = getResources().getString(R.string.system_busy);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Validates smsCode for the current phone and reports to the given handler: 36 with the phone
     * when state is 1, 37 with the server's rspMsg or a default text otherwise, 34 for a non-200
     * code and 38 on any exception.
     */
    private void checkSmsCode(Handler handler) {
        try {
            JSONObject jo = new JSONObject();
            // Copies the field into a local so the request body and the success message carry the
            // same number.
            String phone = this.phone;

            jo.put("upk", "0");
            jo.put("deviceType", 1 + "");
            jo.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            jo.put("token", UserManager.getUserToken());
            jo.put("phone", phone);
            jo.put("sms", smsCode);
            JSONObject resultJson = HttpClient.request(
                    ApiUrls.getValidateSmsUrl(), "POST", jo);

            Message msg = Message.obtain();

            String code = JsonParseUtils.optString(resultJson, "code", "-1");
            if ("200".equals(code)) {
                String ret = JsonParseUtils.optString(resultJson, "ret", "");
                JSONObject jsonRet = new JSONObject(ret);
                String state = jsonRet.getString("state");
                if ("1".equals(state)) {
                    msg.what = 36;
                    msg.obj = phone;
                } else {
                    msg.what = 37;
                    msg.obj = JsonParseUtils.optString(jsonRet, "rspMsg",
                            getString(R.string.dlg_valid_sms_fail));
                }

                handler.sendMessage(msg);
            } else {
                msg.what = 34;
                msg.arg1 = -1;
                msg.obj = getResources().getString(
                        R.string.msg_invalid_request);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(38);
        }
    }

    public void setParentHandler(Handler parentHandler) {
        this.parentHandler = parentHandler;
    }

    @Override
    public void onPause() {
        // Only the flag is set here; no notify is needed because the thread checks paused at the
        // top of its next cycle and then waits, so at most one more tick is posted.
        if (countdownThread != null) {
            synchronized (countdownLock) {
                countdownThread.pauseCountdown();
            }
        }
        KeyboardUtils.hideKeyboard(getActivity());
        ActivityHelper.onFragmentHide(this, "注册Step2-FragPasswordStep2Register");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.onFragmentShow(this, "注册Step2-FragPasswordStep2Register");
        // The thread is started once; later resumes reuse it.
        if (countdownThread == null) {
            countdownThread = new CountdownThread();
            countdownThread.start();
        }
        // Clearing paused and notifying under the lock the thread waits on wakes it at once, so
        // the button state is refreshed as soon as the screen shows.
        synchronized (countdownLock) {
            countdownThread.resumeCountdown();
            countdownLock.notifyAll();
        }

        // Focus and keyboard are deferred 300 ms. The posted runnable already runs on the main
        // thread, and the activity check skips it if the fragment was detached in the meantime.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        validCodeInput.requestFocus();
                        KeyboardUtils.showKeyboard(getActivity(), validCodeInput);
                    }
                });
            }
        }, 300);
    }

    /**
     * Posts the remaining resend seconds to the UI once a second while not paused.
     */
    private class CountdownThread extends Thread {
        /**
         * Starts paused, so run blocks on countdownLock until onResume calls resumeCountdown.
         */
        private boolean paused = true;
        private boolean stopped = false;
        private int secondsLeft = 0;
        private Message msg;

        // 60 seconds counted from sendTime
        private int remainingSeconds() {
            long current = DateUtils.currentTimeMillis();
            // Integer division truncates toward zero: 15,500 ms after sendTime gives -15 + 60 =
            // 45, 60,999 ms still gives 0, and at 61,000 ms the result is -1, which re-enables the
            // send button.
            return (int) ((sendTime - current) / 1000 + 60);
        }

        public void pauseCountdown() {
            paused = true;
        }

        public void resumeCountdown() {
            paused = false;
        }

        public void stopCountdown() {
            stopped = true;
        }

        @Override
        public void run() {
            // Each cycle blocks while paused, posts the remaining seconds as message 28, then
            // sleeps one second, so ticks come about once a second without being aligned to
            // sendTime.
            while (!stopped) {
                synchronized (countdownLock) {
                    // Rechecking in a loop handles spurious wakeups and lets a stop end the wait;
                    // an interrupt is swallowed and the check repeats.
                    while (paused && !stopped) {
                        try {
                            countdownLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                secondsLeft = remainingSeconds();
                // A new Message is obtained for every tick because a sent Message belongs to the
                // handler's queue until it is handled.
                msg = Message.obtain();
                msg.arg1 = secondsLeft;
                msg.what = 28;
                uiHandler.sendMessage(msg);

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
