/*
 * Second step of a forgot-password flow: it shows the phone number the host put in the public
 * phone field, lets the user request an SMS code, then checks the typed code with the server.
 * Network calls run on ThreadPoolUtils workers, which report back by posting numbered messages to
 * messageHandler. That handler updates the screen and, once the code is accepted, passes the code
 * to the host's resultHandler as message 74; the back button sends 72. A CountdownThread, started
 * in onResume and stopped in onDestroyView, ticks once a second and drives the 60-second resend
 * lockout from nextSendTime.
 */
package com.drasatro.plw.fragment;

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
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;

/**
 * 忘记密码第2步
 */
public class FragPasswordStep2Forget extends Fragment {

    private Button sendButton;
    private EditText validCodeEdit;
    /**
     * Set by the host before the view is built; onCreateView displays it and requestSmsCode
     * overwrites it with the number actually sent.
     */
    public String phone = "";
    /**
     * Read from the edit box on each Next tap and sent as the sms parameter; on success it is the
     * payload of message 74.
     */
    public String validCode="";
    /**
     * Millisecond timestamp of the last send that started, taken from DateUtils; 0 means no send
     * yet, which makes getRemain far negative so the button starts out active.
     */
    public long nextSendTime = 0;
    private String sendHint;

    /**
     * Host handler: gets 72 when the back button is tapped and 74 with the code after a successful
     * check. Success dereferences it without a null check.
     */
    private Handler resultHandler;
    private CountdownThread countdownThread;
    /**
     * Monitor shared by the lifecycle methods and CountdownThread; pause and stop flags change
     * under it, and the thread waits on it while paused.
     */
    private Object threadLock = new Object();

