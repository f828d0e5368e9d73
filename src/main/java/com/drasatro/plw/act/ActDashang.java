/*
 * Shows a tip payment screen for one recipient and a fixed amount taken from the starting Intent,
 * lets the user offset that amount with an egg balance, and lets them pick a cash channel before
 * placing the order. The confirm button opens a dialog whose positive button posts message 92 to
 * PayResultHandler, which shows progress and calls submitPayment. submitPayment runs
 * requestPayment on a pool thread, and requestPayment posts one result message back. The handler
 * then shows a toast, logs the user out, opens a Pingpp payment, or shows the success dialog. A
 * success, whether reported directly or through onActivityResult, ends in dismissListener, which
 * sets RESULT_OK and finishes.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.PayInfo;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.PayChannelConfig;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏详情页面
 *
 */
public class ActDashang extends BaseActivity {
    /**
     * Order state shared by the click listeners, updateAmountDisplay and requestPayment; channel
     * is filled in by initPayWays or by a channel row click, and useEgg toggles between "0" and
     * "1".
     */
    PayOrder payOrder;

    /**
     * Created in onCreate on the main thread, so its messages are handled there; requestPayment
     * reaches the UI from the worker thread only through this handler.
     */
    private PayResultHandler handler;

    /**
     * Show the egg amount deducted (negative, or "0") and the balance left after it;
     * onActivityResult reads eggCountView back as text.
     */
    private TextView eggCountView;
    private TextView afterEggCountView;

    /**
     * Recipient key and display name from the Intent extras; toName is only displayed, while toUpk
     * goes into the order.
     */
    String toUpk;
    String toName;

