/*
 * Shows ranked user lists for five bang tabs, each with a side list of sub-rankings and sort
 * buttons above the main list, and opens detail pages or purchase flows from list rows. Network
 * and SQLite work runs on ThreadPoolUtils threads, and each result comes back as a numbered
 * Message to MessageHandler, whose cases update ContentPanel on the main thread. Choosing a tab
 * either binds a cached RankAdapter, or reads the saved sub-ranking list from SQLite and then
 * refreshes it from the server. Binding an adapter then requests the selected sub-ranking. The
 * activity holds the request guards and the count used in count mode, while ContentPanel holds the
 * adapters, the views and the list saved before count mode.
 */
package com.drasatro.plw.act.dashi;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.ListInfo;
import com.drasatro.lottery.bean.StatisticsDetail;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.mingrenbang.MingrenbangAdapter;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.share.NumberPickerDialog;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.recycler.MRefreshListView;
import com.drasatro.plw.component.watermark.MrbListViewWatermark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import rank.list.RankAdapter;
import rank.list.RankItem;
import purchase.BuyRequest;

/**
 * Its panel and handler fields are set in onCreate and are used by the handler cases, the loaders
 * and the click listeners, so all of those paths depend on onCreate having run first.
 */
public class ActMingrenbang extends BaseActivity {