    public void setResultHandler(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. Worker threads post here and all view changes happen here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Countdown tick: arg1 is seconds left. Values 0 and above show "(n)" and remove the
            // click listener; only a negative value restores the listener and the normal
            // background.
            if (msg.what == 28) {
                if (sendButton != null) {
                    String sendButtonText = sendHint;
                    if (msg.arg1 >= 0) {
                        sendButtonText += "(" + msg.arg1 + ")";
                        sendButton.setBackgroundResource(R.drawable.send_valid_waiting);
                        sendButton.setOnClickListener(null);
                    } else {
                        sendButton.setBackgroundResource(R.drawable.bg_btn_rec_round_corner_main_or_level_2);
                        sendButton.setOnClickListener(sendClickListener);
                    }
                    sendButton.setText(sendButtonText);
                }

            } else if (msg.what == 114) {// 发短信返回
                LoadingDialogUtils.dismissProgressDialog();
                if (msg.obj != null) {
                    DialogUtils.showDialog(getActivity(), R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                }
            } else if (msg.what == 118) {
                LoadingDialogUtils.dismissProgressDialog();
                ToastUtils.showToast(getActivity(), (String) msg.obj);
            } else if (msg.what == 34) {// requestSmsCode
                LoadingDialogUtils.dismissProgressDialog();
                if (msg.obj != null) {
                    ToastUtils.showToast(getActivity(), msg.obj.toString());
                }
            } else if (msg.what == 36) {// 验证通过
                LoadingDialogUtils.dismissProgressDialog();
                Message resultMsg = Message.obtain();
                resultMsg.what = 74;
                resultMsg.obj = validCode;
                resultHandler.sendMessage(resultMsg);
            } else if (msg.what == 37) {
                LoadingDialogUtils.dismissProgressDialog();
                DialogUtils.showDialog(getActivity(), R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
            } else if (msg.what == 38) {
                LoadingDialogUtils.dismissProgressDialog();
                ToastUtils.showToast(getActivity(), R.string.system_busy);
            }
        }
    };

    /**
     * Busy flags written on the UI thread and cleared on worker threads, so a second tap is
     * ignored until the running request finishes.
     */
    private boolean sendingSms = false;
    private boolean submitting = false;

    /**
     * 发送短信验证码
     *
     * @param phone 手机号
     * @return true：已开始发送，false：正在发送中
     */
    protected boolean startSendSms(final String phone) {
        // The flag is checked and set on the UI thread. This is the only guard against double
        // sends, because the button stays clickable until the next countdown tick.
        if (!sendingSms) {
            sendingSms = true;
            LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The busy flag is set before the worker starts and cleared inside it.
                    // startSendSms returns false only while a previous request is still running.
                    requestSmsCode(phone);
                    sendingSms = false;
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views and sets their text; the countdown and the keyboard are started in
        // onResume.
        View view = inflater.inflate(R.layout.password_step2, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.menu_title);
        titleView.setText(R.string.password_step2_title);
        // Without a result handler, the back button closes the whole activity instead of returning
        // to the previous step.
        view.findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(72);
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });

        Button submitButton = (Button) view.findViewById(R.id.menu_right3);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setTextColor(getResources().getColor(R.color.red_text));
        submitButton.setText(getResources().getString(R.string.step_next));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from the box only here, so checkAndVerify validates what was
                // typed at the moment of the tap.
                validCode = validCodeEdit.getText().toString();
                checkAndVerify();
            }
        });

        TextView phoneView = (TextView) view.findViewById(R.id.phone);
        phoneView.setText(phone);
        sendButton = (Button) view.findViewById(R.id.send);
        validCodeEdit = (EditText) view.findViewById(R.id.valid_code);

        // Base label for the send button; each countdown tick appends the seconds left to it.
        sendHint = getString(R.string.password_step2_tips2);
        return view;
    }

    /**
     * 发送请求短信
     *
     * @param phone 登录手机号
     */
    protected void requestSmsCode(String phone) {
        try {

            JSONObject requestParams = new JSONObject();
            // The send and verify requests carry the same identity fields: user id, device type
            // "1", device id and token.
            requestParams.put("upk", UserManager.getUserId());
            requestParams.put("deviceType", "1");
            requestParams.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            requestParams.put("token", UserManager.getUserToken());
            requestParams.put("phone", phone);
            JSONObject response = HttpClient.request(ApiUrls.getSmsUserOldUrl(), "POST", requestParams);
            this.phone = phone;
            // A missing code field defaults to "-1", so a missing or unreadable response takes the
            // invalid-request branch.
            String code = JsonParseUtils.optString(response, "code", "-1");
            if ("200".equals(code)) {
                String result = JsonParseUtils.optString(response, "ret", "");
                // The ret field is itself a JSON string. If it is empty or has no state field, an
                // exception is thrown and the catch branch shows system busy.
                JSONObject resultJson = new JSONObject(result);
                Message msg = Message.obtain();
                msg.what = 114;
                msg.arg1 = -1;
                String state = resultJson.getString("state");
                String msgInfo = "";
                // States 0, 2 and 3 prefer the server's rspMsg and fall back to a local string
                // when it is empty; only state 1 switches to the toast message 34.
                if ("0".equals(state)) {
                    msgInfo = JsonParseUtils.optString(resultJson, "rspMsg", "");
                    if (TextUtils.isEmpty(msgInfo))
                        msgInfo = getResources().getString(R.string.dlg_sms_fail_0);
                } else if ("1".equals(state)) {
                    msgInfo = getResources().getString(R.string.valid_sms_send_success);
                    msg.what = 34;
                    msg.arg1 = 1;
                } else if ("2".equals(state)) {
                    msgInfo = JsonParseUtils.optString(resultJson, "rspMsg", "");
                    if (TextUtils.isEmpty(msgInfo))
                        msgInfo = getResources().getString(R.string.dlg_forget_sms_fail_2);
                } else if ("3".equals(state)) {
                    msgInfo = JsonParseUtils.optString(resultJson, "rspMsg", "");
                    if (TextUtils.isEmpty(msgInfo))
                        msgInfo = getResources().getString(R.string.dlg_forget_sms_fail_3);
                }
                msg.obj = msgInfo;
                messageHandler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Once the fragment is detached, getString throws and there is no screen left to
            // report to.
            if (getActivity() == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = 34;
            msg.arg1 = -1;
            msg.obj = getString(R.string.system_busy);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Returns 1 for a bad phone number and 2 for an empty code. It returns 0 both when a check has
     * started and when one is already running, so callers cannot tell those two cases apart.
     */
    public int checkAndVerify() {
        if (submitting) {
            return 0;
        }

        // Accepts exactly 11 digits. For example, "1380013800" with 10 digits or "138-0013-8000"
        // is rejected with a toast.
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
            ToastUtils.showToast(getActivity(), R.string.phone_input_error);
            return 1;//请输入手机号
        }
        if (TextUtils.isEmpty(validCode)) {
            ToastUtils.showToast(getActivity(), R.string.valid_code_input_error);
            return 2;//请输入验证码
        }
        // Set before the worker is queued and cleared by the worker after verifySmsCode returns,
        // covering success, rejection and exceptions.
        submitting = true;
        LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                verifySmsCode(messageHandler);
                submitting = false;
            }
        });

        return 0;
    }

    /*
     * 验证短信码
     *
     */
    private void verifySmsCode(Handler handler) {
        try {
            JSONObject requestParams = new JSONObject();
            // Uses the phone kept in the field, which requestSmsCode updates, rather than the text
            // on screen.
            String phone = this.phone;
            requestParams.put("upk", UserManager.getUserId());
            requestParams.put("deviceType", "1");
            requestParams.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            requestParams.put("token", UserManager.getUserToken());
            requestParams.put("phone", phone);
            requestParams.put("sms", validCode);
            JSONObject response = HttpClient.request(ApiUrls.getValidateSmsUrl(), "POST", requestParams);
            String code = JsonParseUtils.optString(response, "code", "-1");
            if ("200".equals(code)) {
                String result = JsonParseUtils.optString(response, "ret", "");
                JSONObject resultJson = new JSONObject(result);
                String state = resultJson.getString("state");
                // Only state "1" counts as verified. Any other state shows the server's rspMsg, or
                // the local failure text when rspMsg is missing.
                if ("1".equals(state)) {// 验证成功
                    Message msg = Message.obtain();
                    msg.what = 36;
                    msg.obj = phone;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 37;
                    msg.obj = JsonParseUtils.optString(resultJson, "rspMsg", getString(R.string.dlg_valid_sms_fail));
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike requestSmsCode, this sends 38 without checking whether the fragment is still
            // attached.
            handler.sendEmptyMessage(38);
        }
    }

    @Override
    public void onPause() {
        // Only sets the flag, without notifyAll; the thread parks when its current sleep ends and
        // the loop checks pause again.
        if (countdownThread != null) {
            synchronized (threadLock) {
                countdownThread.pause();
            }
        }
        KeyboardUtils.hideKeyboard(getActivity());
        ActivityHelper.onFragmentHide(this, "忘记密码Step2-FragPasswordStep2Forget");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.onFragmentShow(this, "忘记密码Step2-FragPasswordStep2Forget");
        // One thread per view: onDestroyView sets the field to null, so a rebuilt view gets a
        // fresh thread here.
        if (countdownThread == null) {
            countdownThread = new CountdownThread();
            countdownThread.start();
        }
        // Works in either order. If the new thread reaches wait first, notifyAll wakes it after
        // pause is cleared; if this block runs first, the thread finds pause false and never
        // waits.
        synchronized (threadLock) {
            countdownThread.resumeCountdown();
            threadLock.notifyAll();
        }

        // Runs after 300 ms on messageHandler; it returns early if the fragment has been detached
        // by then.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        validCodeEdit.requestFocus();
                        KeyboardUtils.showKeyboard(getActivity(), validCodeEdit);
                    }
                });
            }
        }, 300);
    }

    @Override
    public void onDestroyView() {
        if (countdownThread != null) {
            // Sets the flag and wakes a parked thread. The loop exits on its next pass, after the
            // current one-second sleep.
            synchronized (threadLock) {
                countdownThread.stopCountdown();
                threadLock.notifyAll();
            }
            countdownThread = null;
        }
        super.onDestroyView();
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same 11-digit rule as checkAndVerify. nextSendTime is set when the request starts,
            // not when it succeeds, so a failed send still starts the 60-second lockout.
            if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
                ToastUtils.showToast(getActivity(), R.string.phone_input_error);
            } else {
                if (startSendSms(phone)) {
                    nextSendTime = DateUtils.currentTimeMillis();
                }
            }
        }
    };

    /**
     * Started paused and woken through threadLock. Every loop pass sends one message 28 and then
     * sleeps one second, so the button label updates about once a second while the fragment is
     * resumed.
     */
    private class CountdownThread extends Thread {

        private Message messageToSend;
        private boolean pause = true;
        private boolean stop = false;
        private int remain = 0;

        private int getRemain() {
            long millis = DateUtils.currentTimeMillis();
            // Seconds left in a 60-second window after nextSendTime. Example: 15,000 ms after a
            // send, (−15000 / 1000) + 60 = 45; at 61,000 ms the value is −1, which re-enables the
            // button.
            return (int) ((nextSendTime - millis) / 1000 + 60);
        }

        public void pause() {
            pause = true;
        }

        public void resumeCountdown() {
            pause = false;
        }

        public void stopCountdown() {
            stop = true;
        }

        @Override
        public void run() {
            while (!stop) {
                synchronized (threadLock) {
                    // Also exits when stop is set, so the notifyAll from onDestroyView releases a
                    // paused thread and the outer loop can end.
                    while (pause && !stop) {
                        try {
                            threadLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // The value is worked out fresh on each tick, so a change to nextSendTime is shown
                // on the next tick.
                remain = getRemain();
                messageToSend = Message.obtain();
                messageToSend.arg1 = remain;
                messageToSend.what = 28;
                messageHandler.sendMessage(messageToSend);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
