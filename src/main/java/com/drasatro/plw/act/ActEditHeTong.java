/*
 * Signs the earnings contract through a chain of requests. run lets only one task at a time onto a
 * worker thread behind the progress dialog. post builds the request body, checks the reply and
 * reports failures to ContractHandler. onCreate hides the form and runs loadState, which shows
 * either the signed state or the form with the phone. The code button starts a countdown that
 * handler message 9 drives by posting itself again each second. The confirm button checks for
 * double taps, the code and the agreement box, then runs the apply and confirm posts in order.
 * busy and secondsLeft are the shared state.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 签署合同: after the real-name review passed (ActShimingRenzheng), the earnings contract is signed
 * with an SMS code sent to the phone the server keeps for signing. Loads the review state
 * (user/v3/get/shiming/info; "5" means signed) and the phone (user/v3/get/sign/telephone), sends
 * the code (user/v3/send/sign/hetong/smscode), signs (user/v4/shenqing/sign/hetong) and confirms the
 * signing (user/v3/confirm/sign/finish), then shows ActHeTongSignSuccess.
 */
public class ActEditHeTong extends BaseActivity {

    /**
     * Message 9 counts down from this value to 0 before the code button is enabled again.
     */
    private static final int CODE_WAIT_SECONDS = 60;

    private ContractHandler handler;
    /**
     * Set on the main thread in run and cleared on the worker thread after the task.
     */
    private boolean busy = false;
    private int secondsLeft = 0;

    /**
     * 5 state loaded (obj state), 7 phone loaded, 8 code sent, 9 countdown tick, 93 signed, 6/118
     * failure text, 119 rejected session.
     */
    private static class ContractHandler extends Handler {
        final WeakReference<ActEditHeTong> activityRef;