    ContentPanel panel;
    /**
     * Main-thread handler that every pool-thread request posts its outcome to; ContentPanel also
     * posts to it directly from switchBang.
     */
    MessageHandler handler;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_mingrenbang);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_shuoming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: the time of the last accepted click is kept in the view's tag, so a
                // tap within 800 ms of it is ignored, and a view with no tag yet always passes.
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastTime == null || System.currentTimeMillis() - lastTime > 800)
                {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    Intent intent = new Intent();
                    intent.setClass(ActMingrenbang.this, ActWebView.class);
                    // Appends upk with a "?" every time, unlike the notice bar in
                    // showUpdateNotice, which checks whether the URL already has a query.
                    intent.putExtra("url", getString(R.string.url_v2_mingrenbang_shuoming) + "?upk=" + UserManager.getUserId());
                    intent.putExtra("title", getString(R.string.mingrenbang));
                    startActivity(intent);

                }
            }
        });
        // timeClickListener is a field initialised when the activity object is built, so it is
        // already set by the time onCreate runs.
        findViewById(R.id.btn_time).setOnClickListener(this.timeClickListener);


        // handler must exist before bindView, because bindView clicks a tab, and that tab's
        // switchBang posts messages 73 and 72 straight away; with the two steps swapped, those
        // sends would hit a null handler.
        handler = new MessageHandler(this);

        panel = new ContentPanel();
        panel.bindView(findViewById(R.id.parentView));
    }

    @Override
    protected void onPause() {
        // Records the pause time under this screen's label; onResume passes the same label to
        // showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "名人榜-ActMingrenbang");
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        ActivityHelper.showAdIfExpired(this, "名人榜-ActMingrenbang");


        // Reapplies the config-driven tabs, footer and notice before reloading the list.
        // reloadCurrentList does nothing while rankAdapter is null, which holds until message 74
        // has bound an adapter.
        panel.onResumePanel();
        reloadCurrentList();



    }



    /**
     * Bang types whose summary request is in flight; entries are added on the main thread and
     * removed on pool threads, hence the synchronized set.
     */
    private final Set<String> summaryLoading = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Set on the main thread and cleared on the pool thread once requestBangTime returns; a time
     * click while it is true is ignored.
     */
    boolean isLoadingTime = false;


    /**
     * Needs a bound rankAdapter; before one exists, the time button does nothing.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(null != panel.rankAdapter)
            {
                NoOpHooks.onTimeClick(ActMingrenbang.this);
                String type = panel.rankAdapter.getSelectedType();
                startTimeLoad(type);
            }
        }
    };

    /**
     * Static, with a WeakReference, so queued messages do not keep a finished activity reachable;
     * once the activity has been collected, messages are dropped. It is built in onCreate with the
     * no-argument Handler constructor, so it uses the main looper and its cases may touch views.
     */
    private static class MessageHandler extends Handler {
        WeakReference<ActMingrenbang> activityRef;
        MessageHandler(ActMingrenbang activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ActMingrenbang activity = activityRef.get();
            if(activity == null) return;

            // Cases that finish a load dismiss the shared loading dialog. Cases 72, 73, 131 and
            // 134 start further work instead and leave the dialog open for a later case to close.
            switch (msg.what)
            {
                // Reply to startRankLoad with 75, sent from bindAdapter or a sub-ranking click. A
                // freshly selected ranking ends count mode, so pendingReplace is cleared before
                // onRankLoaded rebuilds the sort buttons.
                case 75: {
                    activity.panel.setPendingReplace(false);
                    activity.panel.onRankLoaded((ArrayList<StatisticsDetail>) msg.obj);
                    LoadingDialogUtils.dismiss();
                    break;
                }
                // Generic failure: obj is the server's rspMsg, or null when a request threw, in
                // which case the request_failed text is shown instead.
                case 6: {
                    activity.resetPanelState();
                    LoadingDialogUtils.dismiss();

                    String rspMsg = (String) msg.obj;
                    if (rspMsg == null)
                        ToastUtils.showToast(activity, R.string.request_failed);
                    else
                        ToastUtils.showToast(activity, rspMsg);

                    break;
                }
                // Non-200 response code; every sender in this class sets obj to the
                // msg_invalid_request text.
                case 118: {
                    activity.resetPanelState();
                    LoadingDialogUtils.dismiss();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                }
                // Server state -1 from any request: the whole Message goes to logoutWithMessage,
                // with obj holding rspMsg or the login_code_error text.
                case 119:
                    activity.resetPanelState();
                    LoadingDialogUtils.dismiss();
                    UserManager.logoutWithMessage(activity, msg);
                    break;

                // Shows obj as the text of a tips dialog with a single confirm button.
                case 117: {
                    LoadingDialogUtils.dismiss();
                    DialogUtils.showMessageDialog(activity, R.string.dialog_tips, (String)msg.obj,
                            R.string.dlg_btn_sure, null);
                    break;
                }
                // Purchase succeeded: arg1 goes to the success dialog, and obj, when present, is
                // the post's new IssueInfo, which is swapped into the matching list row by rid.
                case 132:
                case 135: {
                    PostPurchaseHelper.showPurchaseSuccessDialog(activity, this, msg.arg1);
                    if(msg.obj != null)
                    {
                        IssueInfo postDetailInfo = (IssueInfo)msg.obj;
                        activity.panel.updateItemDetail(postDetailInfo);
                    }
                    LoadingDialogUtils.dismiss();
                    break;
                }
                // Purchase refused: a non-empty obj is shown in a dialog, otherwise the
                // system_busy toast appears.
                case 133:
                case 136: {
                    LoadingDialogUtils.dismiss();
                    String busyDesc = (String)msg.obj;
                    if(!TextUtils.isEmpty(busyDesc))
                        DialogUtils.showMessageDialog(activity, R.string.dialog_tips, busyDesc, R.string.sure, null);
                    else
                        ToastUtils.showToast(activity, R.string.system_busy);
                    break;
                }
                // Buy request handed back through the handler; 131 runs the predict variant
                // through startPostAction, and 134 runs the plain one through startPostActionB.
                case 131: {
                    BuyRequest buyRequest = (BuyRequest)msg.obj;
                    activity.panel.startPostAction(buyRequest);
                    break;
                }
                case 134: {
                    BuyRequest buyRequest = (BuyRequest)msg.obj;
                    activity.panel.startPostActionB(buyRequest);
                    break;
                }

                // Posted by switchBang right after 73, so the SQLite copy is read first and a
                // server refresh of the sub-ranking list for this bang type then follows.
                case 72: {
                    String type = (String) msg.obj;
                    activity.startSummaryLoad(type);
                    break;
                }
                // Reads the saved sub-ranking list for this bang type off the main thread; it is
                // sent by switchBang, and again by loadBangTypeSummary after it has stored fresh
                // data.
                case 73: {
                    String type = (String) msg.obj;
                    activity.panel.loadCachedRank(type);
                    break;
                }
                // Sub-ranking list read from SQLite, with the bang type in the Bundle; binding it
                // starts a rank request, which shows the loading dialog again.
                case 74: {
                    LoadingDialogUtils.dismiss();
                    BaseBundle bundle = msg.getData();
                    activity.panel.updateRankCache(bundle.getString("type"),
                            (ArrayList<ListInfo>) msg.obj);
                    break;
                }

                case 28: {
                    activity.panel.onPageLoaded((ArrayList<RankItem>) msg.obj, msg.arg1);
                    break;
                }

                // Count-based list from startCountRankLoad: count mode is marked first, so that a
                // later non-count sort choice restores cachedItems, and the list is then shown
                // sorted.
                case 77: {
                    activity.panel.setPendingReplace(true);
                    activity.panel.setRankItems((ArrayList<StatisticsDetail>) msg.obj);
                    LoadingDialogUtils.dismiss();
                    break;
                }

                // Reload from reloadCurrentList: the rows are replaced and re-sorted, but the sort
                // buttons, the picker position and count mode stay as they were.
                case 137: {
                    activity.panel.onRankRefreshed((ArrayList<StatisticsDetail>) msg.obj);
                    LoadingDialogUtils.dismiss();
                    break;
                }

                // obj is the plwTime string, or "0" when the result lacks that field.
                case 76: {
                    activity.showUpdateTimeDialog((String)msg.obj);
                    LoadingDialogUtils.dismiss();
                    break;
                }
                // Posted right after each accepted ranking from requestRankList; a null or empty
                // text hides the busy line.
                case 138: {
                    if(msg.obj != null)
                    {
                        activity.panel.showBusyDesc((String)msg.obj);
                    }
                    else
                        activity.panel.showBusyDesc("");
                    break;
                }
                case 34: {
                    if(msg.obj != null)
                    {
                        ToastUtils.showToast(activity, (String)msg.obj);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called by the failure cases; panel.onRefresh has an empty body, so a failure leaves the
     * panel as it was.
     */
    public void resetPanelState() {
        panel.onRefresh();
    }

    /**
     * Formats a millisecond timestamp string for the update-time dialog: the same calendar day as
     * now gives "今天HH:mm", and any other day gives "MM月dd日 HH:mm". For example, 9:05 today gives
     * "今天09:05", and 14:30 on 3 March of another day gives "03月03日 14:30". An empty input shows
     * nothing.
     */
    public void showUpdateTimeDialog(String localTime){
        if(TextUtils.isEmpty(localTime)) return;

        String dateText = "";
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            long time = Long.parseLong(localTime);
            calendar.setTimeInMillis(time);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Year, month and day are compared separately, so the same month and day in another
            // year is not treated as today.
            if(nowYear == year && nowMonth == month && nowDay == day)
            {
                dateText = "今天" + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
            }
            else
            {
                dateText = (month < 10 ? "0" + month : month) + "月" + (day < 10 ? "0" + day : day) +
                        "日 " + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
            }
        } catch (NumberFormatException e) {
        }


        // A string that is not a number leaves dateText empty, and the dialog is still shown, with
        // an empty date.
        String message = getString(R.string.format_dashibanggengxinshijian, dateText);
        DialogUtils.showMessageDialog(ActMingrenbang.this, R.string.str_dashibanggengxinshijian, message, R.string.sure, null);



    }


    /**
     * The first block requests the plain ranking, except in count mode (sort mode 8) with a
     * remembered count, where only the second block requests the count-based list. Otherwise its
     * startRankLoad supersedes the first block's, whose ranking is not posted.
     */
    private void reloadCurrentList() {

        // lastCount is assigned only when a count request succeeds and nothing in this class
        // clears it. So once one count list has loaded, every resume in sort mode 8 reloads with
        // that same count.
        if(null != panel && null != panel.rankAdapter && !(MingrenbangAdapter.SORT_BY_ERRORS == panel.listAdapter.getSortMode() && !TextUtils.isEmpty(lastCount)))
        {
            ListInfo listInfo = panel.rankAdapter.getItem(panel.rankAdapter.selectedIndex);
            if(listInfo != null)
            {
                startRankLoad(listInfo, 137);
            }

        }


        if(null != panel && null != panel.rankAdapter)
        {

            ListInfo listInfo = panel.rankAdapter.getItem(panel.rankAdapter.selectedIndex);

            // Both branches reply with 137, so the result goes to onRankRefreshed, which keeps the
            // current sort buttons and count mode instead of resetting to the first choice.
            int sortMode = panel.listAdapter.getSortMode();
            if(MingrenbangAdapter.SORT_BY_ERRORS == sortMode && !TextUtils.isEmpty(lastCount))
            {
                if(listInfo != null)
                {
                    startCountRankLoad(listInfo, lastCount, 137);
                }
            }
            else
            {
                if(listInfo != null)
                {
                    startRankLoad(listInfo, 137);
                }
            }
        }
    }


    /**
     * Shows a notice bar from online config only when state is "1" and text is non-empty. A
     * non-empty url shows the arrow and makes the whole bar open that URL in a web view; without a
     * url the bar is not clickable. Any exception is swallowed and leaves the bar as it was.
     */
    private void showUpdateNotice(){
        JSONObject updateObj = OnlineConfig.getUpdateTips320Mrb();
        try {
            String updateFlag = JsonParseUtils.optString(updateObj, "state", "0");
            String noticeText = JsonParseUtils.optString(updateObj, "text", "");
            String noticeUrl = JsonParseUtils.optString(updateObj, "url", "");

            final View view = this.findViewById(R.id.rl_update_info);
            if("1".equals(updateFlag) && !TextUtils.isEmpty(noticeText)){

                view.setVisibility(View.VISIBLE);
                TextView tvUpdateInfo = (TextView) findViewById(R.id.tv_update);
                tvUpdateInfo.setText(noticeText);

                if(!TextUtils.isEmpty(noticeUrl)){
                    findViewById(R.id.iv_update_next).setVisibility(View.VISIBLE);
                    view.setTag(R.id.tag_data_first, noticeUrl);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                            if(lastTime == null || System.currentTimeMillis() - lastTime > 800)
                            {
                                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                                String url = (String) v.getTag(R.id.tag_data_first);
                                Intent intent = new Intent();
                                intent.setClass(ActMingrenbang.this, ActWebView.class);
                                String noticePostfix;
                                // Appends user id and timestamp with "&" when the URL already has
                                // a query. For example, "a?x=1" becomes "a?x=1&timestamp=…&upk=…".
                                if(url.contains("?")){
                                    noticePostfix = "&timestamp=" + System.currentTimeMillis() + "&upk=" + UserManager.getUserId();
                                }else{
                                    noticePostfix = "?upk=" + UserManager.getUserId() + "&timestamp=" + System.currentTimeMillis();
                                }
                                intent.putExtra("url", url + noticePostfix);
                                startActivity(intent);
                            }
                        }
                    });
                }else{
                    findViewById(R.id.iv_update_next).setVisibility(View.GONE);
                    view.setOnClickListener(null);
                }
            }else{
                view.setVisibility(View.GONE);
            }
        }catch(Exception e){}
    }


    /**
     * Count whose list last loaded successfully; it is written on a pool thread by
     * requestCountRankList and read on the main thread by reloadCurrentList.
     */
    private String lastCount;

    /**
     * Generation number for startRankLoad: each call takes the next value, and requestRankList
     * drops its ranking unless that value is still the latest. It is volatile because it is
     * written on the main thread and read on pool threads.
     */
    private volatile int rankSeq;
    /**
     * Lets only one count request run at a time; a pick made while one is running is dropped, not
     * queued.
     */
    private boolean isLoadingMore = false;

    /**
     * Runs on a pool thread. Asks the server for the update time of the given bang type and posts
     * the outcome: 76 with plwTime on state "1", 119 on state "-1", 6 with rspMsg on any other
     * state, 118 on a non-200 code, and 6 with no text on any exception.
     */
    private void requestBangTime(final String type)
    {
        try
        {
            JSONObject para = new JSONObject();
            para.put("upk", UserManager.getUserId());
            para.put("deviceType", "1");
            para.put("deviceId", DeviceUtils.getDeviceId(ActMingrenbang.this));
            para.put("token", UserManager.getUserToken());
            para.put("bangType", type);

            JSONObject json = HttpClient.request(ApiUrls.getBangTimeUrl(), "POST", para);
            String code = JsonParseUtils.optString(json, "code", "-1");
            if ("200".equals(code)) {
                // ret is itself a JSON string and is parsed a second time. When ret is absent,
                // "{}" gives an empty object whose state defaults to "0", which leads to the 6
                // path.
                JSONObject resultJsonObject = new JSONObject(JsonParseUtils.optString(json, "ret", "{}"));
                String state = JsonParseUtils.optString(resultJsonObject, "state", "0");
                if("-1".equals(state))//异地登录
                {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 119;
                    buildMessage.obj = JsonParseUtils.optString(resultJsonObject, "rspMsg", ActMingrenbang.this.getString(R.string.login_code_error));
                    handler.sendMessage(buildMessage);
                }
                else if ("1".equals(state))
                {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 76;
                    // getJSONObject throws when result is missing; that lands in the catch, which
                    // posts 6 with no text.
                    buildMessage.obj = JsonParseUtils.optString(resultJsonObject.getJSONObject("result"),"plwTime","0");
                    handler.sendMessage(buildMessage);
                } else {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 6;
                    buildMessage.obj = JsonParseUtils.optString(resultJsonObject, "rspMsg", ActMingrenbang.this.getString(R.string.request_failed_2));
                    handler.sendMessage(buildMessage);
                }
            } else {
                Message buildMessage = Message.obtain();
                buildMessage.what = 118;
                buildMessage.obj = ActMingrenbang.this.getString(R.string.msg_invalid_request);
                handler.sendMessage(buildMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message buildMessage = Message.obtain();
            buildMessage.what = 6;
            handler.sendMessage(buildMessage);
        }
    }

    /**
     * Runs on a pool thread. Picks the endpoint from the bang type and sub-type. Types 1 to 3
     * append "0" to form bangType, so "2" becomes "20", and use the whole-list endpoint for icon
     * "-1" and the per-type endpoint otherwise. Type 4 chooses between its two lianhong endpoints
     * the same way. Type 6 always sends icon as type. On success it posts msg_what with the parsed
     * list, followed by 138 with busyDesc.
     */
    private void requestRankList(String type, String icon, int msg_what, int seq) {
        try {
            JSONObject jsonObject = null;
            if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
                if ("-1".equals(icon)) {

                    JSONObject para = new JSONObject();
                    para.put("upk", UserManager.getUserId());
                    para.put("deviceType", "1");
                    para.put("deviceId", DeviceUtils.getDeviceId(ActMingrenbang.this));
                    para.put("token", UserManager.getUserToken());
                    para.put("bangType", type + "0");
                    jsonObject = HttpClient.request(ApiUrls.getDashiListUrl(), "POST", para);


                } else {
                    JSONObject para = new JSONObject();
                    para.put("upk", UserManager.getUserId());
                    para.put("deviceType", "1");
                    para.put("deviceId", DeviceUtils.getDeviceId(ActMingrenbang.this));
                    para.put("token", UserManager.getUserToken());
                    para.put("bangType", type + "0");
                    para.put("type", icon);
                    jsonObject = HttpClient.request(ApiUrls.getTypeRemenDashiListUrl(), "POST", para);
                }
            }
            else if ("4".equals(type))
            {
                if("-1".equals(icon))
                {
                    JSONObject para = new JSONObject();
                    para.put("upk", UserManager.getUserId());
                    para.put("deviceType", "1");
                    para.put("deviceId", DeviceUtils.getDeviceId(ActMingrenbang.this));
                    para.put("token", UserManager.getUserToken());
                    para.put("sourceType", "2");
                    jsonObject = HttpClient.request(ApiUrls.getLianhongNiupiListUrl(), "POST", para);
                }
                else
                {
                    JSONObject para = new JSONObject();
                    para.put("upk", UserManager.getUserId());
                    para.put("deviceType", "1");
                    para.put("deviceId", DeviceUtils.getDeviceId(ActMingrenbang.this));
                    para.put("token", UserManager.getUserToken());
                    para.put("type", icon);
                    jsonObject = HttpClient.request(ApiUrls.getTypeLianhongListUrl(), "POST", para);
                }

            }
            else if ("6".equals(type))
            {
                JSONObject para = new JSONObject();
                para.put("upk", UserManager.getUserId());
                para.put("deviceType", "1");
                para.put("deviceId", DeviceUtils.getDeviceId(ActMingrenbang.this));
                para.put("token", UserManager.getUserToken());
                para.put("type", icon);
                jsonObject = HttpClient.request(ApiUrls.getNewjinDashiListUrl(), "POST", para);
            }

            // For a type other than 1, 2, 3, 4 or 6, no request is made and jsonObject is still
            // null at this point.
            String code = JsonParseUtils.optString(jsonObject, "code", "-1");
            if ("200".equals(code)) {

                JSONObject obj = new JSONObject(JsonParseUtils.optString(jsonObject, "ret", "{}"));
                String state = JsonParseUtils.optString(obj, "state", "0");
                if("-1".equals(state))//异地登录
                {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 119;
                    buildMessage.obj = JsonParseUtils.optString(obj, "rspMsg", ActMingrenbang.this.getString(R.string.login_code_error));
                    handler.sendMessage(buildMessage);
                }
                else if ("1".equals(state)) {
                    // Stale check: a newer startRankLoad has run since this one, so its list and
                    // busy text are dropped. Only this success path is checked; the -1 and failure
                    // paths still post their messages.
                    if (seq != rankSeq) return;

                    JSONObject resultJsonObject = obj.getJSONObject("result");
                    String busyDesc = JsonParseUtils.optString(resultJsonObject, "busyDesc", "");
                    JSONArray data = resultJsonObject.getJSONArray("data");
                    ArrayList<StatisticsDetail> rankList = new ArrayList<>();
                    // Each array element becomes one StatisticsDetail, kept in server order. An
                    // empty data array gives an empty list, which the handler cases show as
                    // layout_error.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        StatisticsDetail detail = new StatisticsDetail();
                        detail.fillFromJson(object);
                        rankList.add(detail);
                    }
                    Message buildMessage = Message.obtain();
                    buildMessage.what = msg_what;
                    buildMessage.obj = rankList;
                    handler.sendMessage(buildMessage);

                    // Sent after the list, so the busy line changes only once the list has been
                    // handed over; an absent busyDesc becomes "" and hides the line.
                    Message busyMessage = Message.obtain();
                    busyMessage.what = 138;
                    busyMessage.obj = busyDesc;
                    handler.sendMessage(busyMessage);

                } else {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 6;
                    buildMessage.obj = JsonParseUtils.optString(obj, "rspMsg", ActMingrenbang.this.getString(R.string.request_failed_2));
                    handler.sendMessage(buildMessage);
                }
            } else {
                Message buildMessage = Message.obtain();
                buildMessage.what = 118;
                buildMessage.obj = ActMingrenbang.this.getString(R.string.msg_invalid_request);
                handler.sendMessage(buildMessage);
            }
        } catch (Exception e) {
            // Any exception, including a missing result or data field, posts 6 with no text.
            handler.sendEmptyMessage(6);
            e.printStackTrace();
        }
    }


    // 请求榜单分组并缓存到本地
    private void loadBangTypeSummary(String bangType) {
        // Runs on a pool thread. On success, the data array replaces the row in table_summary_tag
        // tagged "dashi_bang_type_summary_" plus bangType, so bang type "1" uses
        // "dashi_bang_type_summary_1". It then posts 73, so loadCachedRank reads the saved data
        // back.
        try {

            JSONObject para = new JSONObject();
            para.put("upk", UserManager.getUserId());
            para.put("deviceType", "1");
            para.put("deviceId", DeviceUtils.getDeviceId(ActMingrenbang.this));
            para.put("token", UserManager.getUserToken());
            para.put("bangType", bangType);
            JSONObject json = HttpClient.request(ApiUrls.getDashiSummaryUrl(), "POST", para);
            String code = JsonParseUtils.optString(json, "code", "-1");
            if ("200".equals(code)) {

                JSONObject resultJsonObject = new JSONObject(JsonParseUtils.optString(json, "ret", "{}"));
                String state = JsonParseUtils.optString(resultJsonObject, "state", "0");
                if("-1".equals(state))//异地登录
                {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 119;
                    buildMessage.obj = JsonParseUtils.optString(resultJsonObject, "rspMsg", ActMingrenbang.this.getString(R.string.login_code_error));
                    handler.sendMessage(buildMessage);
                }
                else if ("1".equals(state)) {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 73;
                    // getJSONArray throws when data is missing, which skips the save and posts 6
                    // from the catch.
                    JSONArray data = resultJsonObject.getJSONObject("result").getJSONArray("data");
                    SqliteManager sqliteManager = SqliteManager.getInstance();
                    // Deleting before inserting keeps one row per tag, so the later read finds
                    // only the newest data.
                    sqliteManager.delete("table_summary_tag", "[tag]=?", new String[]{"dashi_bang_type_summary_" + bangType});
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("tag", "dashi_bang_type_summary_" + bangType);
                    contentValues.put("data", data.toString());
                    sqliteManager.insert("table_summary_tag", contentValues);

                    buildMessage.obj = bangType;
                    handler.sendMessage(buildMessage);
                } else {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 6;
                    buildMessage.obj = JsonParseUtils.optString(resultJsonObject, "rspMsg", ActMingrenbang.this.getString(R.string.request_failed_2));
                    handler.sendMessage(buildMessage);
                }
            } else {
                Message buildMessage = Message.obtain();
                buildMessage.what = 118;
                buildMessage.obj = ActMingrenbang.this.getString(R.string.msg_invalid_request);
                handler.sendMessage(buildMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message buildMessage = Message.obtain();
            buildMessage.what = 6;
            handler.sendMessage(buildMessage);
        }
    }

    // 按最近count期请求榜单
    private void requestCountRankList(String type, String icon, String count, int msg_what) {
        // Runs on a pool thread. Sends bangType as type plus "0" together with the count; for
        // example, type "1" with count "30" sends bangType "10" and count "30". It has no
        // generation check, so a successful reply always reaches the handler.
        JSONObject jsonObject = null;
        try {

            JSONObject para = new JSONObject();
            para.put("upk", UserManager.getUserId());
            para.put("deviceType", "1");
            para.put("deviceId", DeviceUtils.getDeviceId(ActMingrenbang.this));
            para.put("token", UserManager.getUserToken());
            para.put("bangType", type + "0");
            para.put("type", icon);
            para.put("count", count);
            jsonObject = HttpClient.request(ApiUrls.getBangCountRankUrl(), "POST", para);
            String code = JsonParseUtils.optString(jsonObject, "code", "-1");
            if ("200".equals(code)) {

                JSONObject obj = new JSONObject(JsonParseUtils.optString(jsonObject, "ret", "{}"));
                String state = JsonParseUtils.optString(obj, "state", "0");
                if("-1".equals(state))//异地登录
                {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 119;
                    buildMessage.obj = JsonParseUtils.optString(obj, "rspMsg", ActMingrenbang.this.getString(R.string.login_code_error));
                    handler.sendMessage(buildMessage);
                }
                else if ("1".equals(state)) {
                    JSONArray data = obj.getJSONObject("result").getJSONArray("data");
                    ArrayList<StatisticsDetail> rankList = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        StatisticsDetail detail = new StatisticsDetail();
                        detail.fillFromJson(object);
                        rankList.add(detail);
                    }
                    // Set only after the whole list has parsed, so a failed or refused request
                    // keeps the previous count for reloadCurrentList.
                    lastCount = count;

                    Message buildMessage = Message.obtain();
                    buildMessage.what = msg_what;
                    buildMessage.obj = rankList;
                    handler.sendMessage(buildMessage);
                } else {
                    Message buildMessage = Message.obtain();
                    buildMessage.what = 6;
                    buildMessage.obj = JsonParseUtils.optString(obj, "rspMsg", ActMingrenbang.this.getString(R.string.request_failed_2));
                    handler.sendMessage(buildMessage);
                }
            } else {
                Message buildMessage = Message.obtain();
                buildMessage.what = 118;
                buildMessage.obj = ActMingrenbang.this.getString(R.string.msg_invalid_request);
                handler.sendMessage(buildMessage);
            }
        } catch (Exception e) {
            // Any exception posts 6 with no text, which shows the request_failed toast.
            handler.sendEmptyMessage(6);
        }

    }


    /**
     * Runs the request on the thread pool. A call made while one is in flight supersedes it, and
     * requestRankList posts no ranking of a superseded call. The loading dialog is opened only if
     * none is showing, and the handler cases dismiss it.
     */
    private void startRankLoad(final ListInfo listInfo, final int msg_what) {
        // The value is captured by the Runnable, and requestRankList compares it with rankSeq
        // after the network call has returned, not before sending it.
        final int seq = ++rankSeq;

        if(!LoadingDialogUtils.isShowing())
            LoadingDialogUtils.show(ActMingrenbang.this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestRankList(listInfo.name, listInfo.icon, msg_what, seq);
            }
        });
    }

    /**
     * Unlike startRankLoad, a second call while one is running is ignored rather than superseding
     * it.
     */
    private void startCountRankLoad(final ListInfo listInfo, final String count, final int msg_what) {
        if(!isLoadingMore)
        {
            isLoadingMore = true;

            if(!LoadingDialogUtils.isShowing())
                LoadingDialogUtils.show(ActMingrenbang.this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestCountRankList(listInfo.name, listInfo.icon, count, msg_what);
                    // Reset on the pool thread, also after failures, because requestCountRankList
                    // catches its own exceptions.
                    isLoadingMore = false;
                }
            });
        }
    }
    /**
     * Same single-flight guard as startCountRankLoad, for the update-time request; requestBangTime
     * catches its own exceptions, so isLoadingTime is reset after failures too.
     */
    private void startTimeLoad(final String type) {
        if(!isLoadingTime)
        {
            isLoadingTime = true;

            if(!LoadingDialogUtils.isShowing())
                LoadingDialogUtils.show(ActMingrenbang.this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestBangTime(type);
                    isLoadingTime = false;
                }
            });

        }

    }

    /**
     * Set.add returns false when this type is already loading, so only one summary request per
     * bang type runs at a time, while different types may load together.
     */
    private void startSummaryLoad(final String bangType) {
        if(summaryLoading.add(bangType))
        {
            if(!LoadingDialogUtils.isShowing())
                LoadingDialogUtils.show(ActMingrenbang.this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadBangTypeSummary(bangType);
                    // Removed only after loadBangTypeSummary has returned, which includes posting
                    // 73 for the re-read.
                    summaryLoading.remove(bangType);
                }
            });
        }
    }


    /**
     * Holds the views and adapters of the ranking screen: rankListView with the RankAdapter of
     * sub-rankings for the current bang type, and refreshList with listAdapter for the selected
     * ranking's rows. bindView must run before anything touches rootView, and the methods called
     * from the handler run on the main thread.
     */
    class ContentPanel {
        View rootView;



        MRefreshListView refreshList;
        ListView rankListView;
        MingrenbangAdapter listAdapter;


        /**
         * Sort-button listener. Tag 8 opens the count picker and leaves the current list alone.
         * Any other tag first restores cachedItems if a count list is shown, then applies that
         * sort mode, redraws from the top, and marks only this button as selected.
         */
        View.OnClickListener choiceClickListener = new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                Integer tag = (Integer) v.getTag(R.id.tag_data_first);
                if (8 == tag) {
                    showChoiceDialog(tag, v);

                } else {

                    if (listAdapter != null)
                    {
                        // Leaving count mode: the list saved before the picker opened comes back,
                        // sorted by setRankItems, and pendingReplace is cleared so a later choice
                        // does not restore it again.
                        if(pendingReplace && cachedItems != null)
                        {
                            ActMingrenbang.this.panel.setPendingReplace(false);
                            ActMingrenbang.this.panel.setRankItems((ArrayList<StatisticsDetail>) cachedItems);

                        }
                        try
                        {
                            ListInfo listInfo = rankAdapter.getItem(rankAdapter.selectedIndex);
                            NoOpHooks.onSortChoiceClick(ActMingrenbang.this, listInfo.name, listInfo.desc, tag);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        listAdapter.setSortMode(tag);
                        listAdapter.notifyDataSetChanged();

                        refreshList.getRecyclerView().scrollToPosition(0);
                    }

                    rootView.findViewById(R.id.tv_choice_1).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_2).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_3).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_4).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_5).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_6).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_7).setSelected(false);
                    v.setSelected(true);
                }
            }
        };

        /**
         * Tab view last selected; used to ignore repeated clicks on it and to clear its selected
         * state when another tab is chosen.
         */
        View selectedBangView = null;
        String unusedText = "";
        Long lastTabClickTime = null;
        View.OnClickListener bangTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click on the current tab does nothing, and any tab click within 300 ms of the
                // last accepted one is dropped; the click time is stored only once both checks
                // pass.
                if(selectedBangView == v) return;

                if(lastTabClickTime != null && System.currentTimeMillis() - lastTabClickTime < 300) return;
                lastTabClickTime = System.currentTimeMillis();

                if(null != selectedBangView)
                {
                    selectedBangView.setSelected(false);
                }
                v.setSelected(true);

                // Each tab view's tag holds its bang type as a string, compared below with "1",
                // "2", "3", "4" and "6".
                String bangType = (String) v.getTag();

                if("1".equals(bangType))
                {
                    NoOpHooks.onBang10Click(ActMingrenbang.this);
                }
                else if("2".equals(bangType))
                {
                    NoOpHooks.onBang20Click(ActMingrenbang.this);

                }
                else if("3".equals(bangType))
                {
                    NoOpHooks.onBang30Click(ActMingrenbang.this);
                }
                else if("4".equals(bangType))
                {
                    NoOpHooks.onLianhongClick(ActMingrenbang.this);
                }
                else if("6".equals(bangType))
                {
                    NoOpHooks.onXinjinClick(ActMingrenbang.this);
                }



                switchBang(bangType);

                selectedBangView = v;
            }
        };


        /**
         * 更新下达标签
         */

        private void updateBangBadges() {
            // Each config flag shows its tab view only when it is "1". b10 defaults to "1" and the
            // others to "0", so without config only the iv_bang10 tab is visible. These ids are
            // the same views that bindView wires to bangTabClickListener, so a flag that is not
            // "1" hides the tab itself.
            JSONObject updateObj = OnlineConfig.getMrbConfig();
            try {
                String flag10 = JsonParseUtils.optString(updateObj, "b10", "1");
                String flag20 = JsonParseUtils.optString(updateObj, "b20", "0");
                String flag30 = JsonParseUtils.optString(updateObj, "b30", "0");
                String flagLianhong = JsonParseUtils.optString(updateObj, "blz", "0");
                String flagXinjin = JsonParseUtils.optString(updateObj, "bxj", "0");

                //10期
                if("1".equals(flag10))
                {
                    rootView.findViewById(R.id.iv_bang10).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.iv_bang10).setVisibility(View.GONE);
                }
                //20期
                if("1".equals(flag20))
                {
                    rootView.findViewById(R.id.iv_bang20).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.iv_bang20).setVisibility(View.GONE);
                }
                //30期
                if("1".equals(flag30))
                {
                    rootView.findViewById(R.id.iv_bang30).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.iv_bang30).setVisibility(View.GONE);
                }
                //连中
                if("1".equals(flagLianhong))
                {
                    rootView.findViewById(R.id.iv_lianhong).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.iv_lianhong).setVisibility(View.GONE);
                }
                //新晋
                if("1".equals(flagXinjin))
                {
                    rootView.findViewById(R.id.iv_xinjin).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.iv_xinjin).setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Clicks the tab only when it is visible, so a hidden tab cannot be chosen this way.
         */
        private void clickBang10()
        {
            if(rootView.findViewById(R.id.iv_bang10).getVisibility() == View.VISIBLE)
            {
                rootView.findViewById(R.id.iv_bang10).performClick();
            }
        }
        private void clickLianhong()
        {
            if(rootView.findViewById(R.id.iv_lianhong).getVisibility() == View.VISIBLE)
            {
                rootView.findViewById(R.id.iv_lianhong).performClick();
            }
        }


        /**
         * Shows the offer footer only when the user has neither a valid timed VIP nor an unexpired
         * coupon; -1 removes the footer.
         */
        private void updateFooter() {
            boolean isWeekMonthValid = UserManager.isTimedVipValid();
            boolean isCouponValid = UserManager.hasUnexpiredCoupon();
            if (!isWeekMonthValid && !isCouponValid)
            {
                listAdapter.setFooterLayoutId(R.layout.adapter_dashi_youhui_footer);
                listAdapter.notifyDataSetChanged();
            }
            else
            {
                listAdapter.setFooterLayoutId(-1);
                listAdapter.notifyDataSetChanged();
            }

        }




        /**
         * True while a count-based list from message 77 is shown in place of the normal ranking;
         * cleared by message 75 and by picking a non-count sort.
         */
        private boolean pendingReplace = false;

        public void setPendingReplace(boolean pendingReplace) {
            this.pendingReplace = pendingReplace;
        }

        /**
         * Single-flight flags for the two kinds of purchase request; each is reset on the pool
         * thread when its helper call returns.
         */
        private boolean isFetchingA = false;
        private boolean isFetchingB = false;

        protected void startPostAction(BuyRequest buyRequest) {
            if(!isFetchingA)
            {
                isFetchingA = true;
                LoadingDialogUtils.show(ActMingrenbang.this, R.string.progress_title, R.string.progress_message_dealing);
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        PostPurchaseHelper.requestBuyPostWithPredict(ActMingrenbang.this, handler, buyRequest);
                        isFetchingA = false;
                    }
                });

            }
        }
        protected void startPostActionB(BuyRequest buyRequest) {
            if(!isFetchingB)
            {
                isFetchingB = true;
                LoadingDialogUtils.show(ActMingrenbang.this, R.string.progress_title, R.string.progress_message_dealing);
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        PostPurchaseHelper.requestBuyPost(ActMingrenbang.this, handler, buyRequest);
                        isFetchingB = false;
                    }
                });

            }
        }


        // 用新的帖子信息替换列表中对应的条目
        public void updateItemDetail(IssueInfo postInfo) {
            // Only the first row whose postInfo.rid equals the new rid gets the new IssueInfo and
            // is redrawn; if no row matches, nothing changes.
            if(listAdapter != null){
                ArrayList<StatisticsDetail> data = (ArrayList<StatisticsDetail>) listAdapter.getItems();
                if(data == null) return;
                int position = -1;
                for (int i = 0; i < data.size(); i++) {
                    StatisticsDetail obj = data.get(i);
                    if(obj.postInfo.rid.equals(postInfo.rid)){
                        position = i;
                        obj.postInfo = postInfo;
                        break;
                    }
                }
                if(position >= 0){
                    listAdapter.setItems(data);
                    listAdapter.notifyItemChanged(position);
                }
            }
        }


        /**
         * Sub-ranking adapter shown in rankListView; it is null until the first bindAdapter, which
         * is why several handlers check it before use.
         */
        private RankAdapter rankAdapter;

        /**
         * Shows adapter in the side list, then requests the selected sub-ranking with reply 75, so
         * every bind also reloads the main list. When the selection is past row 5, the list is
         * scrolled so that the selection sits five rows below the first visible row; for
         * selectedIndex 8, row 3 becomes the first visible row.
         */
        public void bindAdapter(RankAdapter adapter)
        {
            rankListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            this.rankAdapter = adapter;

            ListInfo listInfo = adapter.getItem(adapter.selectedIndex);
            if(listInfo != null)
            {
                startRankLoad(listInfo, 75);
            }

            int selectedIndex = rankAdapter.selectedIndex;
            if(selectedIndex > 5)
            {
                rankListView.setSelection(selectedIndex - 5);
            }

        }



        /**
         * A cached adapter with items is bound at once. Otherwise 73 shows the SQLite copy first
         * and 72 then refreshes it from the server, and each path ends in updateRankCache and
         * another rank request. An adapter with zero items counts as uncached, so an empty list is
         * fetched again on the next switch.
         */
        public void switchBang(String type)
        {
            NoOpHooks.onBangSwitch(ActMingrenbang.this, type);
            RankAdapter cachedRankAdapter = adapterCache.get(type);
            if (null != cachedRankAdapter && cachedRankAdapter.getCount() != 0)
            {
                bindAdapter(cachedRankAdapter);
            }
            else
            {
                //先查下本地
                Message buildMessage = Message.obtain();
                buildMessage.what = 73;
                buildMessage.obj = type;
                handler.sendMessage(buildMessage);
                buildMessage = Message.obtain();
                buildMessage.what = 72;
                buildMessage.obj = type;
                handler.sendMessage(buildMessage);
            }
        }
        /**
         * Used for count lists and for restoring cachedItems. Unlike onRankLoaded, it keeps the
         * sort buttons as they are, sorts by the current mode, and shows layout_error for a null
         * or empty list.
         */
        @SuppressLint("NotifyDataSetChanged")
        public final void setRankItems(ArrayList<StatisticsDetail> rankList)
        {
            listAdapter.setItems(rankList);
            listAdapter.sortList();
            listAdapter.notifyDataSetChanged();

            if(rankList == null || rankList.size() == 0)
            {
                rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
            }
            else
            {
                rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
            }
        }

        //空实现
        public void onListLoaded(ArrayList<ListInfo> groupList){
        }
        /**
         * One RankAdapter per bang type, created by updateRankCache, so each tab keeps its own
         * sub-ranking list and selection across switches.
         */
        private Map<String, RankAdapter> adapterCache;



        /**
         * The main list as it was before count mode; choiceClickListener restores it when a
         * non-count sort is chosen.
         */
        private List<StatisticsDetail> cachedItems;

        /**
         * Picker index into the values array; -1 means unset and opens the picker on the last
         * value, 100. onRankLoaded resets it for each new ranking.
         */
        private int choicePosition = -1;
        /**
         * Opens a number picker from 10 to 100 in steps of 10. The chosen index is kept for the
         * next opening, and its value is sent as the count with reply 77; for example, index 2
         * sends "30".
         */
        private void showChoiceDialog(final int tag, final View view) {
            final String[] values = new String[]{"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
            if (choicePosition < 0) choicePosition = values.length - 1;
            NumberPickerDialog dialog = NumberPickerDialog.createWithValues(ActMingrenbang.this, values, choicePosition);
            dialog.setCallback(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer result) {
                    ContentPanel.this.choicePosition = result;

                    listAdapter.setSortMode(tag);

                    rootView.findViewById(R.id.tv_choice_1).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_2).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_3).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_4).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_5).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_6).setSelected(false);
                    rootView.findViewById(R.id.tv_choice_7).setSelected(false);
                    view.setSelected(true);


                    // Captures the list again at pick time unless a count list is already shown,
                    // so the saved copy is the one shown before count mode. The 77 reply replaces
                    // the shown list but not this saved copy.
                    if(!pendingReplace)
                        cachedItems = listAdapter.getItems();

                    ListInfo listInfo = rankAdapter.getItem(rankAdapter.selectedIndex);
                    if(listInfo != null)
                    {
                        // Ignored while an earlier count request is still running, although the
                        // picker position, sort mode and button selection above have already
                        // changed by then.
                        startCountRankLoad(listInfo, values[result], 77);
                    }

                    if(listInfo != null)
                        NoOpHooks.onSortChoiceClick(ActMingrenbang.this, listInfo.name, listInfo.desc, 8);
                }
            });
            dialog.show();
            dialog.setTitle("最近");
            dialog.setMessage("期");

            // Saved when the picker opens, before any choice is made, unless a count list is
            // already shown; cancelling the picker still leaves this copy in place.
            if(!pendingReplace)
                cachedItems = listAdapter.getItems();
        }


        public boolean isShowingPanel() {

            if(rootView.getVisibility() == View.VISIBLE)
                return true;
            return false;
        }

        /**
         * Titles the list with the bang type and the sub-ranking name; for example, type "2" gives
         * "20期榜 - " followed by the name. tv_action is shown first and hidden again only for types
         * 1 to 3 with sub-type "-1". For a type outside 1, 2, 3, 4 and 6, the subtitle text is
         * left unchanged.
         */
        public void updateSubtitle(String type, String count, String rankName) {
            TextView subtitle = (TextView) rootView.findViewById(R.id.tv_subtitle);
            rootView.findViewById(R.id.tv_action).setVisibility(View.VISIBLE);
            if("1".equals(type)){
                subtitle.setText("10期榜 - " + rankName);
                if("-1".equals(count))
                    rootView.findViewById(R.id.tv_action).setVisibility(View.GONE);
            }else if("2".equals(type)){
                subtitle.setText("20期榜 - " + rankName);
                if("-1".equals(count))
                    rootView.findViewById(R.id.tv_action).setVisibility(View.GONE);
            }else if("3".equals(type)){
                subtitle.setText("30期榜 - " + rankName);
                if("-1".equals(count))
                    rootView.findViewById(R.id.tv_action).setVisibility(View.GONE);
            }else if("4".equals(type)){
                subtitle.setText("连中榜 - " + rankName);
            }else if("6".equals(type)){
                subtitle.setText("新晋榜 - " + rankName);

            }
        }
        public void onRefresh() {
        }
        /**
         * Runs on every resume: reapplies tab visibility, footer and notice from current config
         * and user state, then makes the panel visible.
         */
        public void onResumePanel() {

            updateBangBadges();
            updateFooter();

            showUpdateNotice();

            rootView.setVisibility(View.VISIBLE);


            NoOpHooks.onPanelShown(ActMingrenbang.this);
        }
        /**
         * Full rebind for a newly selected ranking: records type, sub-type and name in
         * listAdapter, shows the rows, then rebuilds the sort buttons. For type 4, and for
         * sub-type "-1", every button is hidden and none is clicked; otherwise the first button is
         * clicked, which applies sort mode 1 and scrolls to the top.
         */
        void onRankLoaded(ArrayList<StatisticsDetail> rankList){
            if(null != listAdapter)
            {
                if(listAdapter.getItems() == null)
                    listAdapter.setItems(new ArrayList<StatisticsDetail>());
                // name holds the bang type, icon the sub-type and desc its display name, as
                // loadCachedRank fills them.
                String type = rankAdapter.getItem(rankAdapter.selectedIndex).name;
                String count = rankAdapter.getItem(rankAdapter.selectedIndex).icon;
                String rankName = rankAdapter.getItem(rankAdapter.selectedIndex).desc;
                listAdapter.setListType(type);
                listAdapter.setRankType(count, rankName);
                listAdapter.setItems(rankList);
                listAdapter.notifyDataSetChanged();

                updateChoiceButtons(type, count);
                updateSubtitle(type, count, rankName);
                if(rankList.size() == 0)
                {
                    rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
                }

                // Every new ranking reopens the count picker at 100.
                choicePosition = -1;
            }

        }
        /**
         * Unlike onRankLoaded, it sorts the new rows with the current mode and leaves the sort
         * buttons, pendingReplace and choicePosition unchanged, so a resume keeps the user's
         * chosen sort.
         */
        void onRankRefreshed(ArrayList<StatisticsDetail> rankList){
            if(null != listAdapter)
            {
                if(listAdapter.getItems() == null)
                    listAdapter.setItems(new ArrayList<StatisticsDetail>());
                String type = rankAdapter.getItem(rankAdapter.selectedIndex).name;
                String count = rankAdapter.getItem(rankAdapter.selectedIndex).icon;
                String rankName = rankAdapter.getItem(rankAdapter.selectedIndex).desc;
                listAdapter.setListType(type);
                listAdapter.setRankType(count, rankName);
                listAdapter.setItems(rankList);
                listAdapter.sortList();
                listAdapter.notifyDataSetChanged();



                updateSubtitle(type, count, rankName);
                if(rankList.size() == 0)
                {
                    rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
                }
            }
        }
        void onPageLoaded(ArrayList<RankItem> rankList, int pageSize){
        }
        /**
         * Configures the seven sort buttons. Types 1, 2, 3 and 6 with sub-type "-1", and every
         * other type, hide all of them. Sub-types "18" to "21" show six buttons tagged 1, 2, 3, 6,
         * 7 and 8, with the sixth hidden for type 6; any other sub-type shows seven buttons tagged
         * 1 to 7. Both visible layouts then click the first button, which applies sort mode 1.
         */
        public void updateChoiceButtons(String type, String icon) {
            TextView tv_choice1 = (TextView) rootView.findViewById(R.id.tv_choice_1);
            TextView tv_choice2 = (TextView) rootView.findViewById(R.id.tv_choice_2);
            TextView tv_choice3 = (TextView) rootView.findViewById(R.id.tv_choice_3);
            TextView tv_choice4 = (TextView) rootView.findViewById(R.id.tv_choice_4);
            TextView tv_choice5 = (TextView) rootView.findViewById(R.id.tv_choice_5);
            TextView tv_choice6 = (TextView) rootView.findViewById(R.id.tv_choice_6);
            TextView tv_choice7 = (TextView) rootView.findViewById(R.id.tv_choice_7);
            if ("1".equals(type) || "2".equals(type) || "3".equals(type) || "6".equals(type)) {
                if("-1".equals(icon))
                {
                    tv_choice1.setVisibility(View.GONE);
                    tv_choice2.setVisibility(View.GONE);
                    tv_choice3.setVisibility(View.GONE);
                    tv_choice4.setVisibility(View.GONE);
                    tv_choice5.setVisibility(View.GONE);
                    tv_choice6.setVisibility(View.GONE);
                    tv_choice7.setVisibility(View.GONE);
                }
                else if("18".equals(icon) || "19".equals(icon) || "20".equals(icon) || "21".equals(icon))
                {
                    tv_choice1.setVisibility(View.VISIBLE);
                    tv_choice1.setSelected(false);
                    tv_choice1.setText(R.string.str_huibaolv);
                    tv_choice1.setTag(R.id.tag_data_first, 1);
                    tv_choice1.setOnClickListener(choiceClickListener);

                    tv_choice2.setVisibility(View.VISIBLE);
                    tv_choice2.setSelected(false);
                    tv_choice2.setText(R.string.str_mingzhongcishu);
                    tv_choice2.setTag(R.id.tag_data_first, 2);
                    tv_choice2.setOnClickListener(choiceClickListener);

                    tv_choice3.setVisibility(View.VISIBLE);
                    tv_choice3.setSelected(false);
                    tv_choice3.setText(R.string.str_lianzhongzuiduo);
                    tv_choice3.setTag(R.id.tag_data_first, 3);
                    tv_choice3.setOnClickListener(choiceClickListener);

                    tv_choice4.setVisibility(View.VISIBLE);
                    tv_choice4.setSelected(false);
                    tv_choice4.setText(R.string.str_dashiqiling);
                    tv_choice4.setTag(R.id.tag_data_first, 6);
                    tv_choice4.setOnClickListener(choiceClickListener);

                    tv_choice5.setVisibility(View.VISIBLE);
                    tv_choice5.setSelected(false);
                    tv_choice5.setText(R.string.str_dashicishu);
                    tv_choice5.setTag(R.id.tag_data_first, 7);
                    tv_choice5.setOnClickListener(choiceClickListener);

                    // Type 6 hides the tag 8 button, so the count picker is never offered for that
                    // type.
                    tv_choice6.setVisibility("6".equals(type)?View.GONE : View.VISIBLE);
                    tv_choice6.setSelected(false);
                    tv_choice6.setText(R.string.str_rongcuocishu);
                    tv_choice6.setTag(R.id.tag_data_first, 8);
                    tv_choice6.setOnClickListener(choiceClickListener);

                    tv_choice7.setVisibility(View.GONE);

                    tv_choice1.performClick();
                }
                else
                {
                    tv_choice1.setVisibility(View.VISIBLE);
                    tv_choice1.setSelected(false);
                    tv_choice1.setText(R.string.str_huibaolv);
                    tv_choice1.setTag(R.id.tag_data_first, 1);
                    tv_choice1.setOnClickListener(choiceClickListener);

                    tv_choice2.setVisibility(View.VISIBLE);
                    tv_choice2.setSelected(false);
                    tv_choice2.setText(R.string.str_mingzhongcishu);
                    tv_choice2.setTag(R.id.tag_data_first, 2);
                    tv_choice2.setOnClickListener(choiceClickListener);

                    tv_choice3.setVisibility(View.VISIBLE);
                    tv_choice3.setSelected(false);
                    tv_choice3.setText(R.string.str_lianzhongzuiduo);
                    tv_choice3.setTag(R.id.tag_data_first, 3);
                    tv_choice3.setOnClickListener(choiceClickListener);

                    tv_choice4.setVisibility(View.VISIBLE);
                    tv_choice4.setSelected(false);
                    tv_choice4.setText(R.string.str_zhugongzhongduo);
                    tv_choice4.setTag(R.id.tag_data_first, 4);
                    tv_choice4.setOnClickListener(choiceClickListener);

                    tv_choice5.setVisibility(View.VISIBLE);
                    tv_choice5.setSelected(false);
                    tv_choice5.setText(R.string.str_zhongdianzhongduo);
                    tv_choice5.setTag(R.id.tag_data_first, 5);
                    tv_choice5.setOnClickListener(choiceClickListener);

                    tv_choice6.setVisibility(View.VISIBLE);
                    tv_choice6.setSelected(false);
                    tv_choice6.setText(R.string.str_dashiqiling);
                    tv_choice6.setTag(R.id.tag_data_first, 6);
                    tv_choice6.setOnClickListener(choiceClickListener);

                    tv_choice7.setVisibility(View.VISIBLE);
                    tv_choice7.setSelected(false);
                    tv_choice7.setText(R.string.str_dashicishu);
                    tv_choice7.setTag(R.id.tag_data_first, 7);
                    tv_choice7.setOnClickListener(choiceClickListener);

                    tv_choice1.performClick();
                }

            } else {
                tv_choice1.setVisibility(View.GONE);
                tv_choice2.setVisibility(View.GONE);
                tv_choice3.setVisibility(View.GONE);
                tv_choice4.setVisibility(View.GONE);
                tv_choice5.setVisibility(View.GONE);
                tv_choice6.setVisibility(View.GONE);
                tv_choice7.setVisibility(View.GONE);
            }
        }


        protected void showBusyDesc(String busyDesc) {
            TextView tv_busyDesc = (TextView) rootView.findViewById(R.id.busyDesc);
            if(TextUtils.isEmpty(busyDesc)) {
                tv_busyDesc.setVisibility(View.GONE);
            }else {
                tv_busyDesc.setText(busyDesc);
                tv_busyDesc.setVisibility(View.VISIBLE);
            }
        }



        void hidePanel() {
            rootView.setVisibility(View.GONE);
        }

        private View unusedView;

        /**
         * Creates the adapter cache and listAdapter and sets up its click routes. Row and
         * post-info clicks open ActDashiDetailV3 with the rank type; head and unpaid clicks open
         * ActViewUser; pay clicks open a purchase dialog; free clicks send a buy request. Each
         * listener reads the row's StatisticsDetail from tag_data_first, and the purchase ones
         * read the ranking name from tag_data_second.
         */
        public ContentPanel() {
            adapterCache = new HashMap<>();

            listAdapter = new MingrenbangAdapter();
            listAdapter.setImageLoader(new ImageLoader(ActMingrenbang.this, AppConstants.CacheType.HEAD_CACHE));
            listAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, Object data) {
                    StatisticsDetail buyerStatistics = (StatisticsDetail)data;
                    Intent intent = new Intent();
                    intent.setClass(ActMingrenbang.this, ActDashiDetailV3.class);
                    intent.putExtra("name", buyerStatistics.userInfo.name);
                    intent.putExtra("upk", buyerStatistics.userInfo.upk);
                    String parent_type = "-1".equals(listAdapter.rankType)?listAdapter.rankType:listAdapter.rankType;
                    intent.putExtra("type", parent_type);
                    intent.putExtra("img", buyerStatistics.userInfo.ossThumb.url);
                    intent.putExtra("etag", buyerStatistics.userInfo.ossThumb.etag);

                    startActivity(intent);
                }
            });

            listAdapter.setUnpaidClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsDetail buyerStatistics = (StatisticsDetail)view.getTag(R.id.tag_data_first);
                    Intent intent = new Intent();
                    intent.setClass(ActMingrenbang.this, ActViewUser.class);
                    intent.putExtra("upk", buyerStatistics.userInfo.upk);
                    startActivity(intent);
                }
            });
            listAdapter.setPostInfoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsDetail buyerStatistics = (StatisticsDetail)view.getTag(R.id.tag_data_first);
                    Intent intent = new Intent();
                    intent.setClass(ActMingrenbang.this, ActDashiDetailV3.class);
                    intent.putExtra("name", buyerStatistics.userInfo.name);
                    intent.putExtra("upk", buyerStatistics.userInfo.upk);
                    String parent_type = "-1".equals(listAdapter.rankType)?listAdapter.rankType:listAdapter.rankType;
                    intent.putExtra("type", parent_type);
                    intent.putExtra("img", buyerStatistics.userInfo.ossThumb.url);
                    intent.putExtra("etag", buyerStatistics.userInfo.ossThumb.etag);
                    startActivity(intent);
                }
            });
            listAdapter.setHeadClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsDetail buyerStatistics = (StatisticsDetail)view.getTag(R.id.tag_data_first);
                    Intent intent = new Intent();
                    intent.setClass(ActMingrenbang.this, ActViewUser.class);
                    intent.putExtra("upk", buyerStatistics.userInfo.upk);
                    startActivity(intent);
                }
            });
            listAdapter.setPayInfoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsDetail buyerStatistics = (StatisticsDetail)view.getTag(R.id.tag_data_first);
                    String rankName = (String) view.getTag(R.id.tag_data_second);
                    // The post rid is passed twice, together with price, author, issue and ranking
                    // name, and handler is passed so the helper's replies come back to
                    // MessageHandler.
                    PostPurchaseHelper.showPurchaseDialogWithTips(ActMingrenbang.this, handler, null, buyerStatistics.postInfo.price, buyerStatistics.postInfo.rid, buyerStatistics.postInfo.rid, buyerStatistics.userInfo.upk, buyerStatistics.userInfo.name, buyerStatistics.postInfo.countryIssue, rankName);
                }
            });

            listAdapter.setFreeInfoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same 800 ms per-view debounce as the help button, so quick repeat taps do
                    // not send duplicate free requests.
                    Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                    if(lastTime == null || System.currentTimeMillis() - lastTime > 800)
                    {
                        view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                        StatisticsDetail buyerStatistics = (StatisticsDetail) view.getTag(R.id.tag_data_first);
                        String rankName = (String) view.getTag(R.id.tag_data_second);

                        PostPurchaseHelper.sendBuyRequest(handler, buyerStatistics.postInfo.rid, buyerStatistics.postInfo.rid, rankName);
                    }



                }
            });

        }




        /**
         * 更新榜单组合缓存
         */
        public void updateRankCache(String type, ArrayList<ListInfo> groupList) {

            // Reuses or creates the bang type's adapter, replaces its items when a list is given,
            // and binds it, which starts a rank request. On a tab switch with no cached adapter,
            // this runs for the SQLite copy and again after a successful server refresh, and the
            // second rank request supersedes the first through rankSeq.
            RankAdapter adapter = adapterCache.get(type);
            if(adapter == null)
            {
                adapter = new RankAdapter(ActMingrenbang.this);
                adapter.setKey(type);
                adapterCache.put(type, adapter);
            }

            if (groupList != null)
            {
                adapter.setItems(groupList);
            }
            bindAdapter(adapter);

        }


        public void loadCachedRank(final String bangType)
        {
            // Reads the saved JSON array on a pool thread and maps each element to a ListInfo:
            // type becomes icon, typeDesc becomes desc, and the bang type becomes name. A missing
            // row gives an empty list, which is still posted as 74; a parse error posts nothing.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {

                    ArrayList<ListInfo> cachedGroupList = new ArrayList<>();
                    try {
                        // The tag is quoted into the where string; for bang type "1" it reads:
                        // where [tag] = "dashi_bang_type_summary_1".
                        String whereStr = "where [tag] = \"dashi_bang_type_summary_" + bangType + "\"";
                        String data = SqliteManager.getInstance().queryString("table_summary_tag", "data", whereStr);
                        if (TextUtils.isEmpty(data)) {
                            data = "[]";
                        }
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ListInfo listInfo = new ListInfo();
                            listInfo.icon = JsonParseUtils.optString(jsonObject, "type", "");
                            listInfo.desc = JsonParseUtils.optString(jsonObject, "typeDesc", "");
                            listInfo.name = bangType;
                            cachedGroupList.add(listInfo);
                        }

                        Message buildMessage = Message.obtain();
                        buildMessage.what = 74;
                        Bundle bundle = new Bundle();
                        bundle.putString("type", bangType);
                        buildMessage.setData(bundle);
                        buildMessage.obj = cachedGroupList;
                        handler.sendMessage(buildMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }


        /**
         * Wires the tabs, both lists, the watermark and the expand button, then clicks one tab to
         * start loading. The open parameter from AppPrefs is reset to 0 before use, so it applies
         * to this opening only: 1 to 4 pick the iv_bang10, iv_bang20, iv_bang30 or iv_lianhong
         * tab, and any other value picks iv_bang10.
         */
        public void bindView(View parentView) {

            this.rootView = parentView.findViewById(R.id.content_dashi);
            rankListView = (ListView) this.rootView.findViewById(R.id.lv_group);

            rootView.findViewById(R.id.iv_bang10).setOnClickListener(bangTabClickListener);
            rootView.findViewById(R.id.iv_bang20).setOnClickListener(bangTabClickListener);
            rootView.findViewById(R.id.iv_bang30).setOnClickListener(bangTabClickListener);
            rootView.findViewById(R.id.iv_lianhong).setOnClickListener(bangTabClickListener);
            rootView.findViewById(R.id.iv_xinjin).setOnClickListener(bangTabClickListener);

            refreshList = (MRefreshListView) rootView.findViewById(R.id.refreshList);
            // Pull-to-refresh and load-more are both off, so reloads come only from resume, tab,
            // sub-ranking and sort actions.
            refreshList.getRefreshLayout().setEnableLoadMore(false);
            refreshList.getRefreshLayout().setEnableRefresh(false);
            refreshList.setAdapter(listAdapter);

            MrbListViewWatermark llWatermark = rootView.findViewById(R.id.watermark);
            llWatermark.setWatermark(ActMingrenbang.this.getString(R.string.app_name),
                    OnlineConfig.getWatermarkDomain(), ActMingrenbang.this.getString(R.string.app_name));


            TextView tv_action = (TextView)rootView.findViewById(R.id.tv_action);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_arrow_up, null);
            // setCompoundDrawables draws nothing without bounds, so they are set here from the
            // drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_action.setCompoundDrawables(null, null, drawable, null);
            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listAdapter.toggleExpand((TextView)v);
                }
            });

            rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // A click on the row that is already selected still reloads it with reply 75;
                    // only the hook call is skipped for that row.
                    if(null != rankAdapter)
                    {
                        ListInfo listInfo = rankAdapter.getItem(position);
                        if(listInfo != null && position != rankAdapter.selectedIndex)
                        {
                            NoOpHooks.onGroupItemClick(ActMingrenbang.this, listInfo.name, listInfo.desc);
                        }

                        rankAdapter.select(position);
                        rankAdapter.notifyDataSetChanged();
                        startRankLoad(listInfo, 75);
                    }
                }
            });

            int pos = AppPrefs.getOpenParamMingrenbang();
            if(pos > 0) {
                AppPrefs.setOpenParamMingrenbang(0);
                if(1 == pos){
                    rootView.findViewById(R.id.iv_bang10).performClick();
                }else if(2 == pos){
                    rootView.findViewById(R.id.iv_bang20).performClick();
                }else if(3 == pos){
                    rootView.findViewById(R.id.iv_bang30).performClick();
                }else if(4 == pos){
                    rootView.findViewById(R.id.iv_lianhong).performClick();
                }else{
                    rootView.findViewById(R.id.iv_bang10).performClick();
                }
            }else {
                rootView.findViewById(R.id.iv_bang10).performClick();
            }

        }
    }


}
