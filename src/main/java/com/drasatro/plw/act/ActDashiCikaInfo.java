/*
 * Shows a purchase screen for priced items, lets the user pick one, and buys it for themselves or
 * for another chosen user. onCreate wires the views and posts message 4, so startBuy runs
 * loadComboList on a worker thread. That method refreshes the stored profile and fetches the item
 * list, then posts message 5 so the UI thread binds up to three items, the user's card lines and
 * the price. Every worker thread reports back only through CikaHandler messages, and the handler
 * does all view work. The shared PurchaseDraft is filled by the item and recipient listeners and
 * read by doPurchase, whose result leads to a success dialog, the ActPay screen or an error.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.ContentFields;
import com.drasatro.lottery.bean.CouponInfo;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The draft, the selected view and the busy flags live in the activity and are shared between
 * click listeners on the UI thread and the background runnables.
 */
public class ActDashiCikaInfo extends BaseActivity {

    /**
     * Created in onCreate before any background task starts; every worker method posts its result
     * through this handler instead of touching views.
     */
    CikaHandler handler;
    private final int modeDefault = 1;
    private final String defaultTypeId = "0";
    private final String altTypeId = "1";
    /**
     * Written by itemClickListener, useEggClickListener and onActivityResult; read by
     * refreshPriceView, doPurchase and the success dialogs.
     */
    PurchaseDraft draft;
    private ArrayList<ComboItem> items;


    /**
     * Only three fixed slots exist, so items beyond the third are never shown. For example, a
     * two-item list leaves item_3 invisible and unclickable.
     */
    private void bindComboItems(ArrayList<ComboItem> items){
        this.items = items;
        View item1 = findViewById(R.id.item_1);
        View item2 = findViewById(R.id.item_2);
        View item3 = findViewById(R.id.item_3);
        // All slots are hidden first, so a shorter list bound after a longer one leaves no stale
        // slot visible.
        item1.setVisibility(View.INVISIBLE);
        item2.setVisibility(View.INVISIBLE);
        item3.setVisibility(View.INVISIBLE);
        if(items.size()>0){
            ComboItem o = items.get(0);
            item1.setVisibility(View.VISIBLE);

            TextView tvCiCount = (TextView) item1.findViewById(R.id.ci_count);
            TextView tvPrice = item1.findViewById(R.id.price);
            TextView tvOldDesc = item1.findViewById(R.id.oldPriceDesc);
            TextView tvTips = item1.findViewById(R.id.item_discount_tips);
            tvCiCount.setText(getString(R.string.format_taocan_taocan_price_ci_count,o.f));
            tvPrice.setText(o.d);
            tvOldDesc.setText(getString(R.string.format_old_price_desc,o.c));
            // An empty tip hides the label with INVISIBLE rather than GONE, so the slot keeps its
            // layout height.
            if(!TextUtils.isEmpty(o.i)){
                tvTips.setText(o.i);
                tvTips.setVisibility(View.VISIBLE);
            }else{
                tvTips.setVisibility(View.INVISIBLE);
            }

            // itemClickListener reads the item back from this tag; a slot with no tag is ignored
            // on click.
            item1.setTag(R.id.tag_data_first,o);
            item1.setOnClickListener(itemClickListener);
        }
        if(items.size()>1){
            ComboItem o = items.get(1);
            item2.setVisibility(View.VISIBLE);

            TextView tvCiCount = (TextView) item2.findViewById(R.id.ci_count);
            TextView tvPrice = item2.findViewById(R.id.price);
            TextView tvOldDesc = item2.findViewById(R.id.oldPriceDesc);
            TextView tvTips = item2.findViewById(R.id.item_discount_tips);
            tvCiCount.setText(getString(R.string.format_taocan_taocan_price_ci_count,o.f));
            tvPrice.setText(o.d);
            tvOldDesc.setText(getString(R.string.format_old_price_desc,o.c));
            if(!TextUtils.isEmpty(o.i)){
                tvTips.setText(o.i);
                tvTips.setVisibility(View.VISIBLE);
            }else{
                tvTips.setVisibility(View.INVISIBLE);
            }

            item2.setTag(R.id.tag_data_first,o);
            item2.setOnClickListener(itemClickListener);
        }
        if(items.size()>2){
            ComboItem o = items.get(2);
            item3.setVisibility(View.VISIBLE);

            TextView tvCiCount = (TextView) item3.findViewById(R.id.ci_count);
            TextView tvPrice = item3.findViewById(R.id.price);
            TextView tvOldDesc = item3.findViewById(R.id.oldPriceDesc);
            TextView tvTips = item3.findViewById(R.id.item_discount_tips);
            tvCiCount.setText(getString(R.string.format_taocan_taocan_price_ci_count,o.f));
            tvPrice.setText(o.d);
            tvOldDesc.setText(getString(R.string.format_old_price_desc,o.c));
            if(!TextUtils.isEmpty(o.i)){
                tvTips.setText(o.i);
                tvTips.setVisibility(View.VISIBLE);
            }else{
                tvTips.setVisibility(View.INVISIBLE);
            }

            item3.setTag(R.id.tag_data_first,o);
            item3.setOnClickListener(itemClickListener);
        }
        // performClick runs itemClickListener at once, so the first item is selected and the draft
        // priced by default. On an empty list nothing is selected, draft.itemId stays empty, and
        // the confirm button only shows a toast.
        if(item1.getVisibility()==View.VISIBLE){
            item1.performClick();
        }
    }

