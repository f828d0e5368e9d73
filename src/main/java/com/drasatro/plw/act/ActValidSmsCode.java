/*
 * Collects a four-character SMS code in four one-character boxes, verifies it on a worker thread
 * and acts on the reply on the main thread. Background work (verification, resend requests and a
 * once-a-second countdown thread) never touches views. Each job sends a Message with a numeric
 * what to ResendHandler, which updates the resend label, shows toasts or dialogs, or opens the
 * next screen. The countdown measures 60 seconds from the last send time kept in AppPrefs, so it
 * carries over when the screen is left and reopened. onResume starts or wakes the countdown
 * thread, and onPause parks it on the shared lock.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.NotifySettings;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActValidSmsCode extends BaseActivity {
    /**
     * Value of the "from" intent extra that makes proceed() open the password screen with the code
     * instead of returning RESULT_OK.
     */
    static final int FROM_REGISTER = 160;
    /**
     * Watches the first box. When it holds more than one character, such as a pasted "1234", it
     * keeps "1" and pushes "234" into the second box, whose own watcher repeats the split down the
     * chain. Otherwise it submits once the four boxes together hold four characters, or else moves
     * focus to the next focusable view.
     */
    private final TextWatcher digitWatcher1 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Empty text is ignored, so the setText("") done by the delete-key listeners neither
            // submits nor moves focus.
            if (!"".equals(s.toString())) {
                String content1 = digitBox1.getText().toString();
                String content2 = digitBox2.getText().toString();
                String content3 = digitBox3.getText().toString();
                String content4 = digitBox4.getText().toString();

                if (content1.length() > 1) {
                    // The watcher is detached while trimming so the setText below does not
                    // re-enter afterTextChanged on this box; it is re-added once the trim is done.
                    digitBox1.removeTextChangedListener(this);
                    digitBox1.setText(content1.substring(0, 1));
                    // Focus moves before the overflow is written, so when the second box's watcher
                    // looks up the focused view it starts from the second box and advances to the
                    // third, not back to the second.
                    digitBox2.requestFocus();
                    digitBox2.setText(content1.substring(1));
                    digitBox1.addTextChangedListener(this);
                } else {
                    // Example: "1", "2", "3" and "" join to "123", length 3, so focus advances;
                    // once the fourth box gets "4", "1234" is submitted.
                    String code = content1 + content2 + content3 + content4;
                    if (code.length() == 4)
                        submitCode(code);
                    else {
                        // The next view is searched forward from the focused view within its
                        // parent, so the layout order of the boxes decides where focus lands.
                        View focus = getWindow().getDecorView().findFocus();
                        FocusFinder.getInstance().findNextFocus((ViewGroup) focus.getParent(), focus, View.FOCUS_FORWARD).requestFocus();
                    }
                }
            }

        }
    };
    private EditText digitBox1, digitBox2, digitBox3, digitBox4;
    /**
     * Same split-or-submit logic as the first box's watcher, pushing overflow from the second box
     * into the third.
     */
    private final TextWatcher digitWatcher2 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!"".equals(s.toString())) {
                String content1 = digitBox1.getText().toString();
                String content2 = digitBox2.getText().toString();
                String content3 = digitBox3.getText().toString();
                String content4 = digitBox4.getText().toString();

                if (content2.length() > 1) {
                    digitBox2.removeTextChangedListener(this);
                    digitBox2.setText(content2.substring(0, 1));
                    digitBox3.requestFocus();
                    digitBox3.setText(content2.substring(1));
                    digitBox2.addTextChangedListener(this);
                } else {
                    String code = content1 + content2 + content3 + content4;
                    if (code.length() == 4)
                        submitCode(code);
                    else {
                        View focus = getWindow().getDecorView().findFocus();
                        FocusFinder.getInstance().findNextFocus((ViewGroup) focus.getParent(), focus, View.FOCUS_FORWARD).requestFocus();
                    }
                }
            }
        }
    };
    /**
     * Same split-or-submit logic, pushing overflow from the third box into the fourth.
     */
    private final TextWatcher digitWatcher3 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!"".equals(s.toString())) {
                String content1 = digitBox1.getText().toString();
                String content2 = digitBox2.getText().toString();
                String content3 = digitBox3.getText().toString();
                String content4 = digitBox4.getText().toString();

                if (content3.length() > 1) {
                    digitBox3.removeTextChangedListener(this);
                    digitBox3.setText(content3.substring(0, 1));
                    digitBox4.requestFocus();
                    digitBox4.setText(content3.substring(1));
                    digitBox3.addTextChangedListener(this);
                } else {
                    String code = content1 + content2 + content3 + content4;
                    if (code.length() == 4) {
                        submitCode(code);
                    } else {
                        View focus = getWindow().getDecorView().findFocus();
                        FocusFinder.getInstance().findNextFocus((ViewGroup) focus.getParent(), focus, View.FOCUS_FORWARD).requestFocus();
                    }
                }
            }
        }
    };
    /**
     * The last box has nowhere to push overflow. It only keeps the cursor at the end and submits
     * when the joined text is exactly four characters, so with the other three boxes full, "45"
     * here gives length 5 and nothing is sent.
     */
    private final TextWatcher digitWatcher4 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!"".equals(s.toString())) {
                String content1 = digitBox1.getText().toString();
                String content2 = digitBox2.getText().toString();
                String content3 = digitBox3.getText().toString();
                String content4 = digitBox4.getText().toString();

                digitBox4.setSelection(content4.length());
                String code = content1 + content2 + content3 + content4;
                if (code.length() == 4) {
                    submitCode(code);
                }
            }
        }
    };

    private TextView resendView;
    /**
     * Created in onCreate; the countdown thread, the pool jobs and onResume all post through it.
     */
    private ResendHandler handler;
    /**
     * Created on the first onResume and reused for later resumes of this instance.
     */
    private CountdownThread countdownThread;
    /**
     * Label prefix shown while the countdown runs, with the remaining seconds appended.
     */
    private String tips;
    private String phone;
    /**
     * The "from" extra, compared with FROM_REGISTER in proceed().
     */
    private int source;
    /**
     * Request code for both follow-up screens; onActivityResult closes this screen for any result
     * under it.
     */
    final int REQUEST_CODE = 1000;

    /**
     * Milliseconds of the last resend start, seeded from AppPrefs; getRemainedTime reads it on the
     * countdown thread.
     */
    private long sendTime;
    /**
     * Monitor shared by the countdown thread and the lifecycle methods to park and wake that
     * thread.
     */
    private Object lock = new Object();

    /**
     * Attached only once the countdown has gone below zero (handler case 28). The send time is
     * recorded when the request starts, not when the server answers, so the next tick already
     * shows about 60 seconds again.
     */
    private View.OnClickListener resendListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (startResendSms(phone)) {
                sendTime = DateUtils.currentTimeMillis();
                AppPrefs.setLastSmsTime(sendTime);
            }
        }
    };

    /**
     * Blocks a second resend while one is in flight. It is set on the main thread and cleared on
     * the pool thread after sendSmsRequest returns.
     */
    boolean resending = false;
    /**
     * Returns true only when a new request was started, which is what makes the click listener
     * record the send time.
     */
    protected boolean startResendSms(final String phone) {
        if(!resending) {
            resending = true;
            // The progress dialog is dismissed by the handler case that the worker's result
            // message hits (34 or 114).
            LoadingDialogUtils.showProgressDialogById(ActValidSmsCode.this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    sendSmsRequest(phone);
                    resending = false;
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Runs on the pool thread and reports through the handler. A non-200 code, state "1" and
     * exceptions all post 34, which shows a toast. State "0" posts 114, a dialog with the server's
     * rspMsg or a fallback text.
     */
    protected void sendSmsRequest(String phone) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", "0");
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(ActValidSmsCode.this));
            params.put("token", UserManager.getUserToken());
            params.put("phone", phone);

            JSONObject jobj = HttpClient.request(
                    ApiUrls.getLoginSmsCodeUrl(), "POST", params);

            Message msg = Message.obtain();
            msg.what = 114;
            msg.arg1 = -1;

            // A missing "code" defaults to "-1", so an absent field is treated as a failed
            // request.
            if (!"200".equals(JsonParseUtils.optString(jobj, "code", "-1"))) {
                msg.what = 34;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String ret = JsonParseUtils.optString(jobj, "ret", "");
            // "ret" carries a JSON string that is parsed a second time. With "ret" missing, the
            // empty default makes this constructor throw, and the catch posts the system-busy
            // toast; getString likewise throws when "state" is absent.
            JSONObject retJObj = new JSONObject(ret);
            String state = retJObj.getString("state");
            String msgStr = null;
            if ("1".equals(state)) {
                msg.what = 34;
                msg.obj = getResources().getString(R.string.valid_sms_send_success);
                handler.sendMessage(msg);
                return;
            } else if ("0".equals(state)) {
                msg.what = 114;
                msgStr = JsonParseUtils.optString(retJObj, "rspMsg", getResources().getString(R.string.dlg_sms_fail_0));
            }
            msg.obj = msgStr;
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 34;
            msg.obj = getResources().getString(R.string.system_busy);
            handler.sendMessage(msg);
        }
    }

    /**
     * Whatever resultCode the password or finish-register screen returns, a result under
     * REQUEST_CODE ends this screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reads the "phone" and "from" extras, wires the four boxes and the back button, and seeds
     * sendTime; the countdown itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setLightStatusBar(this, getResources().getColor(R.color.color_bg_v3));
        setContentView(R.layout.act_valid_sms_code);
        phone = getIntent().getStringExtra("phone");
        source = getIntent().getIntExtra("from", 0);
        // finish() does not return, so the rest of onCreate still runs with the empty phone before
        // the activity closes.
        if (TextUtils.isEmpty(phone))
            finish();

        // The back button asks for confirmation and only finishes when the confirm button is
        // pressed.
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(ActValidSmsCode.this,
                        R.string.dialog_tips,
                        R.string.dialog_exit_reg_login,
                        R.string.dialog_exit_reg_login_wait_sms_code,
                        null,
                        R.string.dialog_exit_reg_login_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActValidSmsCode.this.finish();
                            }
                        });
            }
        });

        // The handler must exist before onResume posts to it and before the countdown thread sends
        // its first tick.
        handler = new ResendHandler(this);
        digitBox1 = (EditText) findViewById(R.id.et_num1);
        digitBox2 = (EditText) findViewById(R.id.et_num2);
        digitBox3 = (EditText) findViewById(R.id.et_num3);
        digitBox4 = (EditText) findViewById(R.id.et_num4);
        digitBox1.addTextChangedListener(digitWatcher1);
        digitBox2.addTextChangedListener(digitWatcher2);
        digitBox3.addTextChangedListener(digitWatcher3);
        digitBox4.addTextChangedListener(digitWatcher4);

        // Delete on an empty box clears the previous box and moves focus back to it; returning
        // true consumes the key. Delete on a non-empty box returns false, so the box handles it
        // normally.
        digitBox2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ("".equals(digitBox2.getText().toString())) {
                        digitBox1.setText("");
                        digitBox1.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        digitBox3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ("".equals(digitBox3.getText().toString())) {
                        digitBox2.setText("");
                        digitBox2.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        digitBox4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ("".equals(digitBox4.getText().toString())) {
                        digitBox3.setText("");
                        digitBox3.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        ((TextView) findViewById(R.id.phone)).setText(phone);

        // Prefix kept for the countdown label built in handler case 28.
        tips = getString(R.string.password_step2_tips2);

        resendView = (TextView) findViewById(R.id.resend_sms);

        // Seeding from prefs lets a new instance continue the window started by an earlier one.
        sendTime = AppPrefs.getLastSmsTime();
    }

    /**
     * Setting paused under the lock makes the thread wait at its next loop pass; a tick already
     * past that check still sends and sleeps.
     */
    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "验证码-actValidSmsCode");
        if (countdownThread != null){
            synchronized (lock) {
                countdownThread.pause();
            }
        }

        KeyboardUtils.hideKeyboard(this);
        super.onPause();
    }

    /**
     * cancel sets stopped, and unpause plus notifyAll wake a thread parked in wait. The woken
     * thread leaves its wait loop, sends one more tick, sleeps, and then ends when the outer loop
     * sees stopped.
     */
    @Override
    protected void onDestroy() {
        if (countdownThread != null) {
            synchronized (lock) {
                countdownThread.cancel();
                countdownThread.unpause();
                lock.notifyAll();
            }
        }
        super.onDestroy();
    }

    /**
     * The new thread starts paused, so it waits in lock.wait until the unpause and notifyAll
     * below, which are also what wake it after onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(ActValidSmsCode.this, "验证码-actValidSmsCode");
        if (countdownThread == null) {
            countdownThread = new CountdownThread();
            countdownThread.start();
        }
        synchronized (lock) {
            countdownThread.unpause();
            lock.notifyAll();
        }

        // Focus the first box and show the keyboard after a short delay
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The handler was created on the main thread, so this runnable already runs there
                // and runOnUiThread executes it directly.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        digitBox1.requestFocus();
                        KeyboardUtils.showKeyboard(ActValidSmsCode.this, digitBox1);
                    }
                });
            }
        }, 300);
    }

    /**
     * Sends the remaining seconds as message 28 about once a second while unpaused and waits on
     * lock while paused.
     */
    private class CountdownThread extends Thread {
        /**
         * paused starts true so a freshly started thread waits for onResume to release it.
         */
        private boolean paused = true, stopped = false;
        private Message message;
        private int seconds = 0;

        /**
         * Seconds left in a 60-second window after sendTime. Example: sent 10,000 ms ago gives
         * -10000/1000 + 60 = 50; after 70 s it gives -10. Division truncates toward zero, so 1,500
         * ms ago gives -1 + 60 = 59.
         */
        private int getRemainedTime(){
            long now = DateUtils.currentTimeMillis();
            return (int) ((sendTime - now)/1000 + 60);
        }
        public void pause() {
            paused = true;
        }

        public void unpause() {
            paused = false;
        }

        public void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            while (!stopped) {
                synchronized (lock) {
                    // paused is rechecked after every wake, so a notifyAll while it is still true
                    // puts the thread back to waiting.
                    while (paused) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // The value keeps falling below zero while unpaused, and every negative tick
                // re-attaches the resend listener.
                seconds = getRemainedTime();
                message = Message.obtain();
                message.arg1 = seconds;
                message.what = 28;
                handler.sendMessage(message);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main thread and applies background results by msg.what, doing nothing once
     * activityRef no longer yields the activity.
     */
    private class ResendHandler extends Handler {
        WeakReference<ActValidSmsCode> activityRef;

        ResendHandler(ActValidSmsCode activity) {
            activityRef = new WeakReference<ActValidSmsCode>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActValidSmsCode activity = activityRef.get();
            if (activity == null)
                return;

            switch (msg.what) {
                case 28:
                    if (activity.resendView != null) {
                        String info = activity.tips;
                        // At 0 or more the label reads tips plus e.g. " 50s" in grey with clicks
                        // disabled, so "0s" is still shown; below zero it shows the get-code text
                        // in the accent color and re-enables the resend listener.
                        if (msg.arg1 >= 0) {
                            info = info + " " + msg.arg1 + "s";
                            activity.resendView.setOnClickListener(null);
                            activity.resendView.setTextColor(getResources().getColor(R.color.text_color_level_2));
                            activity.resendView.setText(info);
                        } else {
                            activity.resendView.setOnClickListener(activity.resendListener);
                            activity.resendView.setTextColor(getResources().getColor(R.color.main_base_v7));
                            activity.resendView.setText(R.string.get_valid_code);
                        }
                    }
                    break;
                // Posted by verifyCode when "exists" is "0".
                case 44:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.proceed();
                    break;
                case 34:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                // Posted by verifyCode for a non-200 code; it shows a toast just like case 34.
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 114:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showMessageDialog(activity,
                            R.string.dialog_tips,
                            (String) msg.obj,
                            R.string.sure,
                            null);
                    break;
                // Posted by verifyCode when any step throws.
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, getString(R.string.system_busy));
                    break;
                // Posted by verifyCode when "exists" is "1"; the code in msg.obj is not read here,
                // only the phone is passed on.
                case 73:
                    LoadingDialogUtils.dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.setClass(activity, ActFinishRegister.class);
                    intent.putExtra("phone", activity.phone);
                    activity.startActivityForResult(intent, REQUEST_CODE);
                    break;
            }
        }
    }

    /**
     * The register flow rebuilds the code from the boxes rather than using the submitted string,
     * so the boxes must still hold it when the reply arrives.
     */
    private void proceed() {
        if (source == FROM_REGISTER) {
            String code = digitBox1.getText().toString() +
                    digitBox2.getText().toString() +
                    digitBox3.getText().toString() +
                    digitBox4.getText().toString();
            Intent intent = new Intent(this, ActLoginSetPassword.class);
            intent.putExtra("code", code);
            intent.putExtra("phone", phone);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Blocks a second verification while one is in flight; set on the main thread and cleared on
     * the pool thread.
     */
    boolean verifying = false;

    /**
     * A call while verifying is true is dropped, so only one request runs at a time.
     */
    private void submitCode(final String smsCode) {
        if(!verifying) {
            verifying = true;
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    verifyCode(smsCode);
                    verifying = false;
                }
            });
        }
    }

    /**
     * Runs on the pool thread, saves the returned user on success and reports the outcome through
     * the handler.
     */
    private void verifyCode(String smsCode) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", "0");
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            // Verification sends an empty token, whereas the resend request sends
            // UserManager.getUserToken().
            params.put("token", "");
            params.put("phone", phone);
            params.put("sms", smsCode);
            params.put("version", DeviceUtils.getVersionName(getApplication()));
            params.put("deviceSummary", DeviceUtils.getDeviceSummary(this));

            JSONObject jobj = HttpClient.request(
                    ApiUrls.getValidSmsLoginUrl(), "POST", params);

            // A missing "code" defaults to "0" and so counts as failure, posting 118 with the
            // invalid-request text.
            if (!"200".equals(JsonParseUtils.optString(jobj, "code", "0"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // A missing "ret" parses as an empty object, whose state defaults to "0" and leads to
            // the rspMsg toast with its fallback text.
            String ret = JsonParseUtils.optString(jobj, "ret", "{}");
            JSONObject retJObj = new JSONObject(ret);
            String state = JsonParseUtils.optString(retJObj, "state", "0");

            if ("1".equals(state)) {
                JSONObject resultJobj = retJObj.getJSONObject("result");
                // "0" enables all notices and posts 44. "1" restores notices, calls the extra hook
                // and posts 73. Any other value shows the server's rspMsg as a toast.
                String flag = JsonParseUtils.optString(resultJobj, "exists", "");
                if ("0".equals(flag)) {
                    JSONObject userJobj = resultJobj.getJSONObject("userinfo");
                    UserBean user = new UserBean(userJobj);
                    // loginFrom and level are set on the bean before saveUser so the stored user
                    // carries them.
                    user.loginFrom = 2;
                    user.level = UserBean.LEVEL_THREE;
                    UserManager.saveUser(user);
                    // isNull is true for both a missing key and a JSON null, so either case skips
                    // the message tips.
                    if (!userJobj.isNull("msgTips")) {
                        JSONObject msgObj = userJobj.getJSONObject("msgTips");
                        MessageCount msgTip = new MessageCount(msgObj);
                        UserManager.setUserMsgTips(msgTip.toJson());
                    }
                    AppPrefs.setLoginPhone(phone);
                    new NotifySettings(ActValidSmsCode.this).enableAllNotices();
                    NoOpHooks.onUserLogin(user.uid, user.name);
                    handler.sendEmptyMessage(44);
                } else if ("1".equals(flag)) {
                    JSONObject userJobj = resultJobj.getJSONObject("userinfo");
                    UserBean user = new UserBean(userJobj);
                    user.loginFrom = 2;
                    user.level = UserBean.LEVEL_THREE;
                    UserManager.saveUser(user);
                    if (!userJobj.isNull("msgTips")) {
                        JSONObject msgObj = userJobj.getJSONObject("msgTips");
                        MessageCount msgTip = new MessageCount(msgObj);
                        UserManager.setUserMsgTips(msgTip.toJson());
                    }
                    AppPrefs.setLoginPhone(phone);
                    new NotifySettings(ActValidSmsCode.this).restoreNotices(ActValidSmsCode.this);

                    NoOpHooks.stubHook038(user.uid, user.name);
                    NoOpHooks.onUserLogin(user.uid, user.name);

                    Message msg = Message.obtain();
                    msg.what = 73;
                    msg.obj = smsCode;
                    handler.sendMessage(msg);
                } else {
                    String msgStr = JsonParseUtils.optString(retJObj, "rspMsg", getString(R.string.request_failed_2));
                    Message msg = Message.obtain();
                    msg.what = 34;
                    msg.obj = msgStr;
                    handler.sendMessage(msg);
                }
                return;
            } else {
                String msgStr = JsonParseUtils.optString(retJObj, "rspMsg", getString(R.string.request_failed_2));
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = msgStr;
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }
}
