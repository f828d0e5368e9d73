/*
 * Shows the draw history for one combination statistic item, passed in by the launching Intent as
 * an item code, four position values, a row count and a flag for the add button. onCreate reads
 * these extras and builds the list with a 55dp footer and a watermark. It then posts messages 4
 * and 120 to the main-thread handler, which start the history and ad requests on ThreadPoolUtils
 * workers. Each worker reports back only through handler messages with numeric what codes, and the
 * handler then fills the adapter, shows dialogs or toasts, and dismisses the progress dialog. A
 * long press copies a row's position lines to the clipboard. The menu button sends the current
 * combination to the server through a third worker request.
 */
package com.drasatro.plw.act;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ad.AdViewHelper;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.AdInfo;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.PlanGroup;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.watermark.MrbListViewWatermark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field that the requests and the adapter read is set in onCreate before the first handler
 * message is posted, so the handler cases can dereference them without null checks.
 */
public class ActChangtiaoZuheTJItemHistory extends BaseActivity {
    private String title;
    private String itemCode;
    /**
     * These come from the "qian", "bai", "shi" and "ge" extras. requestHistory sends them only for
     * some item codes, and the add button joins the non-empty ones into the subtitle.
     */
    private String qianValue;//千位值
    private String baiValue;//百位值
    private String shiValue;//十位值
    private String geValue;//个位值
    /**
     * Assigned in onCreate before messages 4 and 120 are posted; handler cases 5 and 121
     * dereference it.
     */
    HistoryAdapter historyAdapter;
    /**
     * Stays null until showAd parses an ad. While it is non-null, getCount reports one extra row
     * at position items.size() for the ad.
     */
    AdInfo ad=null;
    View adView=null;
    /**
     * Set in onCreate from the same color resource as redColor; getItemView paints the matched
     * digit in each position's value list with it.
     */
    private int highlightColor = 0;
    /**
     * Created on the main thread during field initialisation, so handleMessage runs on the UI
     * thread. Workers use it to hand results back: 4 starts history loading, 5 delivers rows,
     * 6/118 show errors, 85/110/111 finish an add request, 119 logs out, 120/121 start and finish
     * the ad load.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                // Shows the progress dialog before the worker starts. The 5, 6, 118 and 119 paths
                // are the ones that dismiss it again.
                case 4:
                    LoadingDialogUtils.showProgressDialogById(
                            ActChangtiaoZuheTJItemHistory.this, R.string.progress_title,
                            R.string.progress_message_dealing);
                    loadHistory();
                    break;

                case 5: {
                    Object data = msg.obj;
                    if (data != null) {
                        ArrayList<HistoryItem> his = (ArrayList<HistoryItem>) data;
                        int size = his.size();
                        // Keeps at most the last count+1 rows. For example, with count=100 and
                        // size=150, subList(49, 150) keeps 101 rows; with size=80, all 80 are
                        // kept.
                        if (count + 1 >= size) {
                            historyAdapter.setItems(his);
                        } else {
                            // The subList is only a view of his, but setItems copies its elements
                            // into the adapter's own list, so the view is not held afterwards.
                            List<HistoryItem> items = his.subList(size - count - 1, size);

                            historyAdapter.setItems(items);
                        }
                        if (listView != null) {
                            // getCount includes the ad row when present, so this scrolls to the
                            // very end of the adapter's rows.
                            listView.smoothScrollToPosition(historyAdapter.getCount());
                        }

                    }
                    // Runs even when obj is null, which requestHistory sends for a state it does
                    // not handle, so the dialog always closes on message 5.
                    LoadingDialogUtils.dismissProgressDialog();
                }
                break;


                // obj is null when a request threw, and a generic failure toast is shown instead
                // of a server message.
                case 6:
                    if (msg.obj != null) {
                        ToastUtils.showToast(ActChangtiaoZuheTJItemHistory.this, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(ActChangtiaoZuheTJItemHistory.this, R.string.request_failed);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;

                // Sent by requestAddCombination on state "1".
                case 85:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showMessageDialog(ActChangtiaoZuheTJItemHistory.this,
                            R.string.dialog_tips, R.string.dlg_wodezuhe_added,
                            R.string.close, null);

                    break;
                // Sent only when the add request returned state "2" while the user was logged in.
                case 110:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showConfirmDialog(
                            ActChangtiaoZuheTJItemHistory.this,
                            R.string.dialog_tips,
                            R.string.str_changtiao_be_vip_tips2,
                            R.string.dlg_btn_to_be_vip,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Login is checked again at click time. If the user is not
                                    // logged in by then, the login screen opens instead of the VIP
                                    // screen.
                                    if(!UserManager.isLoggedIn()){
                                            Intent intent = new Intent();
                                            intent.setClass(ActChangtiaoZuheTJItemHistory.this,
                                                    ActLogin.class);
                                            startActivity(intent);
                                    
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(ActChangtiaoZuheTJItemHistory.this,
                                            ActVip.class);
                                    intent.putExtra(
                                            "targetLevel",
                                            "1");
                                    startActivity(intent);
                                                                   }
                            },
                            R.string.dlg_colse,
                            null);
                    break;
                // Sent when the add request returned state "2" and no user was logged in.
                case 111:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showConfirmDialog(
                            ActChangtiaoZuheTJItemHistory.this,
                            R.string.dialog_tips,
                            R.string.str_changtiao_to_login_tips,
                            R.string.dlg_btn_to_login,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(ActChangtiaoZuheTJItemHistory.this,
                                            ActLogin.class);
                                    startActivity(intent);

                                }
                            },
                            R.string.cancel,
                            null);
                    break;

                // Every sender of 118 sets obj to a String, either a resource text or the server's
                // rspMsg.
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(ActChangtiaoZuheTJItemHistory.this, (String) msg.obj);
                    break;
                // The whole message is passed on; its obj carries the server's rspMsg or the
                // login_code_error text.
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(ActChangtiaoZuheTJItemHistory.this, msg);
                    break;
                case 120: {
                    loadAd();
                }
                break;

                // obj is null when the ad request got a non-"1" state or threw, and then nothing
                // changes. showAd must run before refreshAdView because it assigns adView and ad.
                case 121: {
                    Object data = msg.obj;
                    if (data != null) {
                        showAd((JSONObject) data);
                        AdViewHelper.refreshAdView(ActChangtiaoZuheTJItemHistory.this, adView,
                                ad, historyAdapter.adCache, listView);
                    }

                }
                break;
            }

        }

    };

    /**
     * One row of result.data from requestHistory. Each field is filled with a default ("" or "0"
     * for isMatch), so none is null. Each position field holds "label:values" text that
     * getItemView splits.
     */
    class HistoryItem {
        public String issue;
        public String num;//红色号码
        public String isMatch;//是否中奖
        public String qian;//千位值
        public String bai;//百位值
        public String shi;//十位值
        public String ge;//个位值
    }