    /**
     * Purchases are refused until this box is ticked, checked by the confirm button before any
     * request.
     */
    private boolean isProtocolChecked(){
        CheckBox cbProto = (CheckBox) findViewById(R.id.protocol_tick_part);
        return cbProto.isChecked();
    }

    /**
     * All values are kept as the raw strings from the price response. d becomes the draft price
     * and is parsed as an int by refreshPriceView, so it must be integer text.
     */
    static class ComboItem{
        private String a; // id
        private String b; // type
        private String c; // oldPrice
        private String d; // price
        private String e; // name
        private String f; // ci count
        private String g; // desc
        private String h; // typeTitle
        private String i; // top tips
    }

    /**
     * Runs on a worker thread started by startBuy. For a logged-in user it first refreshes the
     * profile: state -1 posts 119, state 2 clears the user and posts 63, and both stop here. State
     * 1 saves the new profile, and any other state falls through. It then requests the price list,
     * which a logged-out user also reaches.
     */
    private void loadComboList(){
        try {
            if(UserManager.isLoggedIn()){
                JSONObject postJsonInfo = new JSONObject();
                postJsonInfo.put("upk", UserManager.getUserId());
                postJsonInfo.put("deviceType","1");
                postJsonInfo.put("deviceId", DeviceUtils.getDeviceId(this));
                postJsonInfo.put("token", UserManager.getUserToken());
                JSONObject rspJsonInfo = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", postJsonInfo);
                // A response with no code counts as "-1", so it takes the failure branch and shows
                // msg_invalid_request.
                String retCode = JsonParseUtils.optString(rspJsonInfo,"code","-1");
                if("200".equals(retCode)){
                    String jsonstr = JsonParseUtils.optString(rspJsonInfo,"ret","{}");

                    JSONObject jsonObjectRet = new JSONObject(jsonstr);
                    // getString throws when state is missing; the outer catch turns that into
                    // message 118 with request_failed.
                    String _state = jsonObjectRet.getString("state");

                    if("-1".equals(_state)){
                        Message message = Message.obtain();
                        message.what = 119;
                        message.obj = getString(R.string.login_code_error);
                        handler.sendMessage(message);
                        return;
                    }else{
                        if("1".equals(_state)){
                            JSONObject retObject = jsonObjectRet.getJSONObject("result");
                            UserBean fbean = new UserBean(retObject);
                            // These two values are copied from the stored user into the fresh bean
                            // so that saveUser keeps them.
                            fbean.loginType = UserManager.getCurrentUser().loginType;
                            fbean.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;

                            // Message counts are stored only when the profile carries a non-null
                            // msgTips object.
                            if(!retObject.isNull("msgTips")){
                                JSONObject msgTips = retObject.getJSONObject("msgTips");
                                MessageCount count = new MessageCount(msgTips);
                                UserManager.setUserMsgTips(count.toJson());
                            }

                            UserManager.saveUser(fbean);
                        }else if("2".equals(_state)) {
                            UserManager.clearUser();
                            handler.sendEmptyMessage(63);
                            return;
                        }
                    }
                }else{
                    Message message = Message.obtain();
                    message.what = 118;
                    message.obj = getString(R.string.msg_invalid_request);
                    handler.sendMessage(message);
                    return;
                }
            }

            // The price request sends whatever id and token UserManager returns, including when
            // nobody is logged in.
            JSONObject postJsonInfo = new JSONObject();
            postJsonInfo.put("upk", UserManager.getUserId());

            postJsonInfo.put("deviceType","1");
            postJsonInfo.put("deviceId", DeviceUtils.getDeviceId(this));

            postJsonInfo.put("token", UserManager.getUserToken());

            JSONObject rspJsonInfo = HttpClient.request(ApiUrls.getCikaPriceInfoUrl(),"POST",postJsonInfo);
            if("200".equals(JsonParseUtils.optString(rspJsonInfo,"code","-1"))){
                String jsonstr = JsonParseUtils.optString(rspJsonInfo,"ret","{}");

                JSONObject jsonObjectRet = new JSONObject(jsonstr);

                // A missing state defaults to "0", which falls into the else branch and toasts
                // rspMsg or request_failed_2.
                String strState = JsonParseUtils.optString(jsonObjectRet,"state","0");
                if("-1".equals(strState)){
                    Message message = Message.obtain();
                    message.what = 119;
                    message.obj = JsonParseUtils.optString(jsonObjectRet,"rspMsg",getString(R.string.login_code_error));
                    handler.sendMessage(message);
                    return;
                }
                if("1".equals(strState)){
                    JSONObject retObject = jsonObjectRet.getJSONObject("result");

                    ArrayList<ComboItem> items = new ArrayList<>();

                    JSONArray array = retObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ComboItem item = new ComboItem();
                        item.a = JsonParseUtils.optString(object, "id", "");
                        item.b = JsonParseUtils.optString(object, "type", "");
                        item.d = JsonParseUtils.optString(object, "price", "");
                        item.c = JsonParseUtils.optString(object, "oldPrice", "");
                        item.e = JsonParseUtils.optString(object, "name", "");
                        // A missing ciCount shows as 0 in the slot label; every other missing
                        // field becomes an empty string.
                        item.f = JsonParseUtils.optString(object, "ciCount", "0");
                        item.g = JsonParseUtils.optString(object, "desc", "");
                        item.h = JsonParseUtils.optString(object, "typeTitle", "");
                        item.i = JsonParseUtils.optString(object, "topTips", "");
                        items.add(item);
                    }
                    // The list goes to the UI thread in message 5, because bindComboItems touches
                    // views and must not run here.
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = items;
                    handler.sendMessage(message);

                }else{
                    Message message = Message.obtain();
                    message.what = 118;
                    message.obj = JsonParseUtils.optString(jsonObjectRet,"rspMsg",getString(R.string.request_failed_2));
                    handler.sendMessage(message);
                }
            }else{
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
            }
        } catch (Exception e) {

            Message message = Message.obtain();
            message.what = 118;
            message.obj = getString(R.string.request_failed);
            handler.sendMessage(message);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; messages arriving after it has been collected are dropped. The no-argument Handler
     * constructor binds to the looper of the creating thread, here the main thread in onCreate.
     */
    static class CikaHandler extends Handler {
        WeakReference<ActDashiCikaInfo> activityRef;

        CikaHandler(ActDashiCikaInfo act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActDashiCikaInfo act = activityRef.get();
            if (act == null) {
                return;
            }
            // Codes: 4 starts loading, 5 binds loaded items, 6 reports a failure with optional
            // server text, 118 toasts the text in obj, 93 reports a finished purchase, 95 opens
            // payment (arg1 0 for self, 1 for another user), 63 reports a cleared session, 119
            // logs out, and 97 refreshes the profile.
            switch (msg.what) {
                case 4:
                    act.startBuy();
                    break;
                case 5:
                    LoadingDialogUtils.dismissProgressDialog();
                    act.bindComboItems((ArrayList<ComboItem>) msg.obj);
                    act.bindUserInfo();
                    act.refreshPriceView();
                    break;
                case 6:// request failed

                    LoadingDialogUtils.dismissProgressDialog();
                    // doPurchase sends rspMsg here, which may be an empty string, while
                    // syncUserInfo's exception path sends no obj. Both of those cases fall back to
                    // the generic toast.
                    if (msg.obj != null && !TextUtils.isEmpty((String)msg.obj)) {
                        DialogUtils.showMessageDialog(act, R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                    } else {
                        ToastUtils.showToast(act, R.string.request_failed_2);
                    }
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    String hint = (String) msg.obj;
                    ToastUtils.showToast(act, hint);
                    break;
                case 93:
                    LoadingDialogUtils.dismissProgressDialog();
                    // Message 97 refreshes the stored profile in the background. Dismissing the
                    // dialog runs dismissListener, which sets RESULT_OK and finishes the screen.
                    // The dialog text names draft.itemName, which holds the item's typeTitle.
                    act.handler.sendEmptyMessage(97);
                    DialogUtils.showDialogWithDismiss(act,R.string.dialog_tips,act.getString(R.string.format_str_buy_dashicika_success,act.draft.itemName),R.string.sure,act.dismissListener);
                    break;
                case 95:
                    // Payment opens only when doPurchase attached the ContentFields; arg1 is
                    // passed on as the pay type.
                    if(msg.obj != null){
                        act.openPayActivity(msg.arg1,(ContentFields)msg.obj);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 63:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(act,R.string.str_need_relogin);
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(act, msg);
                    ToastUtils.showToast(act,R.string.str_need_relogin);
                    break;
                case 97:
                    act.startSync();
                    break;
            }
        }
    }

    /**
     * Worked example: price "30", egg "12" and useEgg true give costEgg -12, a button price of 18,
     * "-12" used and "0" left. With egg "50" the result is costEgg -30, price 0 and 20 left. With
     * no stored user the egg views are left as they were and the button shows the full price.
     * draft.price starts as "0", so the first call before any item loads shows 0.
     */
    private void refreshPriceView(){
        UserBean bean = UserManager.getCurrentUser();
        Integer price = Integer.parseInt(draft.price);
        int _price = price;
        if(bean!=null){
            int _egg = 0;
            // An empty egg string counts as zero; any other value must be integer text.
            if(!TextUtils.isEmpty(bean.egg)){
                _egg = Integer.parseInt(bean.egg);
            }
            TextView tvUseCike = (TextView) findViewById(R.id.use_huochai_count);
            TextView tvCanUseCike = (TextView) findViewById(R.id.after_use_huochai_count);
            ImageView ivSelect = (ImageView) findViewById(R.id.use_huochai_select);
            if(draft.useEgg){
                // The deduction never exceeds the price, so the price cannot go below zero, and it
                // is shown as a negative number.
                int costEgg = - Math.min(_egg, price);
                _price += costEgg;
                tvUseCike.setText(String.valueOf(costEgg));
                tvCanUseCike.setText(String.valueOf(_egg + costEgg));

                ivSelect.setSelected(true);
            }else {
                tvUseCike.setText("0");
                tvCanUseCike.setText(String.valueOf(_egg));

                ivSelect.setSelected(false);
            }
        }
        Button button = (Button) findViewById(R.id.btn_sure);
        button.setText(getString(R.string.str_quedingzhifu_format,(""+_price)));
    }

    /**
     * Taps within 300 ms of the last accepted tap are ignored, using the time stored in the view's
     * tag. Each accepted tap flips draft.useEgg and reprices.
     */
    private View.OnClickListener useEggClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
            if(lastClickTime != null && (System.currentTimeMillis()-lastClickTime)<=300){

            }else{
                v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());

                if(draft.useEgg){
                    draft.useEgg = false;
                }else {
                    draft.useEgg = true;
                }
                refreshPriceView();
            }
        }
    };

