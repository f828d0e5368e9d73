/*
 * Lets the user exchange an amount of earnings for eggs, limited by an exchangeable balance
 * fetched from the server. Each onResume posts message 4. EggHandler then calls loadBalance, which
 * runs fetchBalance on the thread pool. Its result comes back as message 5 and sets balance, which
 * is shown on screen and used as the upper limit. The confirm button is debounced, checks the
 * input with validateInput and asks for confirmation before exchange runs submitExchange on a
 * worker. All network results return to EggHandler on the UI thread as message codes, and each
 * boolean flag keeps a second request of its kind from starting while one runs.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.PageTexts;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActShouyiDuihuanEgg extends BaseActivity {

    /**
     * Created at the end of onCreate. onResume posts to it and both network methods report through
     * it, so it must exist before the first load.
     */
    EggHandler handler;
    /**
     * Set on the UI thread in exchange and cleared on the worker after submitExchange returns.
     */
    private boolean exchanging = false;
    boolean loadingBalance = false;
    /**
     * The exchangeable balance as the server sent it, "0.00" until the first fetch succeeds.
     * validateInput parses it as a float.
     */
    private String balance;

    /**
     * Accepts only a whole number greater than zero and no greater than balance, with the int
     * widened to float for the comparison. For example, with balance "12.50", input "12" passes,
     * while "13" or "0" shows the count message with the balance. "1.5" or an empty field fails
     * integer parsing and shows the egg count message. While balance is still "0.00", every
     * positive number fails.
     */
    private boolean validateInput() {
        String inputText = ((EditText) findViewById(R.id.et_jidan)).getText().toString().trim();
        try {
            int inputNumber = Integer.parseInt(inputText);
            if (inputNumber > 0 && inputNumber <= Float.parseFloat(balance)) {
                return true;
            }
            ToastUtils.showToast(this, getString(R.string.msg_shouyiduihuan_count_not_right, balance));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.msg_eggcountnotright);
            return false;
        }
    }

    /**
     * Runs on a worker and sends the typed amount as shouyi. A code other than "200" posts 118.
     * State "-1" posts 119 with the rspMsg text, state "1" posts 93, and any other state posts 94
     * with rspMsg. An exception posts 6.
     */
    private void submitExchange(String shouyi) {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("upk", UserManager.getUserId());
            requestObj.put("deviceType", "1");
            requestObj.put("deviceId", DeviceUtils.getDeviceId(this));
            requestObj.put("token", UserManager.getUserToken());
            requestObj.put("shouyi", shouyi);

            JSONObject retObj = HttpClient.request(ApiUrls.getSetShouyiExchangeUrl(), "POST", requestObj);
            String code = JsonParseUtils.optString(retObj, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            // ret is a JSON string of its own and is parsed again before state is read.
            JSONObject response = new JSONObject(JsonParseUtils.optString(retObj, "ret", "{}"));

            String state = JsonParseUtils.optString(response, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(response, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 93;
                handler.sendMessage(msg);
                return;
            }

            Message msg = Message.obtain();
            msg.what = 94;
            msg.obj = JsonParseUtils.optString(response, "rspMsg", getString(R.string.request_failed_2));
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getResources().getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
    }

    /**
     * Uses the same request shape and status checks as submitExchange, but sends no amount. On
     * state "1" the reply's five values are packed into a PageTexts by reusing its title,
     * subtitle, content, imageUrl and link fields; EggHandler reads only link, which holds
     * canExchangeEggEarnings. Success is posted as message 5, and failures as 118, 119 or 6.
     */
    private void fetchBalance() {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("upk", UserManager.getUserId());
            requestObj.put("deviceType", "1");
            requestObj.put("deviceId", DeviceUtils.getDeviceId(this));
            requestObj.put("token", UserManager.getUserToken());

            JSONObject retObj = HttpClient.request(ApiUrls.getShouyiInfoUrl(), "POST", requestObj);
            String code = JsonParseUtils.optString(retObj, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject response = new JSONObject(JsonParseUtils.optString(retObj, "ret", "{}"));

            String state = JsonParseUtils.optString(response, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(response, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                PageTexts pageTexts = new PageTexts();
                pageTexts.title = JsonParseUtils.optString(response, "current", "0.00");
                pageTexts.subtitle = JsonParseUtils.optString(response, "freeze", "0.00");
                pageTexts.content = JsonParseUtils.optString(response, "withdrawaledAmount", "0.00");
                pageTexts.imageUrl = JsonParseUtils.optString(response, "shiming", "0");
                pageTexts.link = JsonParseUtils.optString(response, "canExchangeEggEarnings", "0");

                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = pageTexts;
                handler.sendMessage(msg);
                return;
            }

            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = JsonParseUtils.optString(response, "rspMsg", getString(R.string.request_failed_2));
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
    }

    /**
     * Shows the progress dialog and fetches the balance on the thread pool; calls made while a
     * fetch is running are dropped. In EggHandler, messages 5, 6, 118 and 119 all dismiss the
     * dialog, so every outcome of fetchBalance closes it.
     */
    private void loadBalance() {
        if (!loadingBalance) {
            loadingBalance = true;
            LoadingDialogUtils.showProgressDialogById(ActShouyiDuihuanEgg.this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchBalance();
                    loadingBalance = false;
                }
            });
        }
    }

    /**
     * The input is read here on the UI thread and handed to the worker as a final copy, because
     * views are read only from the UI thread. No progress dialog is shown for this request. A
     * second call before submitExchange returns is dropped.
     */
    private void exchange() {
        if (!exchanging) {
            exchanging = true;
            final String shouyi = ((EditText) findViewById(R.id.et_jidan)).getText().toString().trim();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    submitExchange(shouyi);
                    exchanging = false;
                }
            });
        }
    }

    /**
     * Writes balance into the current TextView; message 5 calls it after balance has been updated.
     */
    public void showBalance() {
        ((TextView) findViewById(R.id.current)).setText(balance);
    }

    /**
     * Sets up the title bar, the initial "0.00" balance, the confirm and clear buttons, and the
     * handler. No load starts here; onResume, which follows, posts message 4.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shouyi_duihuan_egg);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_duihuanjidan);

        balance = "0.00";
        ((TextView) findViewById(R.id.current)).setText(balance);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within 800 ms
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                // The time of the last accepted tap is kept in the view's tag. A tap 500 ms after
                // an accepted one is dropped, one 900 ms after goes through, and the first tap
                // finds no tag and passes. The time is saved before validation, so a tap that
                // fails validation still starts a new window.
                if (lastClickTime == null || (System.currentTimeMillis() - lastClickTime > 800)) {
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                    if (validateInput()) {
                        // The exchange starts only from the confirm button; the cancel listener
                        // does nothing, so that button just closes the dialog.
                        DialogUtils.showConfirmDialog(ActShouyiDuihuanEgg.this,
                                R.string.dialog_tips,
                                R.string.dlg_shouyiduihuanegg_tips,
                                R.string.dlg_btn_sure_duihuan_egg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exchange();
                                    }
                                }, R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }
                }
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.et_jidan)).setText("");
            }
        });

        handler = new EggHandler(this);
    }

    @Override
    protected void onPause() {
        // The pause time is saved under this screen's label before the superclass call.
        ActivityHelper.saveLastPauseTime(this, "兑换火柴-ActShouyiDuihuanEgg");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "兑换火柴-ActShouyiDuihuanEgg");
        // Posting 4 on every resume refetches the balance each time the screen returns, so
        // validateInput checks against the latest fetched limit.
        handler.sendEmptyMessage(4);
    }

    /**
     * Static, with a weak reference to the activity, so pending messages do not hold it, and
     * messages arriving after it is collected are ignored. Every case except 4 dismisses the
     * progress dialog.
     */
    private static class EggHandler extends Handler {
        WeakReference<ActShouyiDuihuanEgg> activityRef;

        EggHandler(ActShouyiDuihuanEgg activity) {
            this.activityRef = new WeakReference<ActShouyiDuihuanEgg>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActShouyiDuihuanEgg activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 4:
                    activity.loadBalance();
                    break;
                case 5:
                    // Only link is used; it replaces balance before showBalance reads it.
                    if (msg.obj != null) {
                        PageTexts pageTexts = (PageTexts) msg.obj;
                        activity.balance = pageTexts.link;
                        activity.showBalance();
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // 42 is handled the same as 118: the dialog is closed and obj is shown as a toast.
                case 42:
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                case 93:
                    LoadingDialogUtils.dismissProgressDialog();
                    // After a successful exchange the balance is not refetched; the dialog's
                    // button closes the screen instead.
                    DialogUtils.showSuccessDialog(activity,
                            R.string.dialog_tips,
                            R.string.str_duihuanchenggong,
                            R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            });
                    break;
                case 94:
                    // obj carries the server's rspMsg from submitExchange.
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
            }
        }
    }
}