        ContractHandler(ActEditHeTong activity) {
            activityRef = new WeakReference<ActEditHeTong>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActEditHeTong activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // For a signed state showState also closes the dialog, because no phone load
                // follows.
                case 5:
                    activity.showState((String) msg.obj);
                    break;
                case 7:
                    // The phone load ends the first task on the unsigned path, so the dialog
                    // closes here.
                    LoadingDialogUtils.dismissProgressDialog();
                    ((TextView) activity.findViewById(R.id.tv_phone)).setText((String) msg.obj);
                    break;
                case 8:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.str_hetong_code_sent);
                    activity.secondsLeft = CODE_WAIT_SECONDS;
                    // The first tick runs at once; later ticks are delayed by 1000 ms.
                    sendEmptyMessage(9);
                    break;
                case 9: {
                    Button codeButton = (Button) activity.findViewById(R.id.btn_get_code);
                    // From 60 this shows 60, stores 59 and ticks again a second later. At 1 it
                    // shows 1 and stores 0, and the next tick enables the button, about 60 s after
                    // the code was sent.
                    if (activity.secondsLeft > 0) {
                        codeButton.setEnabled(false);
                        codeButton.setText(activity.getString(R.string.format_hetong_code_wait, activity.secondsLeft));
                        activity.secondsLeft--;
                        sendEmptyMessageDelayed(9, 1000);
                    } else {
                        codeButton.setEnabled(true);
                        codeButton.setText(R.string.str_hetong_get_code);
                    }
                    break;
                }
                case 93:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The caller gets RESULT_OK before this screen finishes and the success screen
                    // opens.
                    activity.setResult(RESULT_OK);
                    activity.startActivity(new Intent(activity, ActHeTongSignSuccess.class));
                    activity.finish();
                    break;
                case 6:
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    // A null text closes the dialog without a toast.
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_hetong);
        handler = new ContractHandler(this);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_qianshuhetong);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_hetong_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ActivityHelper.newWebViewIntent(ActEditHeTong.this,
                        getString(R.string.url_v3_hetong) + "?upk=" + UserManager.getUserId());
                intent.putExtra("title", getString(R.string.str_hetong_name));
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        // Only success posts 8; on failure post has already sent the message that
                        // closes the dialog.
                        if (post(ApiUrls.getSignContractSmsUrl(), null) != null) {
                            handler.sendEmptyMessage(8);
                        }
                    }
                });
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the last accepted tap time. A tap at t+500 ms is ignored and one
                // at t+900 ms goes through. The time is stored before validation, so a tap
                // rejected for an empty code also restarts the window.
                Long last = (Long) v.getTag(R.id.tag_data_last_time);
                if (last != null && System.currentTimeMillis() - last <= 800) {
                    return;
                }
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                final String code = ((EditText) findViewById(R.id.et_code)).getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(ActEditHeTong.this, R.string.str_hetong_code_empty);
                    return;
                }
                if (!((CheckBox) findViewById(R.id.checkbox)).isChecked()) {
                    ToastUtils.showToast(ActEditHeTong.this, R.string.str_hetong_tick_agreement_first);
                    return;
                }
                run(new Runnable() {
                    @Override
                    public void run() {
                        sign(code);
                    }
                });
            }
        });

        // The form stays hidden until the state is known, so an already signed user never sees it.
        findViewById(R.id.layout_sign).setVisibility(View.GONE);
        run(new Runnable() {
            @Override
            public void run() {
                loadState();
            }
        });
    }

    /** Runs one request at a time on a worker thread behind the progress dialog. */
    private void run(final Runnable task) {
        // A tap while a request runs is ignored without any message.
        if (busy) {
            return;
        }
        busy = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                busy = false;
            }
        });
    }

    private void loadState() {
        JSONObject ret = post(ApiUrls.getShimingInfoUrl(), null);
        if (ret == null) {
            return;
        }
        // The state is read from ret.result.state and defaults to "".
        String state = JsonParseUtils.optString(ret.optJSONObject("result"), "state", "");
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = state;
        handler.sendMessage(msg);
        // A signed contract needs no phone, so the second request is skipped.
        if ("5".equals(state)) {
            return;
        }
        JSONObject phone = post(ApiUrls.getSignTelephoneUrl(), null);
        if (phone != null) {
            JSONObject result = phone.optJSONObject("result");
            Message phoneMsg = Message.obtain();
            phoneMsg.what = 7;
            // The telephone is taken from ret.result when present, otherwise from ret itself.
            phoneMsg.obj = JsonParseUtils.optString(result != null ? result : phone, "telephone", "");
            handler.sendMessage(phoneMsg);
        }
    }

    private void sign(String code) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("smsCode", code);
            // The apply step must succeed before the confirm step; on failure post has already
            // reported it, so this just stops.
            if (post(ApiUrls.getSignContractApplyUrl(), extra) == null) {
                return;
            }
            if (post(ApiUrls.getConfirmSignFinishUrl(), null) != null) {
                handler.sendEmptyMessage(93);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** "5" shows the signed contract; anything else shows the signing form. */
    private void showState(String state) {
        boolean signed = "5".equals(state);
        ((TextView) findViewById(R.id.tv_hetong_state)).setText(signed ? R.string.str_hetong_signed : R.string.str_hetong_not_signed);
        findViewById(R.id.layout_sign).setVisibility(signed ? View.GONE : View.VISIBLE);
        if (signed) {
            LoadingDialogUtils.dismissProgressDialog();
        }
    }

    /**
     * Posts the standard body plus extra's fields; returns the parsed "ret" on state "1", otherwise
     * sends the failure message and returns null. Runs on a worker thread.
     */
    private JSONObject post(String url, JSONObject extra) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            // extra's fields are copied after the standard four, so a matching key replaces a
            // standard field; sign adds only smsCode.
            if (extra != null) {
                java.util.Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, extra.get(key));
                }
            }
            JSONObject response = HttpClient.request(url, "POST", params);
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return null;
            }
            JSONObject ret = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            if ("1".equals(state)) {
                return ret;
            }
            Message msg = Message.obtain();
            // State "-1" becomes 119 (logout) and any other state becomes 6. rspMsg is used when
            // present, otherwise a matching fallback string.
            msg.what = "-1".equals(state) ? 119 : 6;
            msg.obj = JsonParseUtils.optString(ret, "rspMsg",
                    getString("-1".equals(state) ? R.string.login_code_error : R.string.request_failed_2));
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown tick, so no tick fires after destroy.
        handler.removeMessages(9);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "签署合同-ActEditHeTong");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "签署合同-ActEditHeTong");
    }
}