    // 自定义 Adapter
    class HistoryAdapter extends BaseAdapter {


        /**
         * Type 0 marks history rows and type 1 the ad row. The list footer added in onCreate is
         * not counted by this adapter.
         */
        int itemViewType = 0;
        int footerViewType = 1;
        LayoutInflater inflater = LayoutInflater.from(ActChangtiaoZuheTJItemHistory.this);
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
        /**
         * Shared with the AdViewHelper calls in showAd and handler case 121, so the ad image goes
         * through one cache.
         */
        ImageLoader adCache = new
                ImageLoader(ActChangtiaoZuheTJItemHistory.this, AppConstants.CacheType.AD_CACHE);


        public HistoryAdapter() {
        }

        public HistoryItem getItem(int i) {
            return items.get(i);
        }

        /**
         * Replaces the whole content rather than appending, so reloading never duplicates rows.
         */
        public void setItems(List<HistoryItem> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }


        /**
         * For example, 101 rows plus a loaded ad gives 102; the 55dp footer view is added by the
         * ListView outside this count.
         */
        public int getCount() {
            return items.size() + (ad == null ? 0 : 1);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Only position items.size() is the ad slot, and it exists only when getCount included it.
         */
        public int getItemViewType(int position) {

            return position == items.size() ? this.footerViewType : itemViewType;
        }

        /**
         * Rows of type 0 are built from items; any other position returns the ad view built from
         * the current adView and ad.
         */
        public View getView(int i, View convertview, ViewGroup viewgroup) {
            if (itemViewType == getItemViewType(i)) {
                return getItemView(i, convertview, viewgroup);
            } else {
                return getAdView();
            }
        }

        public View getAdView() {
            return AdViewHelper.createAdView(ActChangtiaoZuheTJItemHistory.this, adView, ad, adCache);

        }

        /**
         * Inflates a new row view on every call and resets all four position blocks and the
         * content view to GONE. Each block is shown again only if its field parses.
         */
        private View getItemView(int i, View convertview, ViewGroup viewgroup) {
            View view = inflater.inflate(R.layout.actchangtiaozuheitemhistory_item,
                    viewgroup, false);

            HistoryItem item = getItem(i);

            TextView issueTV = (TextView) view.findViewById(R.id.issue);
            TextView numTV = (TextView) view.findViewById(R.id.num);
            ImageView ismatchIV = (ImageView) view.findViewById(R.id.ismatch);
            // issueFormat is the ct_history_content_issue resource with the issue filled in as its
            // only argument.
            issueTV.setText(String.format(issueFormat, item.issue));

            TextView tv_text0 = (TextView) view.findViewById(R.id.tv_text0);
            TextView tv_text1 = (TextView) view.findViewById(R.id.tv_text1);
            TextView tv_text2 = (TextView) view.findViewById(R.id.tv_text2);
            TextView tv_text3 = (TextView) view.findViewById(R.id.tv_text3);
            TextView tv_text4 = (TextView) view.findViewById(R.id.tv_text4);
            TextView tv_text5 = (TextView) view.findViewById(R.id.tv_text5);
            TextView tv_text6 = (TextView) view.findViewById(R.id.tv_text6);
            TextView tv_text7 = (TextView) view.findViewById(R.id.tv_text7);

            //give color
            if (item.num.length() > 4) {
                SpannableString spanText = new SpannableString(item.num);
                spanText.setSpan(new ForegroundColorSpan(redColor), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                numTV.setText(spanText);
            } else if (item.num.length() > 0) {
                SpannableString spanText = new SpannableString(item.num);
                spanText.setSpan(new ForegroundColorSpan(redColor), 0, item.num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                numTV.setText(spanText);
            } else {
                numTV.setText("");
            }

            TextView contentTV = (TextView) view.findViewById(R.id.content);
            View layout_item0 = view.findViewById(R.id.layout_item0);
            View layout_item1 = view.findViewById(R.id.layout_item1);
            View layout_item2 = view.findViewById(R.id.layout_item2);
            View layout_item3 = view.findViewById(R.id.layout_item3);
            layout_item0.setVisibility(View.GONE);
            layout_item1.setVisibility(View.GONE);
            layout_item2.setVisibility(View.GONE);
            layout_item3.setVisibility(View.GONE);
            contentTV.setVisibility(View.GONE);

            //千百十个
            if (!TextUtils.isEmpty(item.qian)) {
                String text = item.qian;
                String[] texts = text.split(":");
                if (texts.length != 2) {
                    texts = text.split("：");
                }
                if (texts.length == 2) {
                    layout_item0.setVisibility(View.VISIBLE);
                    tv_text0.setText(texts[0] + ": ");
                    String t = texts[1].replaceAll(",", "");

                    // Highlighting needs num longer than 4. The first character of num is looked
                    // up in the comma-free values, and only its first occurrence is colored: num
                    // "31234" against "135" colors index 1.
                    if (item.num.length() > 4) {
                        int index = t.indexOf(item.num.substring(0, 1));
                        if (index >= 0) {
                            SpannableString spanText = new SpannableString(t);
                            spanText.setSpan(new ForegroundColorSpan(highlightColor), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_text1.setText(spanText);
                        } else {
                            tv_text1.setText(t);
                        }
                    } else {
                        tv_text1.setText(t);
                    }

                }
            }
            // Same parsing as the first block, but fills the second layout and matches the second
            // character of num.
            if (!TextUtils.isEmpty(item.bai)) {
                String text = item.bai;
                String[] texts = text.split(":");
                if (texts.length != 2) {
                    texts = text.split("：");
                }
                if (texts.length == 2) {
                    layout_item1.setVisibility(View.VISIBLE);
                    tv_text2.setText(texts[0] + ": ");
                    String t = texts[1].replaceAll(",", "");

                    if (item.num.length() > 4) {
                        int index = t.indexOf(item.num.substring(1, 2));
                        if (index >= 0) {
                            SpannableString spanText = new SpannableString(t);
                            spanText.setSpan(new ForegroundColorSpan(highlightColor), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_text3.setText(spanText);
                        } else {
                            tv_text3.setText(t);
                        }
                    } else {
                        tv_text3.setText(t);
                    }
                }
            }
            // Same parsing, filling the third layout and matching the third character of num.
            if (!TextUtils.isEmpty(item.shi)) {
                String text = item.shi;
                String[] texts = text.split(":");
                if (texts.length != 2) {
                    texts = text.split("：");
                }
                if (texts.length == 2) {
                    layout_item2.setVisibility(View.VISIBLE);
                    tv_text4.setText(texts[0] + ": ");
                    String t = texts[1].replaceAll(",", "");

                    if (item.num.length() > 4) {
                        int index = t.indexOf(item.num.substring(2, 3));
                        if (index >= 0) {
                            SpannableString spanText = new SpannableString(t);
                            spanText.setSpan(new ForegroundColorSpan(highlightColor), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_text5.setText(spanText);
                        } else {
                            tv_text5.setText(t);
                        }
                    } else {
                        tv_text5.setText(t);
                    }
                }
            }
            // Same parsing, filling the fourth layout and matching the fourth character of num.
            if (!TextUtils.isEmpty(item.ge)) {
                String text = item.ge;
                String[] texts = text.split(":");
                if (texts.length != 2) {
                    texts = text.split("：");
                }
                if (texts.length == 2) {
                    layout_item3.setVisibility(View.VISIBLE);
                    tv_text6.setText(texts[0] + ": ");
                    String t = texts[1].replaceAll(",", "");

                    if (item.num.length() > 4) {
                        int index = t.indexOf(item.num.substring(3, 4));
                        if (index >= 0) {
                            SpannableString spanText = new SpannableString(t);
                            spanText.setSpan(new ForegroundColorSpan(highlightColor), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_text7.setText(spanText);
                        } else {
                            tv_text7.setText(t);
                        }
                    } else {
                        tv_text7.setText(t);
                    }
                }
            }

            // "0" and any unknown value share icon_info, "1" shows icon_delete and "2" shows
            // icon_right; requestHistory defaults a missing isMatch to "0".
            if ("0".equals(item.isMatch)) {
                ismatchIV.setImageResource(R.drawable.icon_info);
            } else if ("1".equals(item.isMatch)) {
                ismatchIV.setImageResource(R.drawable.icon_delete);
            } else if ("2".equals(item.isMatch)) {
                ismatchIV.setImageResource(R.drawable.icon_right);
            } else {
                ismatchIV.setImageResource(R.drawable.icon_info);
            }

            // The row's item is tagged on the view, so the row view carries its data.
            view.setTag(item);
            return view;
        }
    }


    /**
     * Copies the non-blank position lines of one row, each followed by a newline. The clip text is
     * the issue label, a tab and spaces, num, a newline, then those lines.
     */
    private void copyIssueToClipboard(HistoryItem item) {
        if (item == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        //千百十个
        if (!StringUtils.isNullOrTrimmedEmpty(item.qian)) {
            builder.append(item.qian);
            builder.append("\n");
        }
        if (!StringUtils.isNullOrTrimmedEmpty(item.bai)) {
            builder.append(item.bai);
            builder.append("\n");
        }
        if (!StringUtils.isNullOrTrimmedEmpty(item.shi)) {
            builder.append(item.shi);
            builder.append("\n");
        }
        if (!StringUtils.isNullOrTrimmedEmpty(item.ge)) {
            builder.append(item.ge);
            builder.append("\n");
        }

        String text = builder.toString();
        String label = getString(R.string.ct_history_content_issue, item.issue);

        // If all four positions are blank, nothing is copied and the current_content_empty toast
        // is shown instead.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clipboard = (ClipboardManager) this
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clipboard service the method returns quietly, with no toast.
            if (clipboard == null) {
                return;
            }


            ClipData clip = ClipData.newPlainText(label,
                    label + "\t  " + item.num + "\n" + text);

            clipboard.setPrimaryClip(clip);

            ToastUtils.showToast(this, R.string.copied);
        } else {
            ToastUtils.showToast(this, R.string.current_content_empty);
        }
    }


    /**
     * Runs on a worker thread. A non-"200" code returns without any message. State "1" posts 121
     * carrying the result. Any other state, or an exception, falls through to post 121 with no
     * obj.
     */
    private void requestAd() {
        try {
            JSONObject postJsonObject = new JSONObject();
            postJsonObject.put("upk", UserManager.getUserId());
            postJsonObject.put("deviceType", "1");
            postJsonObject.put("deviceId",
                    DeviceUtils.getDeviceId(this));
            postJsonObject.put("token", UserManager.getUserToken());
            postJsonObject.put("pos", "5");

            JSONObject response = HttpClient.request(
                    ApiUrls.getQueryOtherUrl(),
                    "POST", postJsonObject);
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                return;
            } else {
                String respText = JsonParseUtils.optString(response, "ret", "{}");

                JSONObject result = new JSONObject(respText);

                String state = JsonParseUtils.optString(result, "state", "1");
                if ("1".equals(state)) {
                    Message message = Message.obtain();
                    message.obj = result;
                    message.what = 121;
                    handler.sendMessage(message);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        Message message = Message.obtain();
        message.what = 121;
        handler.sendMessage(message);
    }

    /**
     * Runs on a worker thread. Each outcome posts exactly one message, which also closes the
     * dialog: non-"200" code goes to 118, state -1 to 119, 0 to 6, 1 to 85, 2 to 110 or 111 by
     * login status, other states to 6, and an exception to 6 with no obj.
     */
    private void requestAddCombination(PlanGroup item) {
        try {
            JSONObject postJsonObject = new JSONObject();
            postJsonObject.put("upk", UserManager.getUserId());
            postJsonObject.put("deviceType", "1");
            postJsonObject.put("deviceId",
                    DeviceUtils.getDeviceId(this));
            postJsonObject.put("token", UserManager.getUserToken());

            // title carries the item code and subtitle carries the semicolon-joined position
            // values built in onCreate's click listener.
            postJsonObject.put("item", item.title);
            postJsonObject.put("types", item.subtitle);

            JSONObject response = HttpClient.request(
                    ApiUrls.getAddMylistItemUrl(),
                    "POST", postJsonObject);
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }

            String respText = JsonParseUtils.optString(response, "ret", "{}");

            JSONObject result = new JSONObject(respText);

            String state = JsonParseUtils.optString(result, "state", "0");
            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonParseUtils.optString(result, "rspMsg",
                        getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            }

            if ("0".equals(state)) {
                String errorMsg = JsonParseUtils.optString(result, "rspMsg",
                        getString(R.string.request_failed_2));
                Message message = Message.obtain();
                message.what = 6;
                message.obj = errorMsg;
                handler.sendMessage(message);
                return;
            }
            if ("1".equals(state)) {

                handler.sendEmptyMessage(85);
                return;
            }
            if ("2".equals(state)) {

                if(!UserManager.isLoggedIn()){
                    handler.sendEmptyMessage(111);
                }else{
                    handler.sendEmptyMessage(110);
                }

                return;
            }

            String errorMsg = JsonParseUtils.optString(result, "rspMsg",
                    getString(R.string.request_failed_2));
            Message message = Message.obtain();
            message.what = 6;
            message.obj = errorMsg;
            handler.sendMessage(message);

        } catch (Exception e) {

            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }


    /**
     * Inflates a fresh ad layout each time and stores the parsed ad model; a non-null ad adds the
     * ad row to getCount. The Runnable refreshes that view through AdViewHelper.
     */
    private void showAd(JSONObject json) {

        adView = LayoutInflater.from(this).inflate(
                R.layout.ad_item_margintop, null, false);
        ad=AdViewHelper.parseAd(this, json,adView, historyAdapter, new Runnable() {
            @Override
            public void run() {
                AdViewHelper.refreshAdView(ActChangtiaoZuheTJItemHistory.this, adView, ad,
                        historyAdapter.adCache, listView);
            }
        });

    }

    /**
     * Blocks a second ad request while one is running. It is cleared on the worker thread after
     * requestAd returns, whatever the outcome, because requestAd catches its own exceptions.
     */
    boolean loadingAd = false;

    private void loadAd() {
        if (loadingAd) {
            return;
        }
        loadingAd = true;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestAd();
                loadingAd = false;
            }
        });
    }

    /**
     * Blocks a second add request while one is running; the add button's 800ms tap filter stops
     * rapid taps before they get here.
     */
    boolean submitting = false;

    /**
     * The flag is set and the dialog shown on the main thread before the worker starts, so a
     * second call during the request returns at once.
     */
    private void addCombination(final PlanGroup item) {
        if (submitting) {
            return;
        }
        submitting = true;
        LoadingDialogUtils.showProgressDialogById(
                ActChangtiaoZuheTJItemHistory.this, R.string.progress_title,
                R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestAddCombination(item);
                submitting = false;
            }
        });
    }

    /**
     * Set in onCreate; the whole-number coloring in getItemView reads it.
     */
    int redColor = 0;

    /**
     * Runs on a worker thread. itemCode must parse as an integer: "my" or a missing extra throws
     * NumberFormatException, which is caught and ends as message 6.
     */
    protected void requestHistory() {
        try {
            JSONObject params = new JSONObject();

            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId",
                    DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("item", itemCode);
            // The server is asked for count rows, and handler case 5 then keeps at most count+1 of
            // those returned.
            params.put("nums", count);
            int itemNum=Integer.parseInt(itemCode);
            // The item code picks which values are sent: 1 qian+ge, 2 bai+shi, 3 qian+bai, 4
            // qian+shi, 5 bai+ge, 6 shi+ge, 7 qian+bai+shi, 8 qian+bai+ge, 9 qian+shi+ge, 10
            // bai+shi+ge, 11 all four. Other codes send none.
            if(itemNum==1 || itemNum==3 || itemNum==4 || itemNum==7 || itemNum==8 || itemNum==9 || itemNum==11){
                params.put("qian", qianValue);
            }
            if(itemNum==2 || itemNum==3 || itemNum==5 || itemNum==7 || itemNum==8 || itemNum==10 || itemNum==11){
                params.put("bai", baiValue);
            }
            if(itemNum==2 || itemNum==4 || itemNum==6 || itemNum==7 || itemNum==9 || itemNum==10 || itemNum==11){
                params.put("shi", shiValue);
            }
            if(itemNum==1 || itemNum==5 || itemNum==6 || itemNum==8 || itemNum==9 || itemNum==10 || itemNum==11){
                params.put("ge", geValue);
            }

            JSONObject response = HttpClient.request(
                    ApiUrls.getCombineItemHistoryUrl(),
                    "POST", params);

            // Outcomes: non-"200" goes to 118, state -1 to 119, 0 to 6, 2 to 118 with rspMsg, 1 to
            // 5 with rows, any other state to 5 with no rows, and an exception to 6.
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            String text = JsonParseUtils.optString(response, "ret", "{}");
            JSONObject obj = new JSONObject(text);
            ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
            String state = JsonParseUtils.optString(obj, "state", "0");

            if ("-1".equals(state)) {

                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonParseUtils.optString(obj, "rspMsg",
                        getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            }

            if ("0".equals(state)) {

                String errorMsg = JsonParseUtils.optString(obj, "rspMsg",
                        getString(R.string.request_failed));
                Message message = Message.obtain();
                message.obj = errorMsg;
                message.what = 6;
                handler.sendMessage(message);
                return;
            }
            if ("2".equals(state)) {

                String errorMsg = JsonParseUtils.optString(obj, "rspMsg",
                        getString(R.string.request_failed));
                Message message = Message.obtain();
                message.obj = errorMsg;
                message.what = 118;
                handler.sendMessage(message);
                return;
            }

            if ("1".equals(state)) {
                // getJSONObject and getJSONArray throw if result or data is missing, and the catch
                // below turns that into message 6.
                JSONObject result = obj.getJSONObject("result");


                JSONArray data = result.getJSONArray("data");

                int len = data.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = data.getJSONObject(i);
                    HistoryItem hi = new HistoryItem();
                    hi.issue = JsonParseUtils.optString(item, "issue", "");
                    hi.num = JsonParseUtils.optString(item, "num", "");
                    // Each string gets a default, so getItemView can call length() and equals on
                    // every field without a null check.
                    hi.isMatch = JsonParseUtils.optString(item, "isMatch", "0");

                    hi.qian = JsonParseUtils.optString(item, "qian", "");
                    hi.bai = JsonParseUtils.optString(item, "bai", "");
                    hi.shi = JsonParseUtils.optString(item, "shi", "");
                    hi.ge = JsonParseUtils.optString(item, "ge", "");

                    items.add(hi);
                }
                Message message = Message.obtain();
                message.what = 5;
                message.obj = items;
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 5;
                handler.sendMessage(message);
            }

        } catch (Exception e) {

            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Set and cleared inside the worker run, around requestHistory, which catches its own
     * exceptions, so the flag is cleared after every request.
     */
    private boolean loadingHistory = false;

    protected void loadHistory() {
        if (loadingHistory) {
            return;
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                loadingHistory = true;
                requestHistory();
                loadingHistory = false;
            }
        });
    }

    /**
     * Replaced in onCreate by the "count" extra, which falls back to 100 when absent.
     */
    private Integer count = 100;
    /**
     * Filled in onCreate from ct_history_content_issue; rows are only built after that.
     */
    String issueFormat = "";

    /**
     * Extras are read and the adapter and list are built before messages 4 and 120 are posted,
     * because the handler cases for them dereference historyAdapter and listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actchangtiaozuhetjitemhistory);

        NoOpHooks.onActivityCreate(this);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        itemCode = intent.getStringExtra("item");
        qianValue = intent.getStringExtra("qian");
        baiValue = intent.getStringExtra("bai");
        shiValue = intent.getStringExtra("shi");
        geValue = intent.getStringExtra("ge");
        count = intent.getIntExtra("count", 100);
        showAdd = intent.getBooleanExtra("showAdd", true);

        TextView titleTV = (TextView) findViewById(R.id.tv_title);

        // The item code "my" gets a fixed title; every other code shows the "title" extra.
        if("my".equals(itemCode)){
            titleTV.setText("我的订阅");
        }else{
            titleTV.setText(title);
        }


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView addButton = (TextView) findViewById(R.id.menu);
        if (showAdd) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button's tag holds its last accepted click time, and taps within 800ms
                    // are dropped. For example, after a tap at 1000, a tap at 1500 (gap 500) is
                    // ignored and one at 1900 (gap 900) goes through.
                    Long lastTS = (Long) view
                            .getTag(R.id.tag_data_last_time);
                    if (lastTS == null
                            || (System.currentTimeMillis() - lastTS) > 800) {
                        view.setTag(R.id.tag_data_last_time,
                                System.currentTimeMillis());


                    } else {
                        return;
                    }


                    // The non-empty values are joined with ";" and the trailing ";" is cut. For
                    // example, qian "A" and ge "B" build "A;B;", which becomes "A;B".
                    PlanGroup pv = new PlanGroup();
                    pv.title = itemCode;
                    pv.subtitle = "";
                    if(!TextUtils.isEmpty(qianValue)){
                        pv.subtitle+=qianValue+";";
                    }
                    if(!TextUtils.isEmpty(baiValue)){
                        pv.subtitle+=baiValue+";";
                    }
                    if(!TextUtils.isEmpty(shiValue)){
                        pv.subtitle+=shiValue+";";
                    }
                    if(!TextUtils.isEmpty(geValue)){
                        pv.subtitle+=geValue+";";
                    }
                    pv.subtitle=pv.subtitle.substring(0,pv.subtitle.length()-1);

                    addCombination(pv);
                }
            });


        }

        redColor = getResources().getColor(R.color.changtiao_tj_red_color);
        issueFormat = getString(R.string.ct_history_content_issue);
        historyAdapter = new HistoryAdapter();
        listView = (ListView) findViewById(R.id.lv);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int i, long l) {
                // Positions from items.size() on are the ad row or the footer, so they get no item
                // and return false.
                final HistoryItem item = i < historyAdapter.items.size()
                        ? historyAdapter.getItem(i) : null;
                if (item != null) {
                    DialogUtils.showConfirmDialog(ActChangtiaoZuheTJItemHistory.this,
                            R.string.dialog_tips, R.string.tips_before_copy,
                            R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    copyIssueToClipboard(item);
                                }
                            }, R.string.cancel, null);
                    return true;
                }

                return false;
            }
        });
        //在底部添加一个空view
        View view = new View(this);
        // The footer height is 55dp in pixels: with density 2.0 it is 110px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int height = (int) (55 * density);
        view.setBackgroundColor(Color.TRANSPARENT);
        // 添加一个55dp高的footview
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(layoutParams);

        // Added with null data and not selectable; it sits after the adapter rows and is not
        // counted by getCount.
        listView.addFooterView(view, null, false);
        listView.setAdapter(historyAdapter);
        highlightColor = this.getResources().getColor(R.color.changtiao_tj_red_color);

        // Queued in this order after setup: 4 shows the dialog and starts the history request,
        // then 120 starts the ad request.
        handler.sendEmptyMessage(4);

        handler.sendEmptyMessage(120);

        ((MrbListViewWatermark) findViewById(R.id.watermark))
                .setWatermark(getString(R.string.app_name),
                        OnlineConfig.getWatermarkDomain(), getString(R.string.app_name));
    }

    /**
     * Only a default; onCreate replaces it with the "showAdd" extra, which falls back to true when
     * absent.
     */
    private boolean showAdd = false;
    ListView listView = null;


    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing if the activity closes before a
        // worker's message arrives.
        LoadingDialogUtils.dismissProgressDialog();

        super.onDestroy();

    }

    @Override
    protected void onPause() {

        // The same screen label is passed to showAdIfExpired in onResume, so the two strings have
        // to stay identical.
        ActivityHelper.saveLastPauseTime(this, "组合统计历史详情-ActChangtiaoZuheTJItemHistory");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "组合统计历史详情-ActChangtiaoZuheTJItemHistory");
    }

}
