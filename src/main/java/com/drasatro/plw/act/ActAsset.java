/*
 * Shows the user's balance and lets them buy recharge items. onResume shows a progress dialog and
 * posts to the handler. The handler runs refreshAll, which fetches user info and then the price
 * list on a pool thread, and the results come back as handler messages. Preset prices go into six
 * fixed item views next to a custom-amount field, and the chosen item is kept as a tag on the
 * confirm button. Confirming creates an order on a worker thread and opens the pay screen for a
 * result. A successful payment refreshes user info and shows a dialog whose dismissal finishes the
 * activity. onCreate must create the handler before onResume posts to it.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import android.app.Dialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.ContentFields;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.RechargeItem;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的余额
 */
public class ActAsset extends BaseActivity {
    /**
     * Turns the worker threads' messages into UI steps on the thread that created it, which is
     * onCreate's thread. It holds the activity only weakly, so pending messages do not keep a
     * destroyed activity alive; once the activity is collected, messages are dropped.
     */
    private static class AssetHandler extends Handler {
        WeakReference<ActAsset> activityRef;

        AssetHandler(ActAsset act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActAsset context = activityRef.get();
            if (context == null) {
                return;
            }
            // Worker methods post these codes. 4 starts refreshAll, 5 binds the price list, 92
            // shows progress and submits an order, 95 opens payment and 119 logs out. 6, 68 and
            // 118 show a toast, and 63 only dismisses the progress dialog.
            switch (msg.what) {
                case 4:
                    context.refreshAll();
                    break;

                case 68:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(context, R.string.system_busy);
                    break;

                case 6: // 请求失败
                    LoadingDialogUtils.dismissProgressDialog();
                    // The catch blocks send an empty 6 with no text, so a generic busy message is
                    // shown instead.
                    if (msg.obj == null) {
                        ToastUtils.showToast(context, R.string.system_busy);
                    } else {
                        ToastUtils.showToast(context, (String) msg.obj);
                    }
                    break;
                case 95:
                    LoadingDialogUtils.dismissProgressDialog();
                    context.startPay((ContentFields) msg.obj);
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(context, (String) msg.obj);
                    break;
                case 63:
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 92: // 提交充值订单
                    LoadingDialogUtils.showProgressDialogById(context, R.string.progress_title, R.string.progress_message_dealing);
                    context.submitRecharge((RechargeItem) msg.obj);
                    break;
                case 5:
                    LoadingDialogUtils.dismissProgressDialog();
                    // obj is the ArrayList<RechargeItem> built by loadRechargeItems.
                    context.bindRechargeItems((ArrayList<RechargeItem>) msg.obj);
                    // Redrawn after binding because loadUserInfo has just saved a fresh user
                    // before the list was requested.
                    context.refreshUserInfoView();
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The whole message is passed on, and its obj carries the error text set by
                    // the worker.
                    UserManager.logoutWithMessage(context, msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set once bindRechargeItems has clicked an item, and kept across later binds. Later binds
     * then only restore the selection held by the confirm button's tag and skip the default picks,
     * unless that tag matches nothing, which clears this flag.
     */
    boolean autoSelected = false;
    /**
     * Keeps customRecharge.count in sync with the custom field. It caps the value below 500,
     * cancels any preset selection and makes customRecharge the item the confirm button submits.
     */
    private TextWatcher customWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied field counts as "0", so the parse below succeeds and the label shows 0
            // rather than a blank amount.
            customRecharge.count = s.toString();
            if (TextUtils.isEmpty(customRecharge.count)) {
                customRecharge.count = "0";
            }
            try {
                // Text that is not a number, or too large for an int, throws here. The exception
                // is printed, and count keeps the raw text.
                int v_value = Integer.valueOf(Integer.parseInt(customRecharge.count));
                // For example, typing 650 replaces both the field and count with "499" and shows a
                // toast.
                if (v_value >= 500) {
                    EditText custom = (EditText) findViewById(R.id.recharge_item_custom);
                    // The watcher is detached around setText so the programmatic change does not
                    // call this method again.
                    custom.removeTextChangedListener(this);
                    custom.setText("499");
                    customRecharge.count = "499";
                    custom.addTextChangedListener(this);
                    ToastUtils.showToast(ActAsset.this, R.string.str_not_more_than_500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView customDesc = (TextView) findViewById(R.id.recharge_custom_desc);
            customDesc.setText(getString(R.string.format_recharge_custom_tips, customRecharge.count));
            // A typed custom amount replaces any highlighted preset item.
            if (null != selectedItem) {
                selectedItem.setSelected(false);
                selectedItem = null;
            }
            Button btnSure = (Button) findViewById(R.id.btn_sure);
            // The label shows the custom amount, and the tag makes customRecharge the item read by
            // the confirm click handler.
            btnSure.setText("\u5145\u503c " + "\uffe5" + customRecharge.count + "\u5143");
            btnSure.setTag(R.id.tag_data_first, customRecharge);
            showCustomCursor();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

    };

    /**
     * The single item object reused for the custom amount; this class only ever sets its count.
     */
    RechargeItem customRecharge = new RechargeItem();

    /**
     * Success dialog from onActivityResult; onKeyDown checks it so that back finishes the screen
     * once payment has succeeded.
     */
    Dialog dialog;

    /**
     * Created in onCreate; every worker method reports through it.
     */
    AssetHandler handler;

    /**
     * Volatile because refreshAll sets it on the main thread and the pool thread clears it. While
     * it is true, further refresh requests are ignored.
     */
    volatile boolean loading = false;

    /**
     * Request code that onActivityResult matches to recognise the return from the pay screen.
     */
    private static final int REQUEST_PAY = 1;

    /**
     * Preset item view currently highlighted, or null while the custom amount is in use.
     */
    View selectedItem = null;

    /**
     * Stops a second order from starting while one is in flight. submitRecharge sets it, and the
     * worker clears it after createOrder returns.
     */
    boolean submitting = false;

    /**
     * Passed to the pay screen as the "type" extra.
     */
    String rechargeType = "recharge";

    /**
     * Clears the custom field without firing customWatcher. Otherwise the watcher would deselect
     * the preset just chosen and retag the button with customRecharge. It also hides the cursor
     * and the keyboard.
     */
    private void resetCustomInput() {
        EditText custom = (EditText) findViewById(R.id.recharge_item_custom);
        custom.removeTextChangedListener(customWatcher);
        custom.setText("");
        custom.addTextChangedListener(customWatcher);
        custom.setCursorVisible(false);
        KeyboardUtils.hideKeyboard(ActAsset.this);
    }

    /**
     * 刷新个人资料页面
     */
    private void refreshUserInfoView() {

        // Reads the cached user from UserManager. It runs in onResume before any network call, and
        // again after the price list arrives.
        TextView nickname = (TextView) findViewById(R.id.tv_nickname);
        TextView tv_egg_count = (TextView) findViewById(R.id.tv_egg_count);
        UserBean user = UserManager.getCurrentUser();
        nickname.setText(user.name);
        String egg = user.egg;// 当前积分
        // A null or empty egg value is shown as "0".
        if (!TextUtils.isEmpty(egg)) {
            tv_egg_count.setText(String.valueOf(egg));
        } else {
            tv_egg_count.setText("0");
        }
    }

    /**
     * Maps the list in order onto six fixed views, and items beyond the sixth are ignored. It then
     * restores or picks a selection by calling performClick, so every selection goes through the
     * same click handler.
     */
    private void bindRechargeItems(ArrayList<RechargeItem> datas) {
        ArrayList<View> itemButtons = new ArrayList<>();
        itemButtons.add(findViewById(R.id.recharge_item_1));
        itemButtons.add(findViewById(R.id.recharge_item_2));
        itemButtons.add(findViewById(R.id.recharge_item_3));
        itemButtons.add(findViewById(R.id.recharge_item_4));
        itemButtons.add(findViewById(R.id.recharge_item_5));
        itemButtons.add(findViewById(R.id.recharge_item_6));
        // ii is declared outside the loop so the hiding loop below starts where binding stopped.
        int ii = 0;
        for (; ii < itemButtons.size() && ii < datas.size(); ++ii) {
            View v = itemButtons.get(ii);
            v.setSelected(false);
            v.setVisibility(View.VISIBLE);
            TextView title = (TextView) v.findViewById(R.id.recharge_item_title);
            TextView desc = (TextView) v.findViewById(R.id.recharge_item_desc);
            TextView discountTips = (TextView) v.findViewById(R.id.item_discount_tips);
            title.setText(datas.get(ii).desc);
            desc.setText(datas.get(ii).priceDesc);
            // A discount tip is shown only when the item is flagged first == "1" and has discount
            // text.
            if ("1".equals(datas.get(ii).first) && !TextUtils.isEmpty(datas.get(ii).discountDesc)) {
                discountTips.setText(datas.get(ii).discountDesc);
                discountTips.setVisibility(View.VISIBLE);
            } else {
                discountTips.setVisibility(View.GONE);
            }

            // The item is stored on its view, and the click handler reads it back from there.
            v.setTag(R.id.tag_data_first, datas.get(ii));
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click deselects the previous view and clears the custom field, then
                    // highlights this view. It then points the confirm button's label and tag at
                    // this item.
                    if (null != selectedItem) {
                        selectedItem.setSelected(false);
                    }
                    resetCustomInput();
                    selectedItem = v;
                    selectedItem.setSelected(true);
                    RechargeItem item = (RechargeItem) v
                            .getTag(R.id.tag_data_first);
                    Button btnSure = (Button) findViewById(R.id.btn_sure);
                    btnSure.setText("\u5145\u503c " + "\uffe5" + item.priceDesc);
                    btnSure.setTag(R.id.tag_data_first, item);
                }
            });

        }
        // With 4 items, for example, slots 5 and 6 become INVISIBLE, which keeps their layout
        // space.
        for (; ii < 6; ++ii) {
            View v = itemButtons.get(ii);
            v.setVisibility(View.INVISIBLE);
        }
        // The second row is hidden when the list fits in the first; e.g. 3 items hide it and 4
        // show it.
        if (datas.size() <= 3) {
            findViewById(R.id.recharge_line_2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.recharge_line_2).setVisibility(View.VISIBLE);
        }

        // The button tag still holds the selection from an earlier bind or from custom input.
        Button btnSure = (Button) findViewById(R.id.btn_sure);
        RechargeItem tagItem = (RechargeItem) btnSure
                .getTag(R.id.tag_data_first);

        if (null != tagItem) {
            boolean matched = false;
            for (int i = 0; i < itemButtons.size() && i < datas.size(); ++i) {
                // Items are matched by count because every load builds new item objects.
                if (tagItem.count.equals(datas.get(i).count)) {
                    itemButtons.get(i).performClick();// 触发点击事件，选中它
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                // If the earlier choice was the custom amount with the same count, customRecharge
                // stays the submitted item.
                if (null != customRecharge
                        && customRecharge.count.equals(tagItem.count)) {
                    btnSure.setTag(R.id.tag_data_first, customRecharge);
                } else {
                    autoSelected = false;
                }
            }
        }
        // Default choices in priority order are the first item flagged first == "1", then an item
        // with count "50", then the first slot.
        if (!autoSelected) {
            for (int i = 0; i < itemButtons.size() && i < datas.size(); ++i) {
                if ("1".equals(datas.get(i).first)) {
                    itemButtons.get(i).performClick();
                    autoSelected = true;
                    break;
                }
            }
        }
        if (!autoSelected) {
            for (int i = 0; i < itemButtons.size() && i < datas.size(); ++i) {
                if ("50".equals(datas.get(i).count)) {
                    itemButtons.get(i).performClick();
                    autoSelected = true;
                    break;
                }
            }
        }
        // With an empty list nothing is selected, and the button keeps whatever tag it had.
        if (!autoSelected && datas.size() > 0 && itemButtons.size() > 0) {// 仍然没有自动选中对应项，默认选中第一个
            itemButtons.get(0).performClick();
            autoSelected = true;
        }

    }

    private void showCustomCursor() {
        EditText custom = (EditText) findViewById(R.id.recharge_item_custom);
        custom.setCursorVisible(true);
    }

    /**
     * 打开联系方式页面
     */
    private void openContactWays() {
        NoOpHooks.onOpenContactWays(this);
        // The url comes from a format resource filled with the activity base URL and a random UUID
        // followed by the user id query.
        Intent intent = new Intent();
        intent.setClass(this, ActSobotWebView.class);
        intent.putExtra("title", getString(R.string.contact_ways));
        intent.putExtra(
                "url",
                getString(
                        R.string.contact_way_url,
                        ApiUrls.getActivityBaseUrl(),
                        UUID.randomUUID().toString()
                                + "?upk="
                                + UserManager.getUserId()));
        intent.putExtra("back", getString(R.string.back));
        intent.putExtra("allowOpenLocal", true);

        startActivity(intent);
    }

    private void openEggChangeDetail() {
        NoOpHooks.onOpenEggChangeDetail(this);
        Intent intent = new Intent();
        intent.setClass(ActAsset.this, ActEggChangeDetail.class);
        startActivity(intent);
    }

    /**
     * Hands the order fields to the pay screen as a Serializable extra; the outcome returns
     * through onActivityResult with REQUEST_PAY.
     */
    private void startPay(ContentFields fields) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("billrequestbean", fields);
        bundle.putString("type", rechargeType + "");
        intent.putExtras(bundle);
        intent.setClass(this, ActPay.class);
        startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * Blocking network call, so it runs on pool threads from refreshAll and refreshUserInfoAsync.
     * It returns true only when state is "1" and the user was saved, and refreshAll uses that to
     * decide whether to load prices.
     */
    protected boolean loadUserInfo() {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            JSONObject results = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", params);
            // A response without a code is treated as "-1" and falls into the invalid-request
            // branch.
            String code = JsonParseUtils.optString(results, "code", "-1");
            if ("200".equals(code)) {
                // The "ret" field holds JSON text, which is parsed a second time.
                String rspMsg = JsonParseUtils.optString(results, "ret", "{}");
                JSONObject root = new JSONObject(rspMsg);
                // getString throws when "state" is missing, and the catch below then posts message
                // 6.
                String state = root.getString("state");
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = getString(R.string.login_code_error);
                    handler.sendMessage(msg);
                    return false;
                } else if ("1".equals(state)) {
                    JSONObject jsonObject = root.getJSONObject("result");
                    UserBean user = new UserBean(jsonObject);
                    // loginType and loginAccount are taken from the stored user, not from the
                    // response.
                    user.loginType = UserManager.getCurrentUser().loginType;
                    user.loginAccount = UserManager.getCurrentUser().loginAccount;

                    if (!jsonObject.isNull("msgTips")) {
                        JSONObject msgTips = jsonObject.getJSONObject("msgTips");
                        MessageCount msgCount = new MessageCount(msgTips);
                        UserManager.setUserMsgTips(msgCount.toJson());
                    }

                    UserManager.saveUser(user);
                    return true;

                } else if ("2".equals(state)) {
                    UserManager.clearUser();
                    handler.sendEmptyMessage(63);
                    return false;
                } else {
                    // Any other state shows the server's rspMsg, or a generic failure text when
                    // none is given.
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = JsonParseUtils.optString(root, "rspMsg", getString(R.string.request_failed_2));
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
            handler.sendEmptyMessage(6);
        }
        return false;
    }

    /**
     * Uses the same parameters as loadUserInfo. On success it builds the item list with
     * empty-string defaults, where first defaults to "0", and posts it as message 5 for
     * bindRechargeItems.
     */
    protected void loadRechargeItems() {
        try {
            ArrayList<RechargeItem> res = new ArrayList<>();
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            JSONObject results = HttpClient.request(ApiUrls.getRechargePriceUrl(), "POST", params);
            String code = JsonParseUtils.optString(results, "code", "-1");
            if ("200".equals(code)) {
                String rspMsg = JsonParseUtils.optString(results, "ret", "{}");
                JSONObject root = new JSONObject(rspMsg);
                // Unlike loadUserInfo, a missing state defaults to "0" here and ends in the
                // generic failure branch instead of throwing.
                String state = JsonParseUtils.optString(root, "state", "0");
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonParseUtils.optString(root, "rspMsg", getString(R.string.login_code_error));
                    handler.sendMessage(msg);
                } else if ("1".equals(state)) {
                    JSONArray data = root.getJSONArray("data");
                    int dataCount = data.length();
                    for (int i = 0; i < dataCount; ++i) {
                        JSONObject itemRoot = data.getJSONObject(i);
                        RechargeItem item = new RechargeItem();
                        item.id = JsonParseUtils.optString(itemRoot, "id", "");
                        item.desc = JsonParseUtils.optString(itemRoot, "desc", "");
                        item.discountDesc = JsonParseUtils.optString(itemRoot, "discountDesc", "");
                        item.count = JsonParseUtils.optString(itemRoot, "count", "");
                        item.priceDesc = JsonParseUtils.optString(itemRoot, "priceDesc", "");
                        item.saveDesc = JsonParseUtils.optString(itemRoot, "saveDesc", "");
                        item.first = JsonParseUtils.optString(itemRoot, "first", "0");
                        res.add(item);
                    }
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = res;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = JsonParseUtils.optString(root, "rspMsg", getString(R.string.request_failed_2));
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            // Any parse or network exception becomes message 6, which shows the busy toast and
            // dismisses progress.
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Started by message 4 from onResume. If a refresh is already running, this call does nothing,
     * and the progress dialog shown by onResume waits for the running refresh's messages.
     */
    public void refreshAll() {
        if (!loading) {
            loading = true;
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    if (loadUserInfo()) {
                        loadRechargeItems();
                    }
                    // Reached after both loaders return, because each catches its own exceptions,
                    // so later refreshes are not blocked.
                    loading = false;
                }
            });
        }
    }

    /**
     * Used after a successful payment. It has no loading guard, and on success it only saves the
     * user and posts no message.
     */
    public void refreshUserInfoAsync() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                loadUserInfo();
            }
        });
    }

