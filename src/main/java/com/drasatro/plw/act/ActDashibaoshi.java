/*
 * Screen that lets the current user buy a server-priced product for themselves, or as a gift to a
 * chosen user, and optionally offset the price with the user's egg balance. onCreate wires the
 * views and sends message 4, which runs fetchProducts on a pool thread. Every network method
 * reports back through DashibaoshiHandler, so view and dialog work runs on the thread that created
 * the handler. Selecting a product fills OrderState, refreshPriceView turns that into the amount
 * on the confirm button, and confirming runs doPurchase. doPurchase's reply either ends the
 * screen, opens ActPay with request code 1, or shows an error. OrderState and the purchasing,
 * fetchingProducts and refreshingUserState flags are shared between the UI thread and pool
 * threads.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.ContentFields;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDashibaoshi extends BaseActivity {

    private final int pageType = 1;

    /**
     * Request code for the user picker. It is kept apart from request code 1, which
     * startPayActivity uses for ActPay, so onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_SEARCH_USER = 3;

    /**
     * Created in onCreate before any message is sent. Background work reaches the views only by
     * sending messages to it or posting to it.
     */
    DashibaoshiHandler handler;
    /**
     * A tap on a product tile reads the ProductItem that bindProducts stored under tag_data_first
     * and selects by its type. bindProducts also fires this listener through performClick to
     * preselect a tile.
     */
    private View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ProductItem item = (ProductItem) v.getTag(R.id.tag_data_first);
            selectProductType(item.type);
        }
    };

    private View.OnClickListener useEggClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The last accepted tap time is kept on the view itself, so a tap within 300 ms of it
            // is dropped. Example: taps at 0 ms and 200 ms toggle once, and a third tap at 450 ms
            // toggles back.
            Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
            if (lastTime == null
                    || System.currentTimeMillis() - lastTime > 300) {
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                // Flips whether the egg balance is applied, then recomputes the shown cost.
                // doPurchase sends this flag as "1" or "0".
                if (orderState.useEgg) {
                    orderState.useEgg = false;
                } else {
                    orderState.useEgg = true;
                }
                refreshPriceView();
            }
        }
    };
    /**
     * Set on the UI thread by submitPurchase and cleared on the pool thread once doPurchase
     * returns, so confirm taps made while a purchase runs start no second request.
     */
    boolean purchasing = false;
    /**
     * The same guard, used by loadProducts around fetchProducts.
     */
    boolean fetchingProducts = false;

    /**
     * The order being built. Product selection, the egg toggle and the recipient picker write it;
     * refreshPriceView and doPurchase read it.
     */
    OrderState orderState;

    /**
     * Shared by the success dialogs. Dismissing one reports RESULT_OK and closes the screen,
     * whether the purchase finished directly through message 93 or came back through ActPay.
     */
    private DialogInterface.OnDismissListener finishOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actdashibaoshi);
        // 标题
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_dashibaoyue_title);
        //返回按钮
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both objects must exist before any listener below can fire and before message 4 is sent
        // at the end of onCreate.
        handler = new DashibaoshiHandler(this);
        orderState = new OrderState();

        // 使用货柴的框
        findViewById(R.id.use_huochai_part).setOnClickListener(useEggClickListener);

        // 赠送：选择用户 / 删除所选用户
        findViewById(R.id.select_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSearch();
            }
        });
        findViewById(R.id.delete_selected_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing toUpk makes the next purchase one for the current user again. useEgg is
                // left false, as the picker set it, so the egg row reappears unticked until it is
                // tapped.
                orderState.toUpk = "";
                findViewById(R.id.selected_user_part).setVisibility(View.GONE);
                findViewById(R.id.select_user).setVisibility(View.VISIBLE);
                findViewById(R.id.use_huochai_part).setVisibility(View.VISIBLE);
                refreshPriceView();
            }
        });

        // 确定支付
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is debounced at 800 ms. The checks then run in order: a product must be
                // selected, the agreement box ticked and the user logged in; otherwise a toast or
                // the login dialog appears instead of a purchase.
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null
                        || System.currentTimeMillis() - lastTime > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    if (TextUtils.isEmpty(orderState.productId)) {
                        ToastUtils.showToast(ActDashibaoshi.this, getString(R.string.str_select_baoshi));
                        return;
                    }

                    if (!isProtocolChecked()) {
                        ToastUtils.showToast(ActDashibaoshi.this, R.string.bevip_tick_agreement_first);
                        return;
                    }

                    if (UserManager.isLoggedIn()) {
                        // toUpk为空，表示是给自己的支付
                        // toUpk不为空，表示是给别人支付
                        submitPurchase();
                    } else {
                        // For a logged-out user this only offers ActLogin and does not retry the
                        // purchase, so the user has to tap confirm again after returning.
                        DialogUtils
                                .showConfirmDialog(
                                        ActDashibaoshi.this,
                                        R.string.dialog_tips,
                                        R.string.dlg_to_buy_baoshi_to_login,
                                        R.string.dlg_btn_to_login_daren,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                Intent intent = new Intent();
                                                intent.setClass(ActDashibaoshi.this, ActLogin.class);
                                                startActivity(intent);
                                            }
                                        }, R.string.cancel, null);
                    }
                }
            }
        });

        // 协议
        TextView xieyi = (TextView) findViewById(R.id.protocol_tick_text_part);
        String xieyiText = getString(R.string.str_actdashibaoyue_agreement);
        SpannableString ss = new SpannableString(xieyiText);
        // Colours only the agreement name inside the longer sentence. The name must occur in the
        // sentence, because indexOf returns -1 otherwise and setSpan rejects a negative start.
        int start = xieyiText.indexOf(getString(R.string.str_protocol_huiyuan));
        int end = start + getString(R.string.str_protocol_huiyuan).length();
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        xieyi.setText(ss);
        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null
                        || System.currentTimeMillis() - lastTime > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    Intent intent = new Intent();
                    intent.setClass(ActDashibaoshi.this, ActWebView.class);
                    // The agreement page URL carries the current user id as its upk query
                    // parameter.
                    intent.putExtra("url", getString(R.string.url_huiyuanxieyi) + "?upk=" + UserManager.getUserId());
                    intent.putExtra("title", getString(R.string.str_huiyuanxieyi));
                    startActivity(intent);
                }
            }
        });

        // 提示：点击在线客服时

        TextView tv_tips = (TextView) findViewById(R.id.tv_baoshi_tips);
        String string = getString(R.string.srt_dashibaoshi_tips);
        SpannableString ss2 = new SpannableString(string);
        int start2 = string.indexOf(getString(R.string.str_qinglianxikefu));
        int end2 = start2 + getString(R.string.str_qinglianxikefu).length();
        ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tips.setText(ss2);
        tv_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                //防止频繁点击
                if (lastTime == null
                        || System.currentTimeMillis() - lastTime > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    Intent intent = new Intent();
                    intent.setClass(ActDashibaoshi.this, ActSobotWebView.class);
                    intent.putExtra("title", getString(R.string.contact_ways));
                    // contact_way_url is a format string filled with the activity base URL and a
                    // fresh random UUID followed by "?upk=" and the user id, so every accepted tap
                    // builds a different URL.
                    intent.putExtra(
                            "url",
                            getString(
                                    R.string.contact_way_url,
                                    ApiUrls.getActivityBaseUrl(),
                                    UUID.randomUUID().toString()
                                            + "?upk="
                                            + UserManager.getUserId()));
                    intent.putExtra("back", getString(R.string.back));
                    //是否允许用本地浏览器打开网页
                    intent.putExtra("allowOpenLocal", true);
                    startActivity(intent);
                }
            }
        });

        // Draws the card from the locally saved user first. Message 4 then starts the product
        // fetch, and onResume separately sends 97 for a user refresh.
        refreshUserCard();
        handler.sendEmptyMessage(4);
    }

    /**
     * The confirm button refuses to proceed while this box is unticked.
     */
    private boolean isProtocolChecked() {
        return ((CheckBox) findViewById(R.id.protocol_tick_part)).isChecked();
    }

    /**
     * Runs on a pool thread from loadProducts. When logged in, it first reloads the profile the
     * same way refreshUserState does but redraws nothing, since message 5 redraws the card
     * afterwards; then it requests the price list. The outcome becomes one handler message: 5 with
     * the list, 118 for a non-200 code, 119 for state -1, 63 after clearing a rejected login, and
     * 6 for other price states or any exception.
     */
    private void fetchProducts() {
        try {
            // 验证登录状态
            if (UserManager.isLoggedIn()) {
                JSONObject requestJson = new JSONObject();
                requestJson.put("upk", UserManager.getUserId());
                requestJson.put("deviceType", "1");
                requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
                requestJson.put("token", UserManager.getUserToken());
                JSONObject rsp = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", requestJson);
                // A missing code field defaults to "-1", so a response without one is treated as a
                // failed request.
                if (!"200".equals(JsonParseUtils.optString(rsp, "code", "-1"))) {
                    Message message = Message.obtain();
                    message.what = 118;
                    message.obj = getString(R.string.msg_invalid_request);
                    handler.sendMessage(message);
                    return;
                }
                // ret holds the payload as a JSON string, which is parsed a second time. A missing
                // ret becomes "{}"; its absent state makes getString throw, and that ends in
                // message 6.
                String payloadStr = JsonParseUtils.optString(rsp, "ret", "{}");

                JSONObject paylod = new JSONObject(payloadStr);
                String state = paylod.getString("state");
                if ("-1".equals(state)) {
                    Message message = Message.obtain();
                    message.what = 119;
                    message.obj = getString(R.string.login_code_error);
                    handler.sendMessage(message);
                    return;
                }
                if ("1".equals(state)) {
                    JSONObject jsonObject = paylod.getJSONObject("result");
                    UserBean userBean = new UserBean(jsonObject);
                    // 保留本地的登录类型
                    userBean.loginType = UserManager.getCurrentUser().loginType;
                    userBean.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;
                    // msgTips is optional. When present it is stored through setUserMsgTips before
                    // the user itself is saved.
                    if (!jsonObject.isNull("msgTips")) {
                        JSONObject msg = jsonObject.getJSONObject("msgTips");
                        MessageCount messageCount = new MessageCount(msg);
                        UserManager.setUserMsgTips(messageCount.toJson());
                    }
                    UserManager.saveUser(userBean);
                } else if ("2".equals(state)) {
                    // 登录错误
                    UserManager.clearUser();
                    // Stops before the price request; the handler answers 63 only with a relogin
                    // toast.
                    handler.sendEmptyMessage(63);
                    return;
                }
            }

            // Also reached when logged out, so the price list is then requested with whatever id
            // and token UserManager holds in that state.
            JSONObject requestJson = new JSONObject();
            requestJson.put("upk", UserManager.getUserId());
            requestJson.put("deviceType", "1");
            requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
            requestJson.put("token", UserManager.getUserToken());

            JSONObject rsp = HttpClient.request(ApiUrls.getBaoshiPriceUrl(), "POST", requestJson);
            if (!"200".equals(JsonParseUtils.optString(rsp, "code", "-1"))) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }

            JSONObject payload = new JSONObject(JsonParseUtils.optString(rsp, "ret", "{}"));
            // Unlike in the profile step, a missing state defaults to "0" and lands in the generic
            // failure branch instead of throwing.
            String state = JsonParseUtils.optString(payload, "state", "0");

            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonParseUtils.optString(payload, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(message);
            } else if ("1".equals(state)) {
                // 成功
                ArrayList<ProductItem> productItems = new ArrayList<ProductItem>();
                // Each element becomes a ProductItem whose fields default to "". A missing data
                // array throws and is reported as message 6.
                JSONArray array = payload.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ProductItem product = new ProductItem();
                    product.id = JsonParseUtils.optString(item, "id", "");
                    product.oldPriceDesc = JsonParseUtils.optString(item, "oldPriceDesc", "");
                    product.price = JsonParseUtils.optString(item, "price", "");
                    product.priceDesc = JsonParseUtils.optString(item, "priceDesc", "");
                    product.type = JsonParseUtils.optString(item, "type", "");
                    productItems.add(product);
                }
                // The list reaches the handler thread in msg.obj. Message 5 also dismisses the
                // progress dialog that loadProducts showed.
                Message message = Message.obtain();
                message.what = 5;
                message.obj = productItems;
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = JsonParseUtils.optString(payload, "rspMsg", getString(R.string.request_failed_2));
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = Message.obtain();
            message.what = 6;
            message.obj = getString(R.string.request_failed);
            handler.sendMessage(message);
        }
    }

    /**
     * Reloads the profile on a pool thread via refreshUserStateIfLoggedIn. On state 1 it saves the
     * profile and posts a redraw of the card and the price row, because the egg balance in that
     * row comes from the saved user. Unlike fetchProducts, an exception here sends message 6 with
     * no text, so the handler falls back to its default toast.
     */
    protected void refreshUserState() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("upk", UserManager.getUserId());
            requestJson.put("deviceType", "1");
            requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
            requestJson.put("token", UserManager.getUserToken());
            JSONObject rsp = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", requestJson);
            if (!"200".equals(JsonParseUtils.optString(rsp, "code", "-1"))) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            String payloadStr = JsonParseUtils.optString(rsp, "ret", "{}");

            JSONObject paylod = new JSONObject(payloadStr);
            String state = paylod.getString("state");
            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = getString(R.string.login_code_error);
                handler.sendMessage(message);
                return;
            }
            if ("1".equals(state)) {
                JSONObject jsonObject = paylod.getJSONObject("result");
                UserBean userBean = new UserBean(jsonObject);
                // 保留本地的登录类型
                userBean.loginType = UserManager.getCurrentUser().loginType;
                userBean.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;
                if (!jsonObject.isNull("msgTips")) {
                    JSONObject msg = jsonObject.getJSONObject("msgTips");
                    MessageCount messageCount = new MessageCount(msg);
                    UserManager.setUserMsgTips(messageCount.toJson());
                }
                UserManager.saveUser(userBean);
                // handler.post moves the redraw to the handler's thread, so no view is touched
                // from the pool thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserCard();
                        refreshPriceView();
                    }
                });
            } else if ("2".equals(state)) {
                // 登录错误
                UserManager.clearUser();
                handler.sendEmptyMessage(63);
            } else {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = JsonParseUtils.optString(paylod, "rspMsg", getString(R.string.request_failed_2));
                handler.sendMessage(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Written on both the UI thread and the pool thread; a new refresh can start only after the
     * running one has reset this flag.
     */
    private boolean refreshingUserState = false;

    /**
     * Runs for message 97, which onResume sends and which message 93 sends after a direct
     * purchase.
     */
    protected void refreshUserStateIfLoggedIn() {
        // 如果未登录，返回
        if (!UserManager.isLoggedIn()) {
            return;
        }
        if (!refreshingUserState) {
            refreshingUserState = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    refreshUserState();
                    refreshingUserState = false;
                }
            });
        }
    }

    /**
     * Only items of type "2" are shown, all in the single baoyue tile, so with several such items
     * the last one's text and tag win. Other types are ignored; with no type "2" item, this method
     * neither shows the tile nor sets its listener.
     */
    private void bindProducts(ArrayList<ProductItem> productItems) {

        for (int i = 0; i < productItems.size(); i++) {
            ProductItem item = productItems.get(i);
            if ("2".equals(item.type)) {
                // 包月
                View view = findViewById(R.id.baoyue);
                view.setVisibility(View.VISIBLE);
                TextView tv_price = (TextView) view.findViewById(R.id.price);
                TextView tv_old_price = (TextView) view.findViewById(R.id.oldPriceDesc);
                tv_price.setText(item.priceDesc);
                if (TextUtils.isEmpty(item.oldPriceDesc)) {
                    tv_old_price.setVisibility(View.GONE);
                } else {
                    tv_old_price.setVisibility(View.VISIBLE);
                    // The old price line is shown only when the server sent one.
                    tv_old_price.setText(getString(R.string.format_old_price_desc, item.oldPriceDesc));
                }
                view.setTag(R.id.tag_data_first, item);
                view.setOnClickListener(productClickListener);
            }
        }

        // 默认选择包月
        if (findViewById(R.id.baoyue).getVisibility() == View.VISIBLE) {
            // performClick goes through productClickListener, so preselection follows the same
            // path as a user tap and fills orderState.productId and price.
            findViewById(R.id.baoyue).performClick();
        }
    }

    /**
     * orderState.price must be integer text. It starts as "0", so calling this before a product is
     * chosen shows a cost of 0. Egg use is capped at the price: price 30 with 12 eggs shows -12, 0
     * left and a button amount of 18; with 50 eggs it shows -30, 20 left and 0. The button always
     * shows the amount after any offset.
     */
    private void refreshPriceView() {

        UserBean user = UserManager.getCurrentUser();
        Integer price = Integer.parseInt(orderState.price);
        int costCount = price;
        // With no stored user, no offset applies and the button shows the plain price.
        if (null != user) {

            // 可用的货柴数
            int huochaiCount = 0;
            // An empty egg field counts as zero eggs.
            if (!TextUtils.isEmpty(user.egg)) {
                huochaiCount = Integer.parseInt(user.egg);
            }
            // 使用货柴数框，：使用-XX个 使用后剩余货柴XX个
            TextView use_huochai_count = (TextView) findViewById(R.id.use_huochai_count);
            TextView after_use_huochai_count = (TextView) findViewById(R.id.after_use_huochai_count);
            ImageView use_huochai_select = (ImageView) findViewById(R.id.use_huochai_select);
            if (orderState.useEgg) {
                // Kept negative so it can be shown directly as the amount used and added to both
                // the price and the balance.
                int useHuochaiCount = -Math.min(huochaiCount, price);
                costCount = price + useHuochaiCount;
                use_huochai_count.setText(String.valueOf(useHuochaiCount));
                after_use_huochai_count.setText(String.valueOf(huochaiCount + useHuochaiCount));
                use_huochai_select.setSelected(true);
            } else {
                use_huochai_count.setText("0");
                after_use_huochai_count.setText(String.valueOf(huochaiCount));
                use_huochai_select.setSelected(false);
            }
        }


        ((Button) findViewById(R.id.btn_sure)).setText(getString(R.string.str_quedingzhifu_format, costCount + ""));
    }

    /**
     * Maps a product type to its tile. Only "2" has one, and selecting it copies that tile's
     * ProductItem id and price into orderState.
     */
    private void selectProductType(String type) {
        View view = null;

        if ("2".equals(type)) {
            view = findViewById(R.id.baoyue);
        }


        ProductItem item = (ProductItem) view.getTag(R.id.tag_data_first);
        // A tile whose tag bindProducts has not set selects nothing.
        if (item == null) return;

        orderState.productId = item.id;
        orderState.price = item.price;

        refreshPriceView();
    }

    /**
     * Redraws the header card from the locally saved user only and makes no request, so callers
     * that need fresh data save a newer profile first.
     */
    private void refreshUserCard() {
        CircleHeadImageWithVipTag head = (CircleHeadImageWithVipTag) findViewById(R.id.user_head);
        TextView nickname = (TextView) findViewById(R.id.nickname);
        TextView vipPayDesc = (TextView) findViewById(R.id.vip_state);
        ImageLoader imageLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
        UserBean userBean = UserManager.getCurrentUser();
        // A stored user is ignored when UserManager reports the user as logged out, so a leftover
        // profile is not drawn.
        if (userBean == null || !UserManager.isLoggedIn()) {
            head.setImageResource(R.drawable.default_head);
            head.setTag(null);
            nickname.setText(R.string.not_login_nickname);
            vipPayDesc.setSelected(false);
            vipPayDesc.setText(R.string.str_baoyue_state_not_baoyue);
        } else {
            // 显示头像
            OSSImageAttrBean ossImageAttrBean = userBean.ossThumb;
            // For a logged-in user, ossThumb must be present. The avatar loads with default_head
            // as its placeholder, and the image's etag is passed along.
            imageLoader.display(ossImageAttrBean.url, head, imageLoader.new DisplayOptions(
                    R.drawable.default_head, -1, -1, ossImageAttrBean.etag)
            );
            nickname.setText(userBean.name);
            // The head's tag becomes "vip" only for isVIP "1" and is cleared otherwise, so a
            // status change between redraws shows up.
            if ("1".equals(userBean.isVIP)) {
                head.setTag("vip");
            } else {
                head.setTag(null);
            }

            // vip / 非vip
            if (UserManager.isTimedVipValid()) {
                // The status line follows UserManager.isTimedVipValid, not isVIP. baoshiExpireTime
                // is parsed as a long and formatted as yyyy-MM-dd.
                vipPayDesc.setSelected(true);
                vipPayDesc.setText(getString(R.string.format_baoyue_baoyue_expire_time,
                                DateUtils.formatMillis(
                                        Long.parseLong(userBean.baoshiExpireTime),
                                        "yyyy-MM-dd")));
            } else {
                vipPayDesc.setSelected(false);
                vipPayDesc.setText(R.string.str_baoyue_state_not_baoyue);
            }
        }
    }

    /**
     * payType is the message's arg1: 0 for a purchase for oneself and 1 for a gift. It travels as
     * the string extra "type", with the bill under "billrequestbean", and the result returns to
     * onActivityResult under request code 1.
     */
    private void startPayActivity(int payType, ContentFields bill) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("billrequestbean", bill);
        bundle.putString("type", payType + "");
        intent.putExtras(bundle);
        intent.setClass(this, ActPay.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Static, holding the activity only through a weak reference, so queued messages do not keep a
     * finished activity reachable. Messages that arrive after it is collected are dropped.
     */
    static class DashibaoshiHandler extends Handler {

        WeakReference<ActDashibaoshi> activityRef;

        DashibaoshiHandler(ActDashibaoshi dashibaoshi) {
            activityRef = new WeakReference<ActDashibaoshi>(dashibaoshi);
        }

        @Override
        public void handleMessage(Message msg) {
            ActDashibaoshi actDashibaoshi = activityRef.get();
            if (actDashibaoshi == null) return;
            // Message codes: 4 starts loading, 5 binds products, 97 refreshes the user, 93 means
            // the purchase finished, 95 means payment is needed, and 6, 118, 119 and 63 are
            // failures. Each failure branch dismisses the progress dialog.
            switch (msg.what) {
                case 4:
                    // 加载商品
                    actDashibaoshi.loadProducts();
                    break;
                case 5:
                    // 商品加载完成
                    LoadingDialogUtils.dismissProgressDialog();
                    // The list comes from fetchProducts. The card is redrawn too, because
                    // fetchProducts may have just saved a newer profile.
                    ArrayList<ProductItem> products = (ArrayList<ProductItem>) msg.obj;
                    actDashibaoshi.bindProducts(products);
                    actDashibaoshi.refreshUserCard();
                    break;

                case 97:
                    // 刷新用户信息
                    actDashibaoshi.refreshUserStateIfLoggedIn();
                    break;
                case 93:
                    // 购买成功
                    LoadingDialogUtils.dismissProgressDialog();
                    // Queues a profile refresh before the dialog shows; doPurchase has already
                    // saved the new egg balance locally.
                    sendEmptyMessage(97);
                    // 成功提示，点击确定之后finish
                    DialogUtils.showInfoDialogWithText(actDashibaoshi, R.string.dialog_tips, actDashibaoshi.getString(R.string.str_buy_baoyue_success),
                            R.string.sure, actDashibaoshi.finishOnDismissListener);
                    break;
                case 95:
                    // 需要支付
                    if (null != msg.obj) {
                        // doPurchase attaches a bill to every 95, so this check only matters if a
                        // 95 arrives without one.
                        actDashibaoshi.startPayActivity(msg.arg1, (ContentFields) msg.obj);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;

                // refreshUserState's exception path sends 6 without text; that case shows
                // request_failed_2.
                case 6:
                    // 请求失败
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(actDashibaoshi, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(actDashibaoshi, R.string.request_failed_2);
                    }
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The whole message is passed on, with its text still in obj.
                    UserManager.logoutWithMessage(actDashibaoshi, msg);
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(actDashibaoshi, (String) msg.obj);
                    break;
                case 63:
                    // 需要重新登录
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(actDashibaoshi, R.string.str_need_relogin);
                    break;

                case 67:
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the progress dialog on the UI thread and fetches on a pool thread. The flag is cleared
     * only after fetchProducts returns, so calls made while a fetch runs do nothing. Every message
     * fetchProducts can post dismisses the dialog.
     */
    private void loadProducts() {
        if (!fetchingProducts) {
            fetchingProducts = true;
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchProducts();
                    fetchingProducts = false;
                }
            });
        }
    }

    private void openUserSearch() {
        Intent intent = new Intent();
        intent.setClass(this, ActUserSearchForVip.class);
        startActivityForResult(intent, REQUEST_SEARCH_USER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled picker or payment, leaves the
        // screen unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {

            if (data != null && data.getExtras() != null) {
                // "type" carries the payType codes that startPayActivity sends: "0" for one's own
                // purchase and "1" for a gift. The gift text uses orderState.toName, which is
                // still set from the picker.
                String from = data.getExtras().getString("type");
                // 成功之后要finish这个页面
                if ("0".equals(from)) {
                    //购买成功
                    DialogUtils.showInfoDialog(
                            this,
                            R.string.dialog_tips,
                            R.string.str_buy_baoyue_success,
                            R.string.sure,
                            finishOnDismissListener);
                } else if ("1".equals(from)) {
                    //赠送成功
                    DialogUtils.showInfoDialogWithText(
                            this,
                            R.string.dialog_tips,
                            getString(R.string.str_send_baoyue_success_format, orderState.toName),
                            R.string.sure,
                            finishOnDismissListener);
                }
            }
        } else if (requestCode == REQUEST_SEARCH_USER) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // 搜索，选中
                    Bundle bundle = data.getExtras();
                    // The picker returns the chosen user as a JSON string under "userinfo". A
                    // missing or malformed value throws before any state changes and is only
                    // logged.
                    String json = bundle.getString("userinfo");
                    JSONObject jsonObject = new JSONObject(json);
                    UserBean user = new UserBean(jsonObject);

                    // 显示：赠送XX
                    findViewById(R.id.selected_user_part).setVisibility(View.VISIBLE);
                    // Once toUpk is set below, doPurchase sends the gift request to this user.
                    TextView selected_user = (TextView) findViewById(R.id.selected_user);
                    selected_user.setText(getString(R.string.str_vip_send_to_format, user.name));

                    // 控制数据
                    orderState.toUpk = user.upk;
                    orderState.toName = user.name;

                    // 隐藏：+添加好友+
                    findViewById(R.id.select_user).setVisibility(View.GONE);
                    // 隐藏: 使用货柴
                    findViewById(R.id.use_huochai_part).setVisibility(View.GONE);
                    // 关闭货柴使用
                    orderState.useEgg = false;

                    // Egg use is turned off and its row hidden for a gift, so the gift request
                    // sends useEgg "0" unless the recipient is removed and the row is ticked
                    // again.
                    refreshPriceView();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the progress dialog, then runs doPurchase on a pool thread. The flag blocks further
     * submissions until that call returns, and every message doPurchase posts dismisses the
     * dialog.
     */
    private void submitPurchase() {
        if (!purchasing) {
            purchasing = true;
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    doPurchase();
                    purchasing = false;
                }
            });
        }
    }

    /**
     * Sends orderState as one of two requests: without toUpk to the own-purchase URL, or with
     * toUpk to the gift URL; the rest of the body is the same. Replies map to messages: a non-200
     * code to 118, state -1 to 119, state 1 to 93 after saving the returned egg balance, state 2
     * to 95 with a bill, and anything else to 6 with the server's rspMsg.
     */
    private void doPurchase() {
        try {
            // toUpk为空，表示是给自己的支付
            // toUpk不为空，表示是给别人支付
            if (TextUtils.isEmpty(orderState.toUpk)) {
                JSONObject json = new JSONObject();
                json.put("upk", UserManager.getUserId());
                json.put("deviceType", "1");
                json.put("deviceId", DeviceUtils.getDeviceId(this));
                json.put("token", UserManager.getUserToken());

                json.put("id", orderState.productId);
                json.put("useEgg", orderState.useEgg ? "1" : "0");
                json.put("price", orderState.price);


                JSONObject rsp = HttpClient.request(ApiUrls.getBuyBaoshiUrl(), "POST", json);
                if (!"200".equals(JsonParseUtils.optString(rsp, "code", "-1"))) {
                    Message message = Message.obtain();
                    message.what = 118;
                    message.obj = getString(R.string.msg_invalid_request);
                    handler.sendMessage(message);
                    return;
                }
                JSONObject payload = new JSONObject(JsonParseUtils.optString(rsp, "ret", "{}"));
                String state = JsonParseUtils.optString(payload, "state", "0");
                if ("-1".equals(state)) {
                    Message message = Message.obtain();
                    message.what = 119;
                    message.obj = getString(R.string.login_code_error);
                    handler.sendMessage(message);
                } else if ("1".equals(state)) {
                    // 成功，更新货柴余额
                    UserBean user = UserManager.getCurrentUser();
                    // The reply's egg value replaces the local balance and defaults to "0" when
                    // absent.
                    user.egg = JsonParseUtils.optString(payload, "egg", "0");
                    UserManager.saveUser(user);

                    Message message = Message.obtain();
                    message.what = 93;
                    handler.sendMessage(message);
                } else if ("2".equals(state)) {
                    // 需要支付

                    ContentFields bill = new ContentFields();
                    // The bill carries aid, needPay and desc in its title, subtitle and content
                    // for ActPay. arg1 0 marks it as one's own purchase.
                    bill.title = JsonParseUtils.optString(payload, "aid", "");
                    bill.subtitle = JsonParseUtils.optString(payload, "needPay", "");
                    bill.content = JsonParseUtils.optString(payload, "desc", "");


                    Message message = Message.obtain();
                    message.what = 95;
                    message.arg1 = 0;
                    message.obj = bill;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = JsonParseUtils.optString(payload, "rspMsg", getString(R.string.request_failed_2));
                    handler.sendMessage(message);
                }

            } else {
                JSONObject json = new JSONObject();
                json.put("upk", UserManager.getUserId());
                json.put("deviceType", "1");
                json.put("deviceId", DeviceUtils.getDeviceId(this));
                json.put("token", UserManager.getUserToken());
                json.put("toUpk", orderState.toUpk);
                json.put("id", orderState.productId);
                json.put("useEgg", orderState.useEgg ? "1" : "0");
                json.put("price", orderState.price);

                // 赠送给别人
                JSONObject rsp = HttpClient.request(ApiUrls.getBuyBaoshiOtherUrl(), "POST", json);
                if (!"200".equals(JsonParseUtils.optString(rsp, "code", "-1"))) {
                    Message message = Message.obtain();
                    message.what = 118;
                    message.obj = getString(R.string.msg_invalid_request);
                    handler.sendMessage(message);
                    return;
                }
                JSONObject payload = new JSONObject(JsonParseUtils.optString(rsp, "ret", "{}"));
                String state = JsonParseUtils.optString(payload, "state", "0");
                if ("-1".equals(state)) {
                    Message message = Message.obtain();
                    message.what = 119;
                    message.obj = getString(R.string.login_code_error);
                    handler.sendMessage(message);
                } else if ("1".equals(state)) {

                    // 成功，更新货柴余额
                    UserBean user = UserManager.getCurrentUser();
                    user.egg = JsonParseUtils.optString(payload, "egg", "0");
                    UserManager.saveUser(user);

                    Message message = Message.obtain();
                    message.what = 93;
                    handler.sendMessage(message);
                } else if ("2".equals(state)) {
                    // 需要支付
                    ContentFields bill = new ContentFields();
                    bill.title = JsonParseUtils.optString(payload, "aid", "");
                    bill.subtitle = JsonParseUtils.optString(payload, "needPay", "");
                    bill.content = JsonParseUtils.optString(payload, "desc", "");

                    Message message = Message.obtain();
                    message.what = 95;
                    // arg1 1 marks a gift; startPayActivity passes it on as type "1".
                    message.arg1 = 1;
                    message.obj = bill;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = JsonParseUtils.optString(payload, "rspMsg", getString(R.string.request_failed_2));
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 6;
            // Any exception, including a JSON error in the reply, ends in message 6 with the
            // system_busy text.
            message.obj = getString(R.string.system_busy);
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onPause() {
        // Records the pause time under this screen's label; onResume passes the same label to
        // showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this,"大师包月-ActDashibaoshi");
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this,"大师包月-ActDashibaoshi");
        // Each resume, including the first one after onCreate and the returns from ActLogin or
        // ActPay, sends 97 to refresh the profile.
        handler.sendEmptyMessage(97);
    }

    /**
     * Fields are copied from the price list as text. price must be integer text because
     * refreshPriceView parses it, id goes back to the server as "id", and type "2" is the only
     * type bindProducts shows.
     */
    static class ProductItem {
        String id;
        String oldPriceDesc;
        String price;
        String priceDesc;
        String type;
    }

    /**
     * One pending order. An empty toUpk means the product is for the current user. useEgg starts
     * true, and price starts "0" so the price row can be drawn before any product is chosen.
     */
    static class OrderState {
        private String toUpk;  // 用户id
        private String toName;
        private String productId; // id
        private boolean useEgg = true; // 是否使用货柴
        private String price = "0"; // 价格
    }
}