    /**
     * useEgg starts true, so a self-purchase deducts egg by default. An empty or null toUpk means
     * buying for the current user. itemName and toUserName are used only for the success dialog
     * texts.
     */
    static class PurchaseDraft {
        private String price = "0";
        private String itemId;
        private String itemType;
        private boolean useEgg = true;
        private String toUpk;

        private String itemName;
        private String toUserName;
    }

    private void bindUserInfo(){
        CircleHeadImageWithVipTag head = (CircleHeadImageWithVipTag) findViewById(R.id.user_head);
        TextView tvName = (TextView) findViewById(R.id.nickname);

        TextView tvCike1 = (TextView) findViewById(R.id.cikataocan_1);
        TextView tvCike2 = (TextView) findViewById(R.id.cikataocan_2);
        TextView tvCike3 = (TextView) findViewById(R.id.cikataocan_3);
        TextView tvCike4 = (TextView) findViewById(R.id.cikataocan_4);

        ImageLoader loader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
        final UserBean user = UserManager.getCurrentUser();
        // Both a stored user and a logged-in state are required; otherwise the else branch shows
        // the default head and name.
        if(user!=null && UserManager.isLoggedIn()){
            OSSImageAttrBean ossImageAttrBean = user.ossThumb;
            // The head image is loaded from the user's ossThumb url with its etag, falling back to
            // default_head.
            loader.display(ossImageAttrBean.url,head,loader.new DisplayOptions(R.drawable.default_head,-1,-1,ossImageAttrBean.etag));
            tvName.setText(user.name);

            if("1".equals(user.isVIP)){
                head.setTag("vip");
            }else{
                head.setTag(null);
            }

            // All lines are hidden first, because this runs in onCreate and again after the items
            // load, and a card that has since expired must disappear.
            tvCike4.setVisibility(View.GONE);
            tvCike3.setVisibility(View.GONE);
            tvCike2.setVisibility(View.GONE);
            tvCike1.setVisibility(View.GONE);

            boolean has = false;

            if(user.dashiCards!=null){
                if(user.dashiCards.size()>3){
                    CouponInfo couponInfo = user.dashiCards.get(3);
                    // expireTimes must be decimal millisecond text; a card at or past its expiry
                    // time is skipped and leaves its line hidden.
                    if (System.currentTimeMillis() < Long.parseLong(couponInfo.expireTimes)) {
                        tvCike4.setText(getString(R.string.format_taocan_user_taocan_state,couponInfo.title, DateUtils.formatMillis(Long.parseLong(couponInfo.expireTimes),"yyyy/MM/dd") , couponInfo.balanceCount, couponInfo.standardCount));
                        tvCike4.setSelected(true);
                        tvCike4.setVisibility(View.VISIBLE);
                        has = true;
                    }
                }
                if(user.dashiCards.size()>2){
                    CouponInfo couponInfo = user.dashiCards.get(2);
                    if (System.currentTimeMillis() < Long.parseLong(couponInfo.expireTimes)) {
                        tvCike3.setText(getString(R.string.format_taocan_user_taocan_state, couponInfo.title, DateUtils.formatMillis(Long.parseLong(couponInfo.expireTimes),"yyyy/MM/dd"), couponInfo.balanceCount, couponInfo.standardCount));
                        tvCike3.setSelected(true);
                        tvCike3.setVisibility(View.VISIBLE);
                        has = true;
                    }
                }
                if(user.dashiCards.size()>1){
                    CouponInfo couponInfo = user.dashiCards.get(1);
                    if (System.currentTimeMillis() < Long.parseLong(couponInfo.expireTimes)) {
                        tvCike2.setText(getString(R.string.format_taocan_user_taocan_state, couponInfo.title, DateUtils.formatMillis(Long.parseLong(couponInfo.expireTimes),"yyyy/MM/dd"), couponInfo.balanceCount, couponInfo.standardCount));
                        tvCike2.setSelected(true);
                        tvCike2.setVisibility(View.VISIBLE);
                        has = true;
                    }
                }
                if(user.dashiCards.size()>0){
                    CouponInfo couponInfo = user.dashiCards.get(0);
                    if (System.currentTimeMillis() < Long.parseLong(couponInfo.expireTimes)) {
                        tvCike1.setText(getString(R.string.format_taocan_user_taocan_state,couponInfo.title, DateUtils.formatMillis(Long.parseLong(couponInfo.expireTimes),"yyyy/MM/dd"), couponInfo.balanceCount, couponInfo.standardCount));
                        tvCike1.setSelected(true);
                        tvCike1.setVisibility(View.VISIBLE);
                        // The higher lines were already set by the checks above, so returning here
                        // skips only the "not opened" fallback.
                        return;
                    }
                }


                if (has) {
                    return;
                }
            }

            // This line is reached with no active card, either because dashiCards is null or
            // because all of its cards have expired.
            tvCike1.setText(getString(R.string.str_weikaitong));
            tvCike1.setVisibility(View.VISIBLE);
            tvCike1.setSelected(false);
        }else{
            head.setImageResource(R.drawable.default_head);
            head.setTag(null);
            tvName.setText(R.string.not_login_nickname);
            tvCike1.setText(getString(R.string.str_weikaitong));
            tvCike1.setSelected(false);
            tvCike1.setVisibility(View.VISIBLE);

            tvCike2.setVisibility(View.GONE);
            tvCike3.setVisibility(View.GONE);
            tvCike4.setVisibility(View.GONE);
        }
    }