    /**
     * Called on the main thread by handler case 92 after the progress dialog is shown. Without a
     * login it shows a dialog whose dismissal finishes the activity.
     */
    protected void submitRecharge(final RechargeItem item) {
        if (!UserManager.isLoggedIn()) {
            DialogUtils.showDismissDialog(this,
                    R.string.dialog_tips, R.string.str_need_login,
                    R.string.sure, new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
            return;
        }
        if (!submitting) {
            submitting = true;
            // Copied into effectively final locals for the pool thread, so later edits to the
            // custom item's count do not reach this order.
            String itemId = item.id;
            String itemCount = item.count;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    createOrder(itemId, itemCount);
                    submitting = false;
                }
            });
        }
    }

    /**
     * Sends the chosen id and count. State "1" maps aid, needPay and desc into a ContentFields and
     * posts message 95, which opens the pay screen.
     */
    protected void createOrder(String itemId, String count) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("count", count);
            params.put("id", itemId);
            JSONObject results = HttpClient.request(ApiUrls.getBuyRechargeUrl(),
                    "POST", params);
            String code = JsonParseUtils.optString(results, "code", "-1");
            if ("200".equals(code)) {
                String rspMsg = JsonParseUtils.optString(results, "ret", "{}");
                JSONObject root = new JSONObject(rspMsg);
                String state = JsonParseUtils.optString(root, "state", "0");
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonParseUtils.optString(root, "rspMsg", getString(R.string.login_code_error));
                    handler.sendMessage(msg);
                    return;
                } else if ("1".equals(state)) {
                    ContentFields fields = new ContentFields();
                    fields.title = JsonParseUtils.optString(root, "aid", "");
                    fields.subtitle = JsonParseUtils.optString(root, "needPay", "");
                    fields.content = JsonParseUtils.optString(root, "desc", "");
                    Message msg = Message.obtain();
                    msg.what = 95;
                    msg.arg1 = 0;
                    msg.obj = fields;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = JsonParseUtils.optString(root, "rspMsg", getString(R.string.request_failed_2));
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
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Progress is dismissed on any return from the pay screen. Only RESULT_OK passes success
        // up, refreshes the user in the background and shows the finishing dialog.
        if (requestCode == REQUEST_PAY) {
            LoadingDialogUtils.dismissProgressDialog();
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                // 请求更新用户信息
                refreshUserInfoAsync();
                // Kept in the dialog field so that back also finishes the screen while this dialog
                // is up.
                dialog = DialogUtils.showDismissDialog(ActAsset.this,
                        R.string.dialog_tips, R.string.str_recharge_success,
                        R.string.sure, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actasset);
        // Must exist before onResume posts message 4 and before any listener below can send to it.
        handler = new AssetHandler(this);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.asset_title);
        findViewById(R.id.btnMenuLeft).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });
        findViewById(R.id.btnMenuRight5).setVisibility(View.VISIBLE);
        TextView tvMenuRight = (TextView) findViewById(R.id.menu_right5);
        tvMenuRight.setText(R.string.str_shuoming);
        tvMenuRight.setTextSize(12);
        // The icon is sized to 20dp and drawn above the text with a padding of a tenth of that;
        // e.g. at density 3, 60px with 6px padding.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.icon_sm_0, null);
        if (drawable != null) {
            int dimens20 = (int) DisplayUtils.dpToPx(this, 20);
            drawable.setBounds(0, 0, dimens20, dimens20);
            tvMenuRight.setCompoundDrawables(null, drawable, null, null);
            tvMenuRight.setCompoundDrawablePadding(dimens20 / 10);
        }
        tvMenuRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActAsset.this, ActWebView.class);
                intent.putExtra("url", getString(R.string.url_v2_wodejidan_shuoming) + "?upk=" + UserManager.getUserId());
                intent.putExtra("title", getString(R.string.str_about_egg));
                startActivity(intent);
            }
        });
        findViewById(R.id.item_detail).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The view tag stores the last accepted click time; clicks within 800 ms
                        // of it are ignored.
                        Long lastTime = (Long) v
                                .getTag(R.id.tag_data_last_time);
                        if (lastTime == null
                                || System.currentTimeMillis() - lastTime > 800) {
                            v.setTag(R.id.tag_data_last_time,
                                    System.currentTimeMillis());
                            openEggChangeDetail();
                        }
                    }
                });
        findViewById(R.id.btn_duihuan_egg).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Long lastTime = (Long) v
                                .getTag(R.id.tag_data_last_time);
                        // Same debounce with a 500 ms window.
                        if (lastTime == null
                                || System.currentTimeMillis() - lastTime > 500) {
                            v.setTag(R.id.tag_data_last_time,
                                    System.currentTimeMillis());
                            Intent intent = new Intent();
                            intent.setClass(ActAsset.this,
                                    ActShouyiDuihuanEgg.class);
                            startActivity(intent);
                        }

                    }
                });
        findViewById(R.id.btn_sure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Long lastTime = (Long) v
                                .getTag(R.id.tag_data_last_time);
                        if (lastTime == null
                                || System.currentTimeMillis() - lastTime > 500) {
                            v.setTag(R.id.tag_data_last_time,
                                    System.currentTimeMillis());
                            // Checked in order: agreement ticked, then logged in, then a usable
                            // item on the button tag.
                            CheckBox agreement = (CheckBox) findViewById(R.id.checkbox);
                            if (!agreement.isChecked()) {
                                ToastUtils.showToast(ActAsset.this,
                                        getString(R.string.recharge_tick_agreement_first));
                                return;
                            }
                            if (!UserManager.isLoggedIn()) {
                                DialogUtils.showConfirmDialog(ActAsset.this,
                                        R.string.dialog_tips, R.string.dlg_to_buy_baoshi_to_login,
                                        R.string.dlg_btn_to_login_daren,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Intent intent = new Intent();
                                                intent.setClass(ActAsset.this, ActLogin.class);
                                                startActivity(intent);
                                            }
                                        },
                                        R.string.cancel, null);
                                return;
                            }
                            RechargeItem item = (RechargeItem) v
                                    .getTag(R.id.tag_data_first);
                            // Rejects a missing item, or one with neither an id nor a count.
                            if (item == null
                                    || (TextUtils.isEmpty(item.id) && TextUtils
                                    .isEmpty(item.count))) {
                                ToastUtils.showToast(ActAsset.this,
                                        R.string.str_empty_recharge);
                                return;
                            }
                            // Submission goes through message 92 so that the handler shows
                            // progress before submitRecharge starts the worker.
                            Message msg = Message.obtain();
                            msg.what = 92;
                            msg.obj = item;
                            handler.sendMessage(msg);
                        }
                    }
                });
        findViewById(R.id.tv_protocol).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Long lastTime = (Long) v
                                .getTag(R.id.tag_data_last_time);
                        if (lastTime == null
                                || System.currentTimeMillis() - lastTime > 800) {
                            v.setTag(R.id.tag_data_last_time,
                                    System.currentTimeMillis());
                            Intent intent = new Intent();
                            intent.setClass(ActAsset.this, ActWebView.class);
                            intent.putExtra("url", getString(R.string.url_v2_chongzhi_xieyi) + "?upk=" + UserManager.getUserId());
                            intent.putExtra("title", getString(R.string.str_chongzhixieyi));
                            startActivity(intent);
                        }
                    }
                });
        findViewById(R.id.bottom_desc_contact).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Long lastTime = (Long) v
                                .getTag(R.id.tag_data_last_time);
                        if (lastTime == null
                                || System.currentTimeMillis() - lastTime > 800) {
                            v.setTag(R.id.tag_data_last_time,
                                    System.currentTimeMillis());
                            openContactWays();
                        }
                    }
                });
        ((EditText) findViewById(R.id.recharge_item_custom))
                .addTextChangedListener(customWatcher);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Once the success dialog exists, back dismisses it and finishes the activity itself
            // instead of taking the default back handling.
            if (null != dialog) {
                dialog.dismiss();
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Records the pause time under a tag that onResume passes to showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "我的火柴-ActAsset");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "我的火柴-ActAsset");
        // Shows the cached user at once. Message 4 then starts the network refresh, and its result
        // messages dismiss this progress dialog.
        refreshUserInfoView();
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        handler.sendEmptyMessage(4);
    }

}