    /**
     * choice is the tier index string from ActDashangAmountSelect and is what requestPayment
     * sends; amount is used only for display and the egg arithmetic, and is 0 if the extra is
     * absent.
     */
    String choice;
    int amount;
    private ImageView useEggSelectView;
    private Button sureButton;
    private View cashPayPart;
    private View.OnClickListener useEggClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The last click time is kept in the view tag, so a second click within 500 ms is
            // ignored, e.g. clicks at 1000 ms and 1400 ms toggle only once.
            Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
            if (lastTime != null && System.currentTimeMillis() - lastTime <= 500) {
                return;
            }
            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            if ("1".equals(payOrder.useEgg)) {
                payOrder.useEgg = "0";
            } else {
                payOrder.useEgg = "1";
            }
            // Recomputes the button text and the cash section's visibility from the new useEgg
            // value.
            updateAmountDisplay();
        }
    };
    private final View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same tag-based guard as the egg toggle but with a 1000 ms window, so a quick double
            // tap opens only one confirm dialog.
            Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
            if (lastTime != null && System.currentTimeMillis() - lastTime <= 1000) {
                return;
            }
            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            // 显示确认对话框
            DialogUtils.showConfirmDialog(ActDashang.this, R.string.str_tishi, R.string.str_dashang_confirm_message,
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands off to the handler, whose case 92 shows the progress dialog
                            // and calls submitPayment.
                            handler.sendEmptyMessage(92);
                        }
                    }, R.string.cancel, null);
        }
    };

    /**
     * Set by submitPayment and cleared on the worker thread after requestPayment returns; while it
     * is true, further submits return at once.
     */
    private boolean requesting = false;
    /**
     * Used by the success dialogs both in the handler and in onActivityResult; closing the dialog
     * reports RESULT_OK, which makes ActDashangAmountSelect finish as well.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.actdashang);

        Intent starter = getIntent();
        toUpk = starter.getStringExtra("toUpk");
        toName = starter.getStringExtra("toName");
        choice = starter.getStringExtra("choice");
        amount = starter.getIntExtra("amount", 0);

        NoOpHooks.onDashangCreate(this, String.valueOf(amount));

        // deviceType and useEgg start as "1" and "0"; channel stays null until the pay-way config
        // callback runs initPayWays or the user taps a channel row.
        payOrder = new PayOrder();
        payOrder.deviceType = "1";
        payOrder.toUpk = toUpk;
        payOrder.useEgg = "0";
        payOrder.amount = amount;
        payOrder.choice = choice;

        handler = new PayResultHandler(this);
        // 左上角返回键
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.menu_title);
        title.setText(R.string.str_dashang);

        TextView sendToView = (TextView) findViewById(R.id.sendto);
        sendToView.setText(toName);

        TextView amountView = (TextView) findViewById(R.id.sendamout);
        amountView.setText(amount + getString(R.string.pay_str_yuan));
        eggCountView = (TextView) findViewById(R.id.use_egg_count);
        eggCountView.setText("");

        afterEggCountView = (TextView) findViewById(R.id.after_use_egg_count);
        afterEggCountView.setText("");

        useEggSelectView = (ImageView) findViewById(R.id.use_egg_select);
        useEggSelectView.setOnClickListener(useEggClickListener);

        findViewById(R.id.use_egg_part).setOnClickListener(useEggClickListener);

        cashPayPart = findViewById(R.id.cash_pay_part);

        // Each channel row stores its code in the order and repaints the marks: rows
        // item_paybyweixin_pingpp, item_paybyweixin_wft, item_paybyweixin_direct, item_paybybank
        // and item_paybyalipay set "1", "4", "5", "3" and "2".
        View.OnClickListener weixinClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder.channel = "1";
                updatePayWaySelection("1");
            }
        };
        findViewById(R.id.item_paybyweixin_pingpp).setOnClickListener(weixinClickListener1);

        View.OnClickListener weixinClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder.channel = "4";
                updatePayWaySelection("4");
            }
        };
        findViewById(R.id.item_paybyweixin_wft).setOnClickListener(weixinClickListener2);
        View.OnClickListener weixinClickListener3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder.channel = "5";
                updatePayWaySelection("5");
            }
        };
        findViewById(R.id.item_paybyweixin_direct).setOnClickListener(weixinClickListener3);

        View.OnClickListener bankClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder.channel = "3";
                updatePayWaySelection("3");
            }
        };
        findViewById(R.id.item_paybybank).setOnClickListener(bankClickListener);

        View.OnClickListener zfbClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder.channel = "2";
                updatePayWaySelection("2");
            }
        };
        findViewById(R.id.item_paybyalipay).setOnClickListener(zfbClickListener);
        sureButton = (Button) this.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(sureClickListener);
        // Paints the amount with the initial useEgg "0", before any channel is known.
        updateAmountDisplay();
        // This progress dialog stays up until the pay-way config callback below dismisses it.
        LoadingDialogUtils.showProgressDialogById(ActDashang.this, R.string.progress_title,
                R.string.progress_message_dealing);
        OnlineConfig.loadPayWayConfig(this, new Runnable() {
            @Override
            public void run() {
                // initPayWays must run first so that payOrder.channel holds the resolved channel
                // before the marks are painted.
                initPayWays();
                updatePayWaySelection(payOrder.channel);
                LoadingDialogUtils.dismissProgressDialog();
            }
        });
    }

    private void initPayWays() {
        // 根据配置显示支付渠道
        PayChannelConfig payChannelConfig = new PayChannelConfig();
        // The channel that onActivityResult saved after the last successful payment is the input
        // for the preselected channel; each of the five rows is then shown or hidden by its own
        // enable flag.
        payOrder.channel = payChannelConfig.resolvePayChannel(UserManager.getLastPayWay());
        if (payChannelConfig.isWxPingppEnabled()) {
            findViewById(R.id.item_paybyweixin_pingpp).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.item_paybyweixin_pingpp).setVisibility(View.GONE);
        }
        if (payChannelConfig.isWxWftEnabled()) {
            findViewById(R.id.item_paybyweixin_wft).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.item_paybyweixin_wft).setVisibility(View.GONE);
        }

        if (payChannelConfig.isWxDirectEnabled()) {
            findViewById(R.id.item_paybyweixin_direct).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.item_paybyweixin_direct).setVisibility(View.GONE);
        }

        if (payChannelConfig.isZfbPingppEnabled()) {
            findViewById(R.id.item_paybyalipay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.item_paybyalipay).setVisibility(View.GONE);
        }

        if (payChannelConfig.isYlPingppEnabled()) {
            findViewById(R.id.item_paybybank).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.item_paybybank).setVisibility(View.GONE);
        }
    }


    private void updatePayWaySelection(String channel) {
        ImageView pingppWx = (ImageView) findViewById(R.id.weixin_select_pingpp);
        ImageView wftWx = (ImageView) findViewById(R.id.weixin_select_wft);
        ImageView directWx = (ImageView) findViewById(R.id.weixin_select_direct);

        ImageView zfb = (ImageView) findViewById(R.id.alipay_select);
        ImageView bank = (ImageView) findViewById(R.id.bank_select);
        // All five marks are reset first, so at most one shows as selected; the marked row is
        // chosen from payOrder.channel, and a null or unknown code leaves none marked.
        pingppWx.setImageResource(R.drawable.item_payway_normal_selector);
        wftWx.setImageResource(R.drawable.item_payway_normal_selector);
        directWx.setImageResource(R.drawable.item_payway_normal_selector);
        zfb.setImageResource(R.drawable.item_payway_normal_selector);
        bank.setImageResource(R.drawable.item_payway_normal_selector);

        if ("3".equals(payOrder.channel)) {
            bank.setImageResource(R.drawable.pay_way_selected);
        } else if ("2".equals(payOrder.channel)) {
            zfb.setImageResource(R.drawable.pay_way_selected);
        } else if ("1".equals(payOrder.channel)) {
            pingppWx.setImageResource(R.drawable.pay_way_selected);
        } else if ("4".equals(payOrder.channel)) {
            wftWx.setImageResource(R.drawable.pay_way_selected);
        } else if ("5".equals(payOrder.channel)) {
            directWx.setImageResource(R.drawable.pay_way_selected);

        }
    }

    private void updateAmountDisplay() {
        // When logged in, the egg balance may reduce the cash part; when logged out, the full
        // amount is shown and the cash section always stays visible.
        if (UserManager.isLoggedIn()) {
            UserBean userBean = UserManager.getCurrentUser();
            Integer amountInt = payOrder.amount;
            int egg;
            // An empty egg string counts as a balance of 0.
            if (!TextUtils.isEmpty(userBean.egg)) {
                egg = Integer.parseInt(userBean.egg);
            } else {
                egg = 0;
            }
            if ("1".equals(payOrder.useEgg)) {
                // The deduction is capped by both the balance and the amount and is stored as a
                // negative number: amount 6 with egg 4 gives -4, payable 2 and 0 left; with egg 10
                // it gives -6, payable 0 and 4 left.
                int euseEgg = -Math.min(egg, amountInt.intValue());
                amountInt = amountInt.intValue() + euseEgg;
                eggCountView.setText("" + euseEgg);
                afterEggCountView.setText("" + (egg + euseEgg));
                useEggSelectView.setImageResource(R.drawable.pay_way_selected);
            } else {
                eggCountView.setText("0");
                afterEggCountView.setText(String.valueOf(egg));
                useEggSelectView.setImageResource(R.drawable.item_payway_normal_selector);
            }
            String btntxt = (getString(R.string.str_dashang_pay) + "¥" + amountInt + "元");
            sureButton.setText(btntxt);
            // When eggs cover the whole amount (payable 0, e.g. amount 6 with egg 10), the channel
            // section is hidden.
            if (amountInt > 0) {
                cashPayPart.setVisibility(View.VISIBLE);
            } else {
                cashPayPart.setVisibility(View.GONE);
            }
        } else {
            String btntxt = (getString(R.string.str_dashang_pay) + "¥" + payOrder.amount + "元");
            sureButton.setText(btntxt);
            cashPayPart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建pingpp支付
     */
    private void createPingppPayment(String chargeJson) {
        // Passes the server's charge JSON to the Pingpp SDK; the outcome comes back through
        // onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(this, chargeJson);
    }

    /**
     * 创建微信支付
     */
    private void createWxPayment(ActDashang activity, final PayInfo payinfo) {
        // Wraps the server's WeChat parameters in a credential object under "wx" with channel
        // "wx", so the native WeChat order also goes through Pingpp.createPayment; a JSON failure
        // is only logged, and no payment starts.
        try {
            JSONObject credential = new JSONObject();
            credential.put("object", "credential");
            JSONObject wx = new JSONObject();
            wx.put("appId", payinfo.appId);
            wx.put("partnerId", payinfo.partnerId);
            wx.put("prepayId", payinfo.prepayId);
            wx.put("nonceStr", payinfo.nonceStr);
            wx.put("timeStamp", payinfo.timeStamp);
            wx.put("packageValue", payinfo.packageValue);
            wx.put("sign", payinfo.sign);
            credential.put("wx", wx);
            JSONObject data = new JSONObject();
            data.put("credential", credential);
            data.put("channel", "wx");
            Pingpp.createPayment(this, data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起支付请求
     */
    public void submitPayment() {
        // Called on the main thread from handler case 92; a second call before the worker finishes
        // is dropped.
        if (this.requesting == true) {
            return;
        }
        requesting = true;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // requestPayment catches its own exceptions, so requesting is reset after every
                // run.
                requestPayment();
                requesting = false;
            }
        });
    }

    /**
     * 发起支付请求
     */
    protected void requestPayment() {

        // Runs on the worker thread: it posts one order request and turns the reply into at most
        // one handler message, without touching views directly.
        try {
            Message msg = Message.obtain();
            JSONObject reqObj = new JSONObject();
            reqObj.put("upk", UserManager.getUserId());
            reqObj.put("deviceType", "1");
            reqObj.put("deviceId", DeviceUtils.getDeviceId(ActDashang.this));
            reqObj.put("token", UserManager.getUserToken());
            // The amount itself is not sent; the server receives the tier index in choice, along
            // with the channel and the egg flag.
            reqObj.put("toUpk", payOrder.toUpk);
            reqObj.put("deviceType", payOrder.deviceType);
            reqObj.put("useEgg", payOrder.useEgg);
            reqObj.put("chnl", payOrder.channel);
            reqObj.put("choice", payOrder.choice);
            JSONObject result = HttpClient.request(ApiUrls.getSetRewardUserUrl(),
                    "POST", reqObj);
            // A missing code reads as "-1" and, like any other code that is not "200", ends in the
            // invalid-request toast (message 118).
            String code = JsonParseUtils.optString(result, "code", "-1");
            if (!"200".equals(code)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.handler.sendMessage(msg);
                return;
            }
            // ret arrives as a JSON string. When it is absent it becomes "{}", whose state reads
            // as "0", so message 34 is sent with empty text and the handler falls back to the
            // system-busy toast.
            String retJson = JsonParseUtils.optString(result, "ret", "{}");
            JSONObject ret = new JSONObject(retJson);
            String state = JsonParseUtils.optString(ret, "state", "0");
            // With state -1, message 119 makes the handler log the user out, showing either the
            // server text or a default login error.
            if ("-1".equals(state)) {// 未登录，重新登录
                msg.what = 119;
                String rspMsg = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
                msg.obj = rspMsg;
                this.handler.sendMessage(msg);
                return;
            }
            String rspMsg = JsonParseUtils.optString(ret, "rspMsg", "");
            if ("0".equals(state)) {
                msg.what = 34;
                msg.obj = rspMsg;
                this.handler.sendMessage(msg);
                return;
            }
            // With state 1, the whole amount was settled without cash; the cached user's egg
            // balance is updated from the reply before success message 93 is sent.
            if ("1".equals(state)) {// 全额付款成功
                if (!ret.isNull("egg")) {
                    String eggstr = ret.getString("egg");
                    UserBean currentUser = UserManager.getCurrentUser();
                    currentUser.egg = eggstr;
                    UserManager.saveUser(currentUser);
                }
                this.handler.sendEmptyMessage(93);
                return;
            }
            // With state 2, a cash payment is needed and ret carries its parameters, chosen by
            // type: "wft" posts 122 with a tokenId, "pingpp" posts 95 with the charge string, and
            // "wx" posts 123 with a PayInfo.
            if ("2".equals(state)) {
                // 支付参数在ret对象中直接返回
                String type = JsonParseUtils.optString(ret, "type", "");
                if ("wft".equals(type)) {
                    String tokenId = JsonParseUtils.optString(ret, "tokenId", "");
                    msg.what = 122;
                    msg.obj = tokenId;
                    this.handler.sendMessage(msg);
                    return;
                }
                if ("pingpp".equals(type) && !ret.isNull("charge")) {
                    String charge = ret.getString("charge");
                    msg.what = 95;
                    msg.obj = charge;
                    this.handler.sendMessage(msg);
                    return;
                }
                if ("wx".equals(type)) {// 微信原生接口支付
                    PayInfo payInfo = new PayInfo();
                    payInfo.appId = JsonParseUtils.optString(ret, "appId", "");
                    payInfo.nonceStr = JsonParseUtils.optString(ret, "nonceStr", "");
                    // The reply key "package" maps to packageValue and "timestamp" maps to
                    // timeStamp.
                    payInfo.packageValue = JsonParseUtils.optString(ret, "package", "");
                    payInfo.partnerId = JsonParseUtils.optString(ret, "partnerId", "");
                    payInfo.timeStamp = JsonParseUtils.optString(ret, "timestamp", "");
                    payInfo.sign = JsonParseUtils.optString(ret, "sign", "");
                    payInfo.prepayId = JsonParseUtils.optString(ret, "prepayId", "");
                    msg.obj = payInfo;
                    msg.what = 123;
                    this.handler.sendMessage(msg);
                    return;
                }
            }
            // State 3, like state 0, ends in message 34 with the server text, using the
            // system-busy string when that text is empty.
            if ("3".equals(state)) {
                String desc = rspMsg;
                if (TextUtils.isEmpty(rspMsg)) {
                    desc = getString(R.string.system_busy);
                }
                msg.what = 34;
                msg.obj = desc;
                this.handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            // Any exception, whether from the network or from JSON parsing, ends as message 6,
            // which closes the progress dialog and shows a system-busy toast.
            e.printStackTrace();
            this.handler.sendEmptyMessage(6);
            return;
        }

    }

    /**
     * 支付结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled: Pingpp results are checked through the pay_result extra, and
        // other request codes through the resultCode extra.
        if (resultCode == Activity.RESULT_OK) {// 仅当支付成功时
            String result = null;
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {//pingpp支付
                if ("success".equals(data.getExtras().getString("pay_result"))) {
                    setResult(Activity.RESULT_OK);
                    // 支付成功
                    String chargeid = this.eggCountView.getText().toString();

                    if (!TextUtils.isEmpty(chargeid) && !"0".equals(chargeid) && !"-0".equals(chargeid)) {
                    }
                    // Storing the channel lets initPayWays preselect it the next time this screen
                    // opens.
                    UserManager.setLastPayWay(this.payOrder.channel);
                    // Closing this dialog runs dismissListener, which finishes the screen.
                    DialogUtils.showDismissDialog(this, R.string.dialog_tips,
                            R.string.str_dashang_success, R.string.sure, dismissListener);

                }
                return;
            } else {//微信支付
                if (data == null) {
                    return;
                }
                // resultCode must equal "success" ignoring case; any other value leaves the screen
                // open.
                result = data.getExtras().getString("resultCode");
                if (!TextUtils.isEmpty(result) &&
                        result.equalsIgnoreCase("success")) {
                    setResult(Activity.RESULT_OK);
                    String chargeid = this.eggCountView.getText().toString();
                    if (!TextUtils.isEmpty(chargeid) && !"0".equals(chargeid) && !"-0".equals(chargeid)) {
                    }
                    UserManager.setLastPayWay(this.payOrder.channel);
                    DialogUtils.showDismissDialog(this, R.string.dialog_tips,
                            R.string.str_dashang_success, R.string.sure, dismissListener);

                }

            }

        }
    }

    /**
     * 构造支付订单
     *
     */
    class PayOrder {
        /**
         * 设备类型
         */
        String deviceType = "1";
        /**
         * 打赏人
         */
        String payerUpk;
        /**
         * 被打赏人
         */
        String toUpk;
        /**
         * 支付渠道
         */
        String channel;
        /**
         * 是否使用能量蛋
         */
        String useEgg;
        /**
         * 选择的金额档位
         */
        String choice;
        /**
         * 支付金额
         */
        int amount;
    }

    private static class PayResultHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep a finished activity alive; messages
         * that arrive after the activity is gone are dropped.
         */
        WeakReference<ActDashang> activityRef;

        PayResultHandler(ActDashang activity) {
            super();
            activityRef = new WeakReference<ActDashang>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActDashang activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every case except 92 closes the progress dialog that case 92 opens.
            switch (msg.what) {
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 94:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 93:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    activity.setResult(Activity.RESULT_OK);
                    DialogUtils.showDismissDialog(activity, R.string.dialog_tips,
                            R.string.str_dashang_success, R.string.sure, activity.dismissListener);
                    break;
                case 92:
                    LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title,
                            R.string.progress_message);
                    activity.submitPayment();
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // msg carries the server's text in obj for the logout notice.
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.system_busy));
                    break;
                case 95:
                    String charge = (String) msg.obj;
                    if (charge != null) {
                        // The Pingpp payment is started before the progress dialog is dismissed; a
                        // null charge only closes the dialog.
                        activity.createPingppPayment(charge);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 123:
                    Object tokenObj = msg.obj;
                    if (tokenObj != null) {
                        activity.createWxPayment(activity, (PayInfo) tokenObj);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 34:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(activity, activity.getResources().getString(R.string.system_busy));
                    }
                    break;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with showAdIfExpired in onResume under the same label.
        ActivityHelper.saveLastPauseTime(this, "打赏-ActDashang");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "打赏-ActDashang");

        // Egg use is offered only to logged-in users, matching updateAmountDisplay, which ignores
        // eggs when the user is logged out.
        if (UserManager.isLoggedIn()) {
            findViewById(R.id.use_egg_part).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.use_egg_part).setVisibility(View.GONE);
        }
    }
}