    private void openCostDetail(){
        Intent intent = new Intent();
        intent.setClass(this, ActDashiCikaCostDetail.class);
        startActivity(intent);
    }

    /**
     * type 0 means a purchase for self and 1 a purchase for another user, sent as a string.
     * onActivityResult reads a "type" extra from the result under request code 1 to choose the
     * success text.
     */
    private void openPayActivity(int type,ContentFields requestInfo){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("billrequestbean", requestInfo);
        bundle.putString("type",""+type);

        intent.putExtras(bundle);
        intent.setClass(this, ActPay.class);

        startActivityForResult(intent, 1);
    }

    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeNone = 0;

    /**
     * Marks only the clicked slot as selected and copies its id, type, price and typeTitle into
     * the draft. useEgg and the recipient are left as they are, so the new price is computed under
     * the current options.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ComboItem item = (ComboItem) v.getTag(R.id.tag_data_first);
            if(item==null){
                return;
            }
            if(selectedView!=null){
                selectedView.setSelected(false);
            }
            selectedView = v;
            v.setSelected(true);

            draft.itemId = item.a;
            draft.itemType = item.b;
            draft.price = item.d;
            // The draft name comes from h (typeTitle), not from e; it appears in both success
            // dialogs.
            draft.itemName = item.h;
            TextView tvTaocan = (TextView) findViewById(R.id.taocan_desc);
            tvTaocan.setText(item.g);
            refreshPriceView();
        }
    };

    /**
     * Shared by every success dialog: closing it returns RESULT_OK to the caller and finishes the
     * screen.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * buying is set on the UI thread and cleared on the worker after loadComboList returns, so a
     * second message 4 during a load is ignored. The progress dialog shown here is dismissed by
     * whichever handler message the load posts.
     */
    private void startBuy(){
        if(!buying){
            buying = true;
            LoadingDialogUtils.showProgressDialogById(this,R.string.progress_title,R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadComboList();
                    buying = false;
                }
            });
        }
    }

    /**
     * Request code 2 makes onActivityResult treat the result as the chosen recipient.
     */
    private void openUserSearch(){
        Intent intent = new Intent();
        intent.setClass(this, ActUserSearchForVip.class);
        startActivityForResult(intent,2);
    }

    /**
     * Guarded like startBuy: purchasing stays true until doPurchase returns, so repeated confirms
     * during a request do not send a second purchase.
     */
    private void startPurchaseTask(){
        if(!purchasing){
            purchasing = true;
            LoadingDialogUtils.showProgressDialogById(this,R.string.progress_title,R.string.progress_message_dealing);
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
     * Runs on a worker thread. An empty toUpk posts to the self-purchase URL with useEgg, and
     * otherwise to the other-user URL with toUpk and without useEgg. In both cases state -1 posts
     * 119, 1 posts 93, 2 posts 95 with payment details, and any other state posts 6 with rspMsg.
     */
    private void doPurchase(){
        try {

            if(TextUtils.isEmpty(draft.toUpk)){

                JSONObject postJsonInfo = new JSONObject();
                postJsonInfo.put("upk", UserManager.getUserId());

                postJsonInfo.put("deviceType","1");
                postJsonInfo.put("deviceId", DeviceUtils.getDeviceId(this));

                postJsonInfo.put("token", UserManager.getUserToken());

                postJsonInfo.put("id", draft.itemId);
                postJsonInfo.put("useEgg",draft.useEgg?"1":"0");
                postJsonInfo.put("price",draft.price);

                JSONObject rspJsonInfo = HttpClient.request(ApiUrls.getBuyDashiCikaUrl(),"POST",postJsonInfo);
                if("200".equals(JsonParseUtils.optString(rspJsonInfo,"code","-1"))){
                    String jsonstr = JsonParseUtils.optString(rspJsonInfo,"ret","{}");

                    JSONObject jsonObjectRet = new JSONObject(jsonstr);

                    String strState = JsonParseUtils.optString(jsonObjectRet,"state","0");
                    if("-1".equals(strState)){
                        Message message = Message.obtain();
                        message.what = 119;
                        message.obj = getString(R.string.login_code_error);
                        handler.sendMessage(message);
                        return;
                    }else if("1".equals(strState)) {
                        JSONObject retObject = jsonObjectRet.getJSONObject("result");

                        UserBean user = UserManager.getCurrentUser();
                        // The egg balance is taken from the response, and the old value is kept
                        // when the response has no egg key, before the user is saved.
                        user.egg = JsonParseUtils.optString(retObject, "egg", user.egg);
                        UserManager.saveUser(user);

                        // 购买成功
                        Message message = Message.obtain();
                        message.what = 93;
                        handler.sendMessage(message);
                    }else if("2".equals(strState)){
                        // 需充值
                        JSONObject result = jsonObjectRet.getJSONObject("result");
                        // Payment details are mapped into ContentFields: aid goes into title,
                        // needPay into subtitle and desc into content, each defaulting to an empty
                        // string.
                        ContentFields fields = new ContentFields();
                        fields.title = JsonParseUtils.optString(result,"aid","");
                        fields.subtitle = JsonParseUtils.optString(result,"needPay","");
                        fields.content = JsonParseUtils.optString(result,"desc","");

                        Message message = Message.obtain();
                        message.what = 95;
                        // arg1 0 marks a self-purchase, so ActPay receives type "0".
                        message.arg1 = 0;
                        message.obj = fields;
                        handler.sendMessage(message);
                    }else {
                        Message message = Message.obtain();
                        message.what = 6;
                        message.obj =JsonParseUtils.optString(jsonObjectRet,"rspMsg","");
                        handler.sendMessage(message);
                    }
                }else{
                    Message message = Message.obtain();
                    message.what = 118;
                    message.obj = getString(R.string.msg_invalid_request);
                    handler.sendMessage(message);
                }
            }else {
                JSONObject postJsonInfo = new JSONObject();
                postJsonInfo.put("upk", UserManager.getUserId());

                postJsonInfo.put("deviceType","1");
                postJsonInfo.put("deviceId", DeviceUtils.getDeviceId(this));

                postJsonInfo.put("token", UserManager.getUserToken());

                postJsonInfo.put("toUpk", draft.toUpk);
                postJsonInfo.put("id",draft.itemId);
                postJsonInfo.put("price",draft.price);

                JSONObject rspJsonInfo = HttpClient.request(ApiUrls.getBuyDashiCikaOtherUrl(),"POST",postJsonInfo);
                if("200".equals(JsonParseUtils.optString(rspJsonInfo,"code","-1"))){
                    String jsonstr = JsonParseUtils.optString(rspJsonInfo,"ret","{}");

                    JSONObject jsonObjectRet = new JSONObject(jsonstr);

                    String strState = JsonParseUtils.optString(jsonObjectRet,"state","0");
                    if("-1".equals(strState)){
                        Message message = Message.obtain();
                        message.what = 119;
                        message.obj = getString(R.string.login_code_error);
                        handler.sendMessage(message);
                        return;
                    }else if("1".equals(strState)) {
                        // 购买成功
                        Message message = Message.obtain();
                        message.what = 93;
                        handler.sendMessage(message);
                    }else if("2".equals(strState)) {
                        JSONObject result = jsonObjectRet.getJSONObject("result");
                        ContentFields fields = new ContentFields();
                        fields.title = JsonParseUtils.optString(result,"aid","");
                        fields.subtitle = JsonParseUtils.optString(result,"needPay","");
                        fields.content = JsonParseUtils.optString(result,"desc","");
                        Message message = Message.obtain();
                        message.what = 95;
                        // arg1 1 marks a purchase for another user, so ActPay receives type "1".
                        message.arg1 = 1;
                        message.obj = fields;
                        handler.sendMessage(message);
                    }else{
                        Message message = Message.obtain();
                        message.what = 6;
                        message.obj =JsonParseUtils.optString(jsonObjectRet,"rspMsg","");
                        handler.sendMessage(message);
                    }
                }else{
                    Message message = Message.obtain();
                    message.what = 118;
                    message.obj = getString(R.string.msg_invalid_request);
                    handler.sendMessage(message);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 118;
            handler.sendMessage(message);
        }
    }

    /**
     * purchasing and buying are the re-entry guards set by startPurchaseTask and startBuy;
     * selectedView is the slot that itemClickListener last marked as selected.
     */
    boolean purchasing = false;
    boolean buying = false;
    View selectedView = null;


    /**
     * Performs the same profile request as the start of loadComboList, but has no second step.
     * Unknown states toast rspMsg or request_failed_2, and exceptions post 6 with no text, which
     * shows the request_failed_2 toast. It runs after a purchase through message 97.
     */
    protected void syncUserInfo() {
        try {
            JSONObject postJsonInfo = new JSONObject();
            postJsonInfo.put("upk", UserManager.getUserId());
            postJsonInfo.put("deviceType","1");
            postJsonInfo.put("deviceId", DeviceUtils.getDeviceId(this));
            postJsonInfo.put("token", UserManager.getUserToken());
            JSONObject rspJsonInfo = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", postJsonInfo);
            String retCode = JsonParseUtils.optString(rspJsonInfo,"code","-1");
            if("200".equals(retCode)){
                String jsonstr = JsonParseUtils.optString(rspJsonInfo,"ret","{}");

                JSONObject jsonObjectRet = new JSONObject(jsonstr);
                String _state = jsonObjectRet.getString("state");

                if("-1".equals(_state)){
                    Message message = Message.obtain();
                    message.what = 119;
                    message.obj = getString(R.string.login_code_error);
                    handler.sendMessage(message);
                }else{
                    if("1".equals(_state)){
                        JSONObject retObject = jsonObjectRet.getJSONObject("result");
                        UserBean fbean = new UserBean(retObject);
                        fbean.loginType = UserManager.getCurrentUser().loginType;
                        fbean.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;

                        if(!retObject.isNull("msgTips")){
                            JSONObject msgTips = retObject.getJSONObject("msgTips");
                            MessageCount count = new MessageCount(msgTips);
                            UserManager.setUserMsgTips(count.toJson());
                        }

                        UserManager.saveUser(fbean);
                    }else if("2".equals(_state)) {
                        UserManager.clearUser();
                        handler.sendEmptyMessage(63);
                    }else {
                        Message message = Message.obtain();
                        message.what = 118;
                        message.obj = JsonParseUtils.optString(jsonObjectRet,"rspMsg",getString(R.string.request_failed_2));
                        handler.sendMessage(message);
                    }
                }
            }else{
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    private boolean syncing = false;

    /**
     * The syncing flag keeps overlapping refreshes from running; it is cleared on the worker
     * thread after syncUserInfo returns.
     */
    protected void startSync(){
        if(!syncing){
            syncing = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    syncUserInfo();
                    syncing = false;
                }
            });
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 1 comes back from ActPay, and its "type" extra
     * chooses the self or other-user success text, both of which finish the screen when dismissed.
     * Request 2 carries the chosen recipient as a "userinfo" JSON string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == ActPay.RESULT_OK){
            if(requestCode == 1){
                if(data != null && data.getExtras() != null){
                    String payType = data.getExtras().getString("type");
                    if("0".equals(payType)){
                        // 成功购买到自己
                        DialogUtils.showDialogWithDismiss(this,R.string.dialog_tips,getString(R.string.format_str_buy_dashicika_success,draft.itemName),R.string.sure,dismissListener);
                    }else if("1".equals(payType)){
                        // 成功购买给别人
                        DialogUtils.showDialogWithDismiss(this,R.string.dialog_tips,getString(R.string.format_str_buy_dashicika_for_others_success,draft.toUserName,draft.itemName),R.string.sure,dismissListener);
                    }
                }
            }else if(requestCode == 2){
                try {
                    Bundle bundle = data.getExtras();
                    String userStr = bundle.getString("userinfo");
                    // Null extras or bad JSON throw before any view or draft change, so a failed
                    // pick leaves the screen as it was.
                    JSONObject jsonObjectRet = new JSONObject(userStr);
                    UserBean user = new UserBean(jsonObjectRet);

                    findViewById(R.id.selected_user_part).setVisibility(View.VISIBLE);

                    TextView tvUser = (TextView) findViewById(R.id.selected_user);
                    tvUser.setText(getString(R.string.str_vip_send_to_format,user.name));

                    draft.toUpk = user.upk;
                    draft.toUserName = user.name;

                    findViewById(R.id.select_user).setVisibility(View.GONE);
                    // The egg section is hidden and useEgg is forced false, so the button shows
                    // the full price, matching the other-user request, which sends no useEgg.
                    findViewById(R.id.use_huochai_part).setVisibility(View.GONE);

                    draft.useEgg = false;

                    refreshPriceView();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * handler and draft are created before the first refreshPriceView, which reads the draft.
     * Message 4 is queued, so loading starts only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actdashicikainfo);

		NoOpHooks.onActivityCreate(this);

        TextView tvTitle = (TextView) findViewById(R.id.menu_title);
        tvTitle.setText(R.string.str_dashicika);

        View btnBack = findViewById(R.id.btnMenuLeft);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View btnShuoming = findViewById(R.id.btn_shuoming);
        btnShuoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                // Taps within 800 ms of the last accepted tap are ignored; the same tag key
                // debounces the other buttons on this screen.
                if(lastClickTime != null && (System.currentTimeMillis()-lastClickTime)<=800){

                }else{
                    v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActDashiCikaInfo.this,ActWebView.class);
                    // The current user id is appended as a upk query parameter to the page URL.
                    intent.putExtra("url", getString(R.string.url_v3_cika_shuoming)+"?upk="+UserManager.getUserId());
                    intent.putExtra("title",getString(R.string.str_dashicika));
                    startActivity(intent);
                }
            }
        });

        handler = new CikaHandler(this);
        draft = new PurchaseDraft();

        View useHuochaiPart = findViewById(R.id.use_huochai_part);
        useHuochaiPart.setOnClickListener(useEggClickListener);

        View btnQueding = findViewById(R.id.btn_sure);
        btnQueding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && (System.currentTimeMillis()-lastClickTime)<=800){

                }else{
                    v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());
                    // Checks run in order: an item must be selected, the agreement must be ticked,
                    // and the user must be logged in.
                    if(TextUtils.isEmpty(draft.itemId)){
                        ToastUtils.showToast(ActDashiCikaInfo.this,getString(R.string.tips_select_cika_type));
                        return;
                    }

                    if(!isProtocolChecked()){
                        ToastUtils.showToast(ActDashiCikaInfo.this,R.string.bevip_tick_agreement_first);
                        return;
                    }

                    if(UserManager.isLoggedIn()){
                        // Only a self-purchase is checked for a repeat. The first active card
                        // whose type equals the selected item's type shows a warning with a
                        // continue button that starts the purchase, and returns. If building that
                        // message throws, the loop goes on and the purchase may start without a
                        // warning.
                        if(TextUtils.isEmpty(draft.toUpk)){
                            for (CouponInfo info : UserManager.getCurrentUser().dashiCards) {
                                if (info.type.equals(draft.itemType)) {
                                    if (System.currentTimeMillis() < Long.parseLong(info.expireTimes)) {
                                        try {
                                            // The last paragraph shows the card's expiry date plus
                                            // 30 days, computed with DateUtils.addDays.
                                            String message = "<font color='#fd3d44'>"
                                                    + getString(R.string.format_dashicika_repeat_buy_tips_1, info.title, info.standardCount)
                                                    + "</font><br/><br/>"
                                                    + getString(R.string.format_dashicika_repeat_buy_tips_2, info.standardCount, DateUtils.formatMillis(Long.parseLong(info.expireTimes), "yyyy-MM-dd"))
                                                    + "<br/><br/>"
                                                    + getString(R.string.format_dashicika_repeat_buy_tips_3, info.standardCount, DateUtils.formatMillis(DateUtils.addDays(Long.parseLong(info.expireTimes),30).getTime(), "yyyy-MM-dd"))
                                                    + "<br/><br/>";
                                            DialogUtils.showSpannedConfirmDialog(ActDashiCikaInfo.this ,R.string.dialog_tips, Html.fromHtml(message), R.string.str_jixugoumai, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startPurchaseTask();
                                                }
                                            }, R.string.cancel, null);
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        startPurchaseTask();
                    }else{
                        // A logged-out user only gets a prompt that opens ActLogin; no purchase
                        // starts.
                        DialogUtils.showConfirmDialog(
                                ActDashiCikaInfo.this
                                ,R.string.dialog_tips
                                , R.string.dlg_to_buy_baoshi_to_login
                                , R.string.dlg_btn_to_login_daren
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 登录
                                        Intent intent = new Intent();
                                        intent.setClass(ActDashiCikaInfo.this , ActLogin.class);
                                        startActivity(intent);
                                    }
                                }
                                , R.string.cancel
                                , null);
                    }
                }
            }
        });

        TextView tvProtocol = (TextView) findViewById(R.id.protocol_tick_text_part);
        String baoyueP = getString(R.string.str_actdashibaoyue_agreement);
        SpannableString spannableString = new SpannableString(baoyueP);
        // The link text must occur inside the agreement string, and only its first occurrence is
        // coloured.
        int indexLinked = baoyueP.indexOf(getString(R.string.str_protocol_huiyuan));
        int indexLinkedEnd = indexLinked + getString(R.string.str_protocol_huiyuan).length();
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), indexLinked, indexLinkedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProtocol.setText(spannableString);

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && (System.currentTimeMillis()-lastClickTime)<=800){

                }else{
                    v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());

                    Intent intent = new Intent();
                    intent.setClass(ActDashiCikaInfo.this,ActWebView.class);
                    intent.putExtra("url", getString(R.string.url_huiyuanxieyi)+"?upk="+UserManager.getUserId());
                    intent.putExtra("title",getString(R.string.str_huiyuanxieyi));
                    startActivity(intent);
                }
            }
        });

        // Tapping the pick link, or the selected-user label to replace the recipient, opens the search.
        View selectUser = findViewById(R.id.selected_user);
        View.OnClickListener searchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && (System.currentTimeMillis()-lastClickTime)<=800){

                }else{
                    v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());
                    openUserSearch();
                }
            }
        };
        selectUser.setOnClickListener(searchListener);
        findViewById(R.id.select_user).setOnClickListener(searchListener);
        // Clearing the recipient brings back the pick link and the egg section. useEgg stays false
        // from the pick until the user taps the egg section again.
        View btnDel = findViewById(R.id.delete_selected_user);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.select_user).setVisibility(View.VISIBLE);
                findViewById(R.id.use_huochai_part).setVisibility(View.VISIBLE);

                // An empty toUpk makes doPurchase use the self-purchase request and re-enables the
                // repeat-buy warning.
                draft.toUpk = "";
                findViewById(R.id.selected_user_part).setVisibility(View.GONE);
                refreshPriceView();
            }
        });
        View btnDetail = findViewById(R.id.tv_detail);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && (System.currentTimeMillis()-lastClickTime)<=800){

                }else{
                    v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());
                    openCostDetail();
                }
            }
        });
        // Shows the stored user and a price of 0 until message 5 binds the real items.
        bindUserInfo();
        refreshPriceView();
        handler.sendEmptyMessage(4);// 加载套餐任务
    }


    @Override
    protected void onPause() {
        // Uses the same label string as onResume, so the pause and resume calls pair up for this
        // screen.
        ActivityHelper.saveLastPauseTime(this,"大师次卡套餐-ActDashiCikaInfo");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this,"大师次卡套餐-ActDashiCikaInfo");
    }
}
