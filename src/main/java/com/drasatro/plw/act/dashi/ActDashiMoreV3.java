/*
 * Shows a ranked list of users for one rank type taken from the launching intent. The user can
 * re-sort it through up to seven tabs, narrow it to a chosen number of recent periods, and open or
 * buy the post on each row. Network requests run on ThreadPoolUtils workers, and results return to
 * the main thread as CallbackTask posts to the handler, where resultCallback routes them by code:
 * 75 for the first page, 77 for a picker result, 137 for a reload, and 6, 118 or 119 for errors.
 * Purchase flows send coded messages to MainHandler, which starts worker requests and refreshes
 * the matching row. The fields keepList, rankList, pendingCount and selectedCount carry the filter
 * state between the picker, the tabs and reloads on resume, and boolean flags drop repeat requests
 * while one is running.
 */
package com.drasatro.plw.act.dashi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.mingrenbang.MingrenbangAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.StatisticsDetail;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackTask;
import com.drasatro.plw.component.share.NumberPickerDialog;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.watermark.MrbListViewWatermark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDashiMoreV3 extends BaseActivity {
    /**
     * Created while the activity is constructed on the main thread, so posted CallbackTasks and
     * MainHandler messages run there. The list requests and the purchase helper both post to this
     * one handler.
     */
    private final Handler handler = new MainHandler(this);

    private final String sourceType = "1";

    /**
     * Rank type read from the intent extra "type". It is sent in every list request and passed to
     * the adapter and the tabs, and the value "-1" selects the untyped endpoints and hides all
     * tabs.
     */
    private String type;
    /**
     * Display text for the rank type, used as the screen title, the page tracking name, the
     * subtitle suffix and the adapter's rank description.
     */
    private String typeDesc;

    private MingrenbangAdapter adapter;
    /**
     * Snapshot of the unfiltered list, taken from the adapter before a picker result replaces it,
     * so that a sort tab can restore it while keepList is true.
     */
    private List<StatisticsDetail> rankList;

    /**
     * Count string of the last successful picker request, written only by requestMoreDashi on
     * success. reloadList reuses it so that a resume while sorted by errors refreshes the same
     * filtered range instead of the first page.
     */
    private String pendingCount = null;

    // 事件响应
    private final CallbackTask.OnResultCallback resultCallback = new CallbackTask.OnResultCallback() {
        // Runs on the main thread through the handler. Code 6 is a failure with an optional
        // message, 118 a non-200 response, 119 a login state error that logs the user out, 75 the
        // first page, 77 a picker-filtered list and 137 a reload. Every branch dismisses the
        // progress dialog that the request opened.
        @Override
        public void onResult(int what, String msg, Object obj, int arg1) {
            switch (what) {
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(ActDashiMoreV3.this, R.string.system_busy);
                    } else {
                        ToastUtils.showToast(ActDashiMoreV3.this, msg);
                    }
                    break;
                case 75:
                    // The first page is the unfiltered list, so later tab clicks must not restore
                    // an old snapshot over it.
                    setFilterMode(false);
                    onFirstPageLoaded((ArrayList<StatisticsDetail>) obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 77:
                    // Marks the shown list as filtered, so the next non-picker tab click puts the
                    // rankList snapshot back.
                    setFilterMode(true);
                    showList((ArrayList<StatisticsDetail>) obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(ActDashiMoreV3.this, msg);
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithTip(ActDashiMoreV3.this, msg);
                    break;
                case 137:
                    // A reload leaves keepList as it was, so a refreshed filtered list stays
                    // filtered and an unfiltered one stays unfiltered. showList also re-sorts with
                    // the adapter's current sort mode.
                    showList((ArrayList<StatisticsDetail>) obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
            }
        }
    };
    /**
     * Each tab carries its sort code in tag_data_first, set by updateChoiceTabs. Code 8 opens the
     * count picker instead of sorting, and that tab is only marked selected once a count is
     * chosen.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onClick(View v) {
            int type = (int) v.getTag(R.id.tag_data_first);

            if (8 == type) {
                showCountPicker(type, v);
                return;
            }

            if (adapter != null) {
                // Leaving a picker-filtered view puts the saved unfiltered list back and clears
                // filter mode before the new sort is applied.
                if (keepList && rankList != null) {
                    setFilterMode(false);
                    showList((ArrayList<StatisticsDetail>) rankList);
                }
                adapter.notifyDataSetChanged();
                adapter.setSortMode(type);
            }
            // Clears all seven tabs and then marks the clicked one, so exactly one tab appears
            // selected.
            ActDashiMoreV3.this.findViewById(R.id.tv_choice_1).setSelected(false);
            ActDashiMoreV3.this.findViewById(R.id.tv_choice_2).setSelected(false);
            ActDashiMoreV3.this.findViewById(R.id.tv_choice_3).setSelected(false);
            ActDashiMoreV3.this.findViewById(R.id.tv_choice_4).setSelected(false);
            ActDashiMoreV3.this.findViewById(R.id.tv_choice_5).setSelected(false);
            ActDashiMoreV3.this.findViewById(R.id.tv_choice_6).setSelected(false);
            ActDashiMoreV3.this.findViewById(R.id.tv_choice_7).setSelected(false);
            v.setSelected(true);
        }
    };

    /**
     * True while the adapter shows a picker-filtered list (code 77), and false after a first-page
     * load (75) or a tab restore. It decides whether rankList may be overwritten and whether tab
     * clicks restore it.
     */
    private boolean keepList = false;
    /**
     * Index into the picker's counts array. It stays -1 until the picker first opens, when it
     * becomes 9, the last entry "100".
     */
    private int selectedCount = -1;

    // 防止重复请求
    private boolean busyList = false;
    /**
     * Each flag is set on the main thread and cleared on the worker after its request returns, so
     * a second call during that time is dropped, not queued.
     */
    private boolean busyDetail = false;
    private boolean postActionRunning = false;
    private boolean postRemoveRunning = false;

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a destroyed
     * activity in memory. Messages that arrive after the activity is collected are ignored.
     */
    private static class MainHandler extends Handler {
        WeakReference<ActDashiMoreV3> activityRef;

        MainHandler(ActDashiMoreV3 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActDashiMoreV3 activity = activityRef.get();
            if (activity == null) return;

            // Codes 131 and 134 start the two buy requests, 132 and 135 report success, 117 shows
            // a tip dialog, and 133 and 136 report failure.
            switch (msg.what) {
                case 131:
                    activity.runPostAction((purchase.BuyRequest) msg.obj);
                    break;
                case 134:
                    activity.runPostToggle((purchase.BuyRequest) msg.obj);
                    break;
                case 132:
                case 135:
                    // On success the dialog gets this handler and msg.arg1. If the message carries
                    // an updated IssueInfo, the matching row is refreshed in place.
                    PostPurchaseHelper.showPurchaseSuccessDialog(activity, this, msg.arg1);
                    if (null != msg.obj) {
                        activity.updateItem((IssueInfo) msg.obj);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 117:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showTipDialog(activity, R.string.dialog_tips, (String) msg.obj, R.string.dlg_btn_sure, null);
                    break;
                case 133:
                case 136:
                    LoadingDialogUtils.dismissProgressDialog();
                    String tip = (String) msg.obj;
                    // An empty message falls back to the generic busy toast, and any other text is
                    // shown in a dialog that has to be confirmed.
                    if (TextUtils.isEmpty(tip)) {
                        ToastUtils.showToast(activity, R.string.system_busy);
                    } else {
                        DialogUtils.showTipDialog(activity, R.string.dialog_tips, tip, R.string.sure, null);
                    }
                    break;
            }
        }
    }

    /**
     * Hides the adapter footer (layout id -1) for a valid timed VIP or an unexpired coupon, and
     * shows the discount footer otherwise. It runs on each resume, so changes to either state are
     * picked up whenever the screen returns.
     */
    private void refreshFooter() {
        if (UserManager.isTimedVipValid() || UserManager.hasUnexpiredCoupon()) {
            adapter.setFooterLayoutId(-1);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setFooterLayoutId(R.layout.adapter_dashi_youhui_footer);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the list with code 137. While sorting by errors with a filtered count already
     * loaded, it re-requests that count, and otherwise the first page. On the resume right after
     * onCreate, if the onCreate request is still running, busyList makes this call return at once.
     */
    private void reloadList() {
        if (null == adapter) return;

        if (MingrenbangAdapter.SORT_BY_ERRORS == adapter.getSortMode() && !TextUtils.isEmpty(pendingCount)) {
            loadDashiPage(pendingCount, 137);
        } else {
            loadFirstPage(137);
        }
    }

    /**
     * 名人榜列表请求
     *
     * @param what
     */
    private void requestDashiList(final String clazz, final String type, int what) {
        // Runs on a worker thread and is called in this activity only with clazz "1". Clazz 1 to 3
        // use the plain or typed list URL with bangType set to clazz plus "0" ("1" gives "10"),
        // clazz 4 uses the two Lianhong URLs and clazz 6 the Newjin URL.
        try {
            JSONObject response = null;
            if ("1".equals(clazz) || "2".equals(clazz) || "3".equals(clazz)) {
                // A type of "-1" means no type filter: the type field is left out and the untyped
                // URL is used.
                if ("-1".equals(type)) {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("upk", UserManager.getUserId());
                    requestJson.put("deviceType", "1");
                    requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
                    requestJson.put("token", UserManager.getUserToken());
                    requestJson.put("bangType", clazz + "0");
                    response = HttpClient.request(ApiUrls.getDashiListUrl(), "POST", requestJson);
                } else {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("upk", UserManager.getUserId());
                    requestJson.put("deviceType", "1");
                    requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
                    requestJson.put("token", UserManager.getUserToken());
                    requestJson.put("bangType", clazz + "0");
                    requestJson.put("type", type);
                    response = HttpClient.request(ApiUrls.getTypeRemenDashiListUrl(), "POST", requestJson);
                }
            } else if ("4".equals(clazz)) {
                if ("-1".equals(type)) {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("upk", UserManager.getUserId());
                    requestJson.put("deviceType", "1");
                    requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
                    requestJson.put("token", UserManager.getUserToken());
                    requestJson.put("sourceType", "2");
                    response = HttpClient.request(ApiUrls.getLianhongNiupiListUrl(), "POST", requestJson);
                } else {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("upk", UserManager.getUserId());
                    requestJson.put("deviceType", "1");
                    requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
                    requestJson.put("token", UserManager.getUserToken());
                    requestJson.put("type", type);
                    response = HttpClient.request(ApiUrls.getTypeLianhongListUrl(), "POST", requestJson);
                }
            } else if ("6".equals(clazz)) {
                JSONObject requestJson = new JSONObject();
                requestJson.put("upk", UserManager.getUserId());
                requestJson.put("deviceType", "1");
                requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
                requestJson.put("token", UserManager.getUserToken());
                requestJson.put("type", type);
                response = HttpClient.request(ApiUrls.getNewjinDashiListUrl(), "POST", requestJson);
            }

            // A missing code falls back to "-1", so it takes the same 118 path as any other
            // non-200 code.
            String code = JsonParseUtils.getString(response, "code", "-1");
            if (!"200".equals(code)) {
                handler.post(new CallbackTask(118, getString(R.string.msg_invalid_request), resultCallback));
                return;
            }

            String ret = JsonParseUtils.getString(response, "ret", "{}");
            JSONObject retJson = new JSONObject(ret);

            // The ret field is a JSON string that is parsed a second time. Its state decides the
            // outcome: "-1" logs out (119), "1" carries the list, and anything else, including a
            // missing state that defaults to "0", is a failure (6).
            String rspCode = JsonParseUtils.getString(retJson, "state", "0");
            if ("-1".equals(rspCode)) {
                String rspMsg = JsonParseUtils.getString(retJson, "rspMsg", getString(R.string.login_code_error));
                handler.post(new CallbackTask(119, rspMsg, resultCallback));
            } else if ("1".equals(rspCode)) {
                JSONObject result = retJson.getJSONObject("result");
                JSONArray array = result.getJSONArray("data");
                // This local list shadows the rankList field, which stays untouched here. An empty
                // data array yields an empty list, and that shows the error layout once it is
                // displayed.
                ArrayList<StatisticsDetail> rankList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    StatisticsDetail data = new StatisticsDetail();
                    data.fillFromJson(item);
                    rankList.add(data);
                }

                handler.post(new CallbackTask(what, rankList, 0, resultCallback));
            } else {
                String rspMsg = JsonParseUtils.getString(retJson, "rspMsg", getString(R.string.request_failed_2));
                handler.post(new CallbackTask(6, rspMsg, resultCallback));
            }
        } catch (Exception e) {
            // Any exception, such as a malformed ret or a missing result or data entry, is
            // reported as the generic request failure.
            handler.post(new CallbackTask(6, getString(R.string.request_failed_2), resultCallback));
        }
    }

    /**
     * The count parameter is sent as the "count" field, and its values come from the picker list,
     * such as "10" or "100".
     */
    private void requestMoreDashi(final String clazz, final String type, String count, int what) {
        // Uses the same response handling and result codes as requestDashiList, but sends
        // bangType, type and count together to the count-rank URL.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("upk", UserManager.getUserId());
            requestJson.put("deviceType", "1");
            requestJson.put("deviceId", DeviceUtils.getDeviceId(this));
            requestJson.put("token", UserManager.getUserToken());
            requestJson.put("bangType", clazz + "0");
            requestJson.put("type", type);
            requestJson.put("count", count);
            JSONObject response = HttpClient.request(ApiUrls.getBangCountRankUrl(), "POST", requestJson);

            String code = JsonParseUtils.getString(response, "code", "-1");
            if (!"200".equals(code)) {
                handler.post(new CallbackTask(118, getString(R.string.msg_invalid_request), resultCallback));
                return;
            }

            String ret = JsonParseUtils.getString(response, "ret", "{}");
            JSONObject retJson = new JSONObject(ret);

            String rspCode = JsonParseUtils.getString(retJson, "state", "0");
            if ("-1".equals(rspCode)) {
                String rspMsg = JsonParseUtils.getString(retJson, "rspMsg", getString(R.string.login_code_error));
                handler.post(new CallbackTask(119, rspMsg, resultCallback));
            } else if ("1".equals(rspCode)) {
                JSONObject result = retJson.getJSONObject("result");
                JSONArray array = result.getJSONArray("data");
                ArrayList<StatisticsDetail> rankList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    StatisticsDetail data = new StatisticsDetail();
                    data.fillFromJson(item);
                    rankList.add(data);
                }

                // Set on the worker before the result is posted, and only on success, so a failed
                // picker request leaves the previous count in place for reloadList.
                pendingCount = count;
                handler.post(new CallbackTask(what, rankList, 0, resultCallback));
            } else {
                String rspMsg = JsonParseUtils.getString(retJson, "rspMsg", getString(R.string.request_failed_2));
                handler.post(new CallbackTask(6, rspMsg, resultCallback));
            }
        } catch (Exception e) {
            handler.post(new CallbackTask(6, getString(R.string.request_failed_2), resultCallback));
        }
    }

    /**
     * 选择最近期数
     */
    private void showCountPicker(int tag, View action) {
        // Ten choices from 10 to 100 in steps of 10. The index given to the callback maps back
        // into this array, so index 2 loads "30".
        final String[] counts = new String[]{"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
        // The first opening preselects index 9, which is "100", and later openings reopen at the
        // last chosen index.
        if (selectedCount < 0) {
            selectedCount = 9;
        }

        NumberPickerDialog picker = NumberPickerDialog.createWithValues(this, counts, selectedCount);
        picker.setCallback(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer index) {
                ActDashiMoreV3.this.selectedCount = index;
                // tag is the sort code of the tab that opened the picker, 8 as set by
                // updateChoiceTabs.
                adapter.setSortMode(tag);

                ActDashiMoreV3.this.findViewById(R.id.tv_choice_1).setSelected(false);
                ActDashiMoreV3.this.findViewById(R.id.tv_choice_2).setSelected(false);
                ActDashiMoreV3.this.findViewById(R.id.tv_choice_3).setSelected(false);
                ActDashiMoreV3.this.findViewById(R.id.tv_choice_4).setSelected(false);
                ActDashiMoreV3.this.findViewById(R.id.tv_choice_5).setSelected(false);
                ActDashiMoreV3.this.findViewById(R.id.tv_choice_6).setSelected(false);
                ActDashiMoreV3.this.findViewById(R.id.tv_choice_7).setSelected(false);
                action.setSelected(true);

                // Snapshots the list before the filtered result replaces the items. The snapshot
                // is skipped while a filtered list is already showing, so the saved list stays the
                // unfiltered one.
                if (!keepList) {
                    rankList = adapter.getItems();
                }
                // Code 77 turns filter mode on when the result arrives.
                loadDashiPage(counts[index], 77);
            }
        });
        picker.show();
        picker.setTitle("最近");
        picker.setMessage("期");
        // While no filtered list is showing, this snapshot is also taken when the picker only
        // opens, even if nothing is chosen.
        if (!keepList) {
            rankList = adapter.getItems();
        }
    }

    /**
     * 加载榜单
     *
     * @param what
     */
    private void loadFirstPage(final int what) {
        // Always requests clazz "1" for the current type. The progress dialog opened here is
        // closed by whichever result code the request ends with.
        if (busyList) return;
        busyList = true;

        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestDashiList("1", type, what);
                busyList = false;
            }
        });
    }

    /**
     * 按期加载
     *
     * @param count
     * @param what
     */
    private void loadDashiPage(final String count, final int what) {
        // Has its own flag, separate from busyList, so a picker load can start while a first-page
        // load is still running.
        if (busyDetail) return;
        busyDetail = true;

        // A progress dialog that another load already opened is reused, not shown a second time.
        if (!LoadingDialogUtils.isProgressDialogShowing()) {
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestMoreDashi("1", type, count, what);
                busyDetail = false;
            }
        });
    }

    /**
     * Replaces the postInfo of the first row whose post rid equals the given one and redraws only
     * that row. With no match or no items, the list is left as it is. Every row needs a non-null
     * postInfo, because its rid is read for the comparison.
     */
    public void updateItem(IssueInfo postInfo) {
        if (null == adapter) return;

        int itemPosition = -1;
        // The cast relies on the adapter holding an ArrayList. The row is edited in place and the
        // list is set back before the single-row notify.
        ArrayList<StatisticsDetail> items = (ArrayList<StatisticsDetail>) adapter.getItems();
        if (null != items) {
            for (int i = 0; i < items.size(); i++) {
                StatisticsDetail item = items.get(i);
                if (item.postInfo.rid.equals(postInfo.rid)) {
                    item.postInfo = postInfo;
                    itemPosition = i;
                    break;
                }
            }

            if (itemPosition >= 0)  {
                adapter.setItems(items);
                adapter.notifyItemChanged(itemPosition);
            }
        }
    }

    /**
     * Replaces the items, re-sorts them with the adapter's current sort mode and redraws
     * everything. A null or empty list shows the error layout instead of rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void showList(ArrayList<StatisticsDetail> list) {
        adapter.setItems(list);
        adapter.sortList();
        adapter.notifyDataSetChanged();

        if (null == list || list.size() == 0) {
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onFirstPageLoaded(final ArrayList<StatisticsDetail> list) {
        if (null == adapter) return;

        // List type "1" matches the clazz used for every request in this activity.
        adapter.setListType("1");
        adapter.setRankType(type, typeDesc);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();

        // Rebuilding the tabs also clicks the first one, which sets sort mode 1 for the newly set
        // items.
        ActDashiMoreV3.this.updateChoiceTabs("1", type);

        if (list.size() == 0) {
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        }
    }

    /**
     * In this class only resultCallback and tabClickListener change the flag.
     */
    public void setFilterMode(boolean keepList) {
        this.keepList = keepList;
    }

    /**
     * Rebuilds the seven sort tabs. Each visible tab gets its text, its sort code in
     * tag_data_first and the shared tabClickListener, and then the first tab is clicked so that
     * code 1 is active. A type of "-1", or a clazz other than 1, 2, 3 and 6, hides every tab.
     */
    public void updateChoiceTabs(String clazz, String type) {
        final TextView tvChoice1 = (TextView) findViewById(R.id.tv_choice_1);
        final TextView tvChoice2 = (TextView) findViewById(R.id.tv_choice_2);
        final TextView tvChoice3 = (TextView) findViewById(R.id.tv_choice_3);
        final TextView tvChoice4 = (TextView) findViewById(R.id.tv_choice_4);
        final TextView tvChoice5 = (TextView) findViewById(R.id.tv_choice_5);
        final TextView tvChoice6 = (TextView) findViewById(R.id.tv_choice_6);
        final TextView tvChoice7 = (TextView) findViewById(R.id.tv_choice_7);
        if ("1".equals(clazz) || "2".equals(clazz) || "3".equals(clazz) || "6".equals(clazz)) {
            if ("-1".equals(type)) {
                tvChoice1.setVisibility(View.GONE);
                tvChoice2.setVisibility(View.GONE);
                tvChoice3.setVisibility(View.GONE);
                tvChoice4.setVisibility(View.GONE);
                tvChoice5.setVisibility(View.GONE);
                tvChoice6.setVisibility(View.GONE);
                tvChoice7.setVisibility(View.GONE);
            } else {
                // Types 18 to 21 get six tabs with codes 1, 2, 3, 6, 7 and 8, where code 8 opens
                // the count picker. The sixth tab is hidden for clazz 6, and the seventh tab is
                // not used.
                if ("18".equals(type) || "19".equals(type) || "20".equals(type) || "21".equals(type)) {
                    tvChoice1.setVisibility(View.VISIBLE);
                    tvChoice1.setSelected(false);
                    tvChoice1.setText(R.string.str_huibaolv);
                    tvChoice1.setTag(R.id.tag_data_first, 1);
                    tvChoice1.setOnClickListener(tabClickListener);

                    tvChoice2.setVisibility(View.VISIBLE);
                    tvChoice2.setSelected(false);
                    tvChoice2.setText(R.string.str_mingzhongcishu);
                    tvChoice2.setTag(R.id.tag_data_first, 2);
                    tvChoice2.setOnClickListener(tabClickListener);

                    tvChoice3.setVisibility(View.VISIBLE);
                    tvChoice3.setSelected(false);
                    tvChoice3.setText(R.string.str_lianzhongzuiduo);
                    tvChoice3.setTag(R.id.tag_data_first, 3);
                    tvChoice3.setOnClickListener(tabClickListener);

                    tvChoice4.setVisibility(View.VISIBLE);
                    tvChoice4.setSelected(false);
                    tvChoice4.setText(R.string.str_dashiqiling);
                    tvChoice4.setTag(R.id.tag_data_first, 6);
                    tvChoice4.setOnClickListener(tabClickListener);

                    tvChoice5.setVisibility(View.VISIBLE);
                    tvChoice5.setSelected(false);
                    tvChoice5.setText(R.string.str_dashicishu);
                    tvChoice5.setTag(R.id.tag_data_first, 7);
                    tvChoice5.setOnClickListener(tabClickListener);

                    tvChoice6.setVisibility("6".equals(clazz) ? View.GONE : View.VISIBLE);
                    tvChoice6.setSelected(false);
                    tvChoice6.setText(R.string.str_rongcuocishu);
                    tvChoice6.setTag(R.id.tag_data_first, 8);
                    tvChoice6.setOnClickListener(tabClickListener);

                    tvChoice7.setVisibility(View.GONE);

                    // performClick runs tabClickListener at once, which applies sort code 1 and
                    // marks this tab selected.
                    tvChoice1.performClick();
                } else {
                    // All other types get seven tabs with codes 1 to 7 and no picker tab.
                    tvChoice1.setVisibility(View.VISIBLE);
                    tvChoice1.setSelected(false);
                    tvChoice1.setText(R.string.str_huibaolv);
                    tvChoice1.setTag(R.id.tag_data_first, 1);
                    tvChoice1.setOnClickListener(tabClickListener);

                    tvChoice2.setVisibility(View.VISIBLE);
                    tvChoice2.setSelected(false);
                    tvChoice2.setText(R.string.str_mingzhongcishu);
                    tvChoice2.setTag(R.id.tag_data_first, 2);
                    tvChoice2.setOnClickListener(tabClickListener);

                    tvChoice3.setVisibility(View.VISIBLE);
                    tvChoice3.setSelected(false);
                    tvChoice3.setText(R.string.str_lianzhongzuiduo);
                    tvChoice3.setTag(R.id.tag_data_first, 3);
                    tvChoice3.setOnClickListener(tabClickListener);

                    tvChoice4.setVisibility(View.VISIBLE);
                    tvChoice4.setSelected(false);
                    tvChoice4.setText(R.string.str_zhugongzhongduo);
                    tvChoice4.setTag(R.id.tag_data_first, 4);
                    tvChoice4.setOnClickListener(tabClickListener);

                    tvChoice5.setVisibility(View.VISIBLE);
                    tvChoice5.setSelected(false);
                    tvChoice5.setText(R.string.str_zhongdianzhongduo);
                    tvChoice5.setTag(R.id.tag_data_first, 5);
                    tvChoice5.setOnClickListener(tabClickListener);

                    tvChoice6.setVisibility(View.VISIBLE);
                    tvChoice6.setSelected(false);
                    tvChoice6.setText(R.string.str_dashiqiling);
                    tvChoice6.setTag(R.id.tag_data_first, 6);
                    tvChoice6.setOnClickListener(tabClickListener);

                    tvChoice7.setVisibility(View.VISIBLE);
                    tvChoice7.setSelected(false);
                    tvChoice7.setText(R.string.str_dashicishu);
                    tvChoice7.setTag(R.id.tag_data_first, 7);
                    tvChoice7.setOnClickListener(tabClickListener);

                    tvChoice1.performClick();
                }
            }
        } else {
            tvChoice1.setVisibility(View.GONE);
            tvChoice2.setVisibility(View.GONE);
            tvChoice3.setVisibility(View.GONE);
            tvChoice4.setVisibility(View.GONE);
            tvChoice5.setVisibility(View.GONE);
            tvChoice6.setVisibility(View.GONE);
            tvChoice7.setVisibility(View.GONE);
        }
    }

    /**
     * Triggered by MainHandler code 131. It runs the buy-with-predict request on a worker under
     * its own in-flight flag and hands the helper this handler for the result.
     */
    protected void runPostAction(final purchase.BuyRequest info) {
        if (postActionRunning) return;
        postActionRunning = true;

        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                PostPurchaseHelper.requestBuyPostWithPredict(ActDashiMoreV3.this, handler, info);
                postActionRunning = false;
            }
        });
    }

    /**
     * Triggered by code 134 and runs the plain buy request. Its flag is separate from
     * postActionRunning, so both kinds of request can run at the same time.
     */
    protected void runPostToggle(final purchase.BuyRequest info) {
        if (postRemoveRunning) return;
        postRemoveRunning = true;

        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                PostPurchaseHelper.requestBuyPost(ActDashiMoreV3.this, handler, info);
                postRemoveRunning = false;
            }
        });
    }

    ////////////////////////////////////////\  Override   \////////////////////////////////////////

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Builds the adapter and its click listeners, the list, the watermark and the expand
        // action, and then starts the first-page load with code 75.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actdashimore_v3);

        type = getIntent().getStringExtra("type");
        // A missing or empty type extra closes the screen.
        if (TextUtils.isEmpty(type)) {
            finish();
        }

        // 标题栏
        typeDesc = getIntent().getStringExtra("typeDesc");
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(typeDesc);
        NoOpHooks.trackPage(this, typeDesc);

        adapter = new MingrenbangAdapter();
        adapter.setImageLoader(new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE));
        // Row clicks and post-info clicks both open the detail screen with the user's name and
        // upk, the adapter's rank type, and the thumbnail url and etag.
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, Object data) {
                StatisticsDetail item = (StatisticsDetail) data;

                Intent postIntent = new Intent();
                postIntent.setClass(ActDashiMoreV3.this, ActDashiDetailV3.class);
                postIntent.putExtra("name", item.userInfo.name);
                postIntent.putExtra("upk", item.userInfo.upk);
                if ("-1".equals(adapter.rankType)) {
                    postIntent.putExtra("type", adapter.rankType);
                } else {
                    postIntent.putExtra("type", adapter.rankType);
                }
                postIntent.putExtra("img", item.userInfo.ossThumb.url);
                postIntent.putExtra("etag", item.userInfo.ossThumb.etag);
                startActivity(postIntent);
            }
        });
        // Avatar clicks and unpaid clicks open the user profile. These listeners read the row from
        // the view's tag_data_first tag, which the adapter has to set.
        adapter.setHeadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsDetail item = (StatisticsDetail) v.getTag(R.id.tag_data_first);
                Intent postIntent = new Intent();
                postIntent.setClass(ActDashiMoreV3.this, ActViewUser.class);
                postIntent.putExtra("upk", item.userInfo.upk);
                startActivity(postIntent);
            }
        });
        adapter.setPostInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsDetail item = (StatisticsDetail) v.getTag(R.id.tag_data_first);
                Intent postIntent = new Intent();
                postIntent.setClass(ActDashiMoreV3.this, ActDashiDetailV3.class);
                postIntent.putExtra("name", item.userInfo.name);
                postIntent.putExtra("upk", item.userInfo.upk);
                if ("-1".equals(adapter.rankType)) {
                    postIntent.putExtra("type", adapter.rankType);
                } else {
                    postIntent.putExtra("type", adapter.rankType);
                }
                postIntent.putExtra("img", item.userInfo.ossThumb.url);
                postIntent.putExtra("etag", item.userInfo.ossThumb.etag);
                startActivity(postIntent);
            }
        });
        adapter.setUnpaidClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsDetail item = (StatisticsDetail) v.getTag(R.id.tag_data_first);
                Intent postIntent = new Intent();
                postIntent.setClass(ActDashiMoreV3.this, ActViewUser.class);
                postIntent.putExtra("upk", item.userInfo.upk);
                startActivity(postIntent);
            }
        });
        // Paid posts go through the purchase dialog, with the action string taken from
        // tag_data_second. The post rid fills both id arguments.
        adapter.setPayInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsDetail item = (StatisticsDetail) v.getTag(R.id.tag_data_first);
                String action = (String) v.getTag(R.id.tag_data_second);
                PostPurchaseHelper.showPurchaseDialogWithTips(ActDashiMoreV3.this, ActDashiMoreV3.this.handler, null,
                        item.postInfo.price, item.postInfo.rid, item.postInfo.rid, item.userInfo.upk, item.userInfo.name, item.postInfo.countryIssue, action);
            }
        });
        adapter.setFreeInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 800ms 内的重复点击忽略
                Long tag = (Long) v.getTag(R.id.tag_data_last_time);
                // Only accepted clicks store a new time, so the window counts from the last
                // request sent. Clicks at 1000 ms and 1500 ms send once, and a third click at 1900
                // ms sends again because 900 > 800.
                if (null != tag && System.currentTimeMillis() - tag <= 800) return;
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                StatisticsDetail item = (StatisticsDetail) v.getTag(R.id.tag_data_first);
                String action = (String) v.getTag(R.id.tag_data_second);
                // Free posts skip the dialog and send the buy request straight to the handler,
                // which later runs runPostAction or runPostToggle.
                PostPurchaseHelper.sendBuyRequest(ActDashiMoreV3.this.handler, item.postInfo.rid, item.postInfo.rid, action);
            }
        });

        RecyclerView listView = findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        MrbListViewWatermark listViewWatermark = findViewById(R.id.watermark);
        listViewWatermark.setWatermark(getString(R.string.app_name), OnlineConfig.getWatermarkDomain(), getString(R.string.app_name));

        final TextView tvAction = findViewById(R.id.tv_action);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_arrow_up, null);
        if (null != drawable) {
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first. With empty bounds, the arrow would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvAction.setCompoundDrawables(null, null, drawable, null);
        }
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleExpand((TextView) v);
            }
        });

        ((TextView) findViewById(R.id.tv_subtitle)).setText("10期榜 - " + typeDesc);

        // Code 75 makes the result reset filter mode and rebuild the tabs. onResume then runs
        // reloadList as well.
        loadFirstPage(75);
    }

    @Override
    protected void onDestroy() {
        // Drops any messages and CallbackTasks still queued, so they do not run against the
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The same label is passed in onResume, which ties the saved pause time to the ad check
        // there.
        ActivityHelper.saveLastPauseTime(this, "更多大师-ActDashiMoreV3");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this,  "更多大师-ActDashiMoreV3");
        // The secure flag is turned on when the online config value is "0" and off otherwise, and
        // it is checked again on every resume.
        if ("0".equals(OnlineConfig.getMoreDashi())) {
            ActivityHelper.setSecureFlag(this, true);
        } else {
            ActivityHelper.setSecureFlag(this, false);
        }
        // Both steps run on every resume, including the first one right after onCreate.
        refreshFooter();
        reloadList();
    }
}
