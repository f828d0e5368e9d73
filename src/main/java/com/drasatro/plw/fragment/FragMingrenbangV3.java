/*
 * Views are bound once in onCreateView. Every network or database job runs on ThreadPoolUtils and
 * reports back only through RankHandler messages on the main thread, which then touch the views.
 * Each tab keeps one RankAdapter of groups in adapterCache. A tab switch first reads the SQLite
 * cache (73) and then asks the server (72), whose reply rewrites the cache and triggers another
 * read. A group's ranking arrives as 75 (fresh), 137 (refresh) or 77 (count-based) and fills
 * MingrenbangAdapter; the loading flags and the summaryLoading set block duplicate requests, while
 * rankSeq drops stale ranking replies.
 */
package com.drasatro.plw.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.act.dashi.ActDashiDetailV3;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.mingrenbang.MingrenbangAdapter;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.share.NumberPickerDialog;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.recycler.MRefreshListView;
import com.drasatro.plw.component.watermark.MrbListViewWatermark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import purchase.BuyRequest;
import rank.list.RankAdapter;

/**
 * The leaderboard tab of the main screen (名人堂). Like the full-screen ActMingrenbang: the bang
 * tabs (10期, 20期, 30期, 连中, 新晋) each load their groups from the summary path (cached in
 * table_summary_tag), the groups fill the left column, and the selected group's ranking is loaded
 * from the leaderboard lists and shown sortable on the right. A row opens the master's records, a
 * head opens the user's page, and a locked post is bought through PostPurchaseHelper.
 * ActMain stores an open parameter (AppPrefs.setOpenParamMingrenbang: 1 10期, 2 20期, 3 30期,
 * 4 连中) before switching to this tab; it is consumed once when the tab shows.
 */
public class FragMingrenbangV3 extends Fragment {
    /**
     * The seven sort buttons in screen order; updateChoiceButtons fills the first n and hides the
     * rest, so a button's index lines up with the mode and label arrays.
     */
    private static final int[] CHOICE_IDS = {R.id.tv_choice_1, R.id.tv_choice_2, R.id.tv_choice_3,
            R.id.tv_choice_4, R.id.tv_choice_5, R.id.tv_choice_6, R.id.tv_choice_7};

    View rootView;
    View panelView;
    ListView rankListView;
    MRefreshListView refreshList;
    MingrenbangAdapter listAdapter;
    RankAdapter rankAdapter;
    /**
     * One group adapter per bang type, so returning to a tab reuses its loaded groups and its
     * selected index.
     */
    final Map<String, RankAdapter> adapterCache = new HashMap<>();
    /**
     * The tab view now selected; its tag is the bang type, which updateGroups compares to decide
     * whether a reply belongs to the shown tab.
     */
    View selectedBangView;
    RankHandler handler;

    /** True while the list shows a count-based ranking; savedItems then holds the plain one. */
    boolean countMode = false;
    /**
     * The plain ranking saved when a count load is chosen; choiceListener restores it on leaving
     * count mode.
     */
    List<StatisticsDetail> savedItems;
    /**
     * The count of the last successful count load; reloadCurrentList repeats it.
     */
    String lastCount;
    /**
     * Index into the count picker's values; -1 means none chosen yet, and the picker then opens on
     * the last value.
     */
    int choicePosition = -1;

    /**
     * Each flag is set on the main thread before its job starts and cleared by the worker, so a
     * second request of the same kind is refused meanwhile.
     */
    volatile boolean loadingCount, loadingTime, buying;
    /**
     * Bang types with a summary request in flight; a failed add means the same tab is already
     * loading and the call is skipped.
     */
    private final Set<String> summaryLoading = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Bumped by every ranking request; a reply is posted only if no later request has started
     * since.
     */
    private volatile int rankSeq;

    /**
     * Main-looper handler that turns worker results into view updates; it holds the fragment
     * weakly so queued messages do not keep it alive.
     */
    static class RankHandler extends Handler {
        final WeakReference<FragMingrenbangV3> ref;

        RankHandler(FragMingrenbangV3 fragment) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            FragMingrenbangV3 f = ref.get();
            // Messages that arrive after the view is destroyed or the fragment is detached are
            // dropped.
            if (f == null || f.getActivity() == null || f.rootView == null) return;
            Activity activity = f.getActivity();
            switch (msg.what) {
                // 72 starts a server load, 73 reads the cache, and 74 delivers the groups of the
                // type stored in the message bundle.
                case 72:
                    f.startSummaryLoad((String) msg.obj);
                    break;
                case 73:
                    f.loadCachedGroups((String) msg.obj);
                    break;
                case 74:
                    LoadingDialogUtils.dismiss();
                    f.updateGroups(msg.getData().getString("type"), (ArrayList<ListInfo>) msg.obj);
                    break;
                // 75 is a fresh group ranking and also leaves count mode; 137 is a refresh that
                // keeps the chosen sort; 77 is a count-based ranking and enters count mode.
                case 75:
                    LoadingDialogUtils.dismiss();
                    f.countMode = false;
                    f.onRankLoaded((ArrayList<StatisticsDetail>) msg.obj, true);
                    break;
                case 137:
                    LoadingDialogUtils.dismiss();
                    f.onRankLoaded((ArrayList<StatisticsDetail>) msg.obj, false);
                    break;
                case 77:
                    LoadingDialogUtils.dismiss();
                    f.countMode = true;
                    f.setRankItems((ArrayList<StatisticsDetail>) msg.obj);
                    break;
                case 76:
                    LoadingDialogUtils.dismiss();
                    f.showUpdateTime((String) msg.obj);
                    break;
                // 138 carries the reply's busyDesc, posted right after each ranking.
                case 138:
                    f.showBusyDesc((String) msg.obj);
                    break;
                // 131 and 134 start a purchase, with and without prediction; 132/135 report
                // success and 133/136 failure.
                case 131:
                    f.startBuy((BuyRequest) msg.obj, true);
                    break;
                case 134:
                    f.startBuy((BuyRequest) msg.obj, false);
                    break;
                case 132:
                case 135:
                    // The success dialog gets this handler; an updated post, when sent, replaces
                    // the matching row's post.
                    PostPurchaseHelper.showPurchaseSuccessDialog(activity, this, msg.arg1);
                    if (msg.obj != null) {
                        f.updateItemDetail((IssueInfo) msg.obj);
                    }
                    LoadingDialogUtils.dismiss();
                    break;
                case 133:
                case 136: {
                    LoadingDialogUtils.dismiss();
                    // A failure with no reason falls back to the generic busy toast.
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        DialogUtils.showMessageDialog(activity, R.string.dialog_tips, text, R.string.sure, null);
                    } else {
                        ToastUtils.showToast(activity, R.string.system_busy);
                    }
                    break;
                }
                case 117:
                    LoadingDialogUtils.dismiss();
                    DialogUtils.showMessageDialog(activity, R.string.dialog_tips, (String) msg.obj, R.string.dlg_btn_sure, null);
                    break;
                // 34 only shows a toast and leaves any loading dialog up.
                case 34:
                    if (msg.obj != null) ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                // 6 and 118 are the failure codes posted by resultOf and the workers' catch
                // blocks; a null text shows the generic failure.
                case 6:
                case 118:
                    LoadingDialogUtils.dismiss();
                    ToastUtils.showToast(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.request_failed));
                    break;
                // 119 is reply state -1, passed to UserManager to log the user out with the
                // message.
                case 119:
                    LoadingDialogUtils.dismiss();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_mingrenbang_v3, container, false);
        handler = new RankHandler(this);
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops queued messages; workers still running may post later, and handleMessage then
        // finds rootView null and ignores them.
        handler.removeCallbacksAndMessages(null);
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onHiddenChanged together cover both ways the tab becomes visible: coming
        // back while shown, and being unhidden while resumed.
        if (!isHidden()) onShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) onShown();
    }

    /**
     * Every time the tab shows: badges, footer and notice are refreshed; then a pending open
     * parameter picks the tab, the first showing opens the 10期 tab, and later ones reload the
     * shown group.
     */
    void onShown() {
        // Skipped when the view does not exist.
        if (rootView == null) return;
        updateBangBadges();
        updateFooter();
        showUpdateNotice();
        int param = AppPrefs.getOpenParamMingrenbang();
        // The parameter is cleared before the click so it opens its tab only once.
        if (param > 0) {
            AppPrefs.setOpenParamMingrenbang(0);
            // Example: param 3 selects iv_bang30, while 1 or any value other than 2 to 4 selects
            // iv_bang10.
            int id = param == 2 ? R.id.iv_bang20 : param == 3 ? R.id.iv_bang30 : param == 4 ? R.id.iv_lianhong : R.id.iv_bang10;
            // performClick runs tabListener, so the tab is selected and its groups loaded just as
            // on a user tap.
            panelView.findViewById(id).performClick();
        } else if (selectedBangView == null) {
            panelView.findViewById(R.id.iv_bang10).performClick();
        } else {
            // Later showings keep the tab and group and only reload the ranking.
            reloadCurrentList();
        }
    }

    private void bindViews() {
        rootView.findViewById(R.id.btn_shuoming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActWebView.class);
                intent.putExtra("url", getString(R.string.url_v2_mingrenbang_shuoming) + "?upk=" + UserManager.getUserId());
                intent.putExtra("title", getString(R.string.mingrenbang));
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.btn_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the update time of the group adapter's selected type; nothing happens
                // before groups are bound.
                if (rankAdapter != null) startTimeLoad(rankAdapter.getSelectedType());
            }
        });

        panelView = rootView.findViewById(R.id.content_dashi);
        rankListView = (ListView) panelView.findViewById(R.id.lv_group);
        // Tapping the selected tab again does nothing; any other tab takes the selection and
        // switches to the bang type held in its tag.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBangView == v) return;
                if (selectedBangView != null) selectedBangView.setSelected(false);
                v.setSelected(true);
                selectedBangView = v;
                switchBang((String) v.getTag());
            }
        };
        for (int id : new int[]{R.id.iv_bang10, R.id.iv_bang20, R.id.iv_bang30, R.id.iv_lianhong, R.id.iv_xinjin}) {
            panelView.findViewById(id).setOnClickListener(tabListener);
        }

        listAdapter = new MingrenbangAdapter();
        listAdapter.setImageLoader(new ImageLoader(getContext(), AppConstants.CacheType.HEAD_CACHE));
        listAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                openDetail((StatisticsDetail) data);
            }
        });
        listAdapter.setPostInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail((StatisticsDetail) view.getTag(R.id.tag_data_first));
            }
        });
        View.OnClickListener userListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsDetail item = (StatisticsDetail) view.getTag(R.id.tag_data_first);
                Intent intent = new Intent(getActivity(), ActViewUser.class);
                intent.putExtra("upk", item.userInfo.upk);
                startActivity(intent);
            }
        };
        listAdapter.setHeadClickListener(userListener);
        listAdapter.setUnpaidClickListener(userListener);
        listAdapter.setPayInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsDetail item = (StatisticsDetail) view.getTag(R.id.tag_data_first);
                String rankName = (String) view.getTag(R.id.tag_data_second);
                // The same rid fills both id arguments; the view's second tag holds the group's
                // name.
                PostPurchaseHelper.showPurchaseDialogWithTips(getActivity(), handler, null, item.postInfo.price,
                        item.postInfo.rid, item.postInfo.rid, item.userInfo.upk, item.userInfo.name,
                        item.postInfo.countryIssue, rankName);
            }
        });
        listAdapter.setFreeInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 800 ms debounce, so a double tap sends one request.
                Long last = (Long) view.getTag(R.id.tag_data_last_time);
                // Example: a second tap 500 ms after the first is ignored, while one 900 ms later
                // sends again.
                if (last != null && System.currentTimeMillis() - last <= 800) return;
                view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                StatisticsDetail item = (StatisticsDetail) view.getTag(R.id.tag_data_first);
                String rankName = (String) view.getTag(R.id.tag_data_second);
                PostPurchaseHelper.sendBuyRequest(handler, item.postInfo.rid, item.postInfo.rid, rankName);
            }
        });

        refreshList = (MRefreshListView) panelView.findViewById(R.id.refreshList);
        // Both pull gestures are off; the list is reloaded by the tabs, groups and sort buttons
        // instead.
        refreshList.getRefreshLayout().setEnableRefresh(false);
        refreshList.getRefreshLayout().setEnableLoadMore(false);
        refreshList.setAdapter(listAdapter);

        MrbListViewWatermark watermark = (MrbListViewWatermark) panelView.findViewById(R.id.watermark);
        // The app name is both the first and the last watermark line, with the configured domain
        // between them.
        watermark.setWatermark(getString(R.string.app_name), OnlineConfig.getWatermarkDomain(), getString(R.string.app_name));

        panelView.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listAdapter.toggleExpand((TextView) v);
            }
        });

        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a group marks it in the adapter and starts a fresh ranking load (75),
                // which rebuilds the sort buttons.
                if (rankAdapter == null) return;
                rankAdapter.select(position);
                rankAdapter.notifyDataSetChanged();
                startRankLoad(rankAdapter.getItem(position), 75);
            }
        });
    }

    private void openDetail(StatisticsDetail item) {
        Intent intent = new Intent(getActivity(), ActDashiDetailV3.class);
        intent.putExtra("name", item.userInfo.name);
        intent.putExtra("upk", item.userInfo.upk);
        intent.putExtra("type", listAdapter.rankType);
        // The thumbnail extras are added only when the user has a thumbnail.
        if (item.userInfo.ossThumb != null) {
            intent.putExtra("img", item.userInfo.ossThumb.url);
            intent.putExtra("etag", item.userInfo.ossThumb.etag);
        }
        startActivity(intent);
    }

    /** A tab with groups already loaded is bound at once; otherwise the cache, then the server. */
    void switchBang(String bangType) {
        RankAdapter cached = adapterCache.get(bangType);
        // An adapter with no items counts as not loaded, so an empty result is loaded again on the
        // next switch.
        if (cached != null && cached.getCount() != 0) {
            bindGroups(cached);
        } else {
            // The cache read (73) is queued before the server request (72), so cached groups show
            // while the request runs; the server reply posts 73 again once the cache holds the new
            // data.
            handler.sendMessage(handler.obtainMessage(73, bangType));
            handler.sendMessage(handler.obtainMessage(72, bangType));
        }
    }

    void updateGroups(String bangType, ArrayList<ListInfo> groups) {
        RankAdapter adapter = adapterCache.get(bangType);
        // The first reply for a type creates its adapter, keyed by that bang type.
        if (adapter == null) {
            adapter = new RankAdapter(getContext());
            adapter.setKey(bangType);
            adapterCache.put(bangType, adapter);
        }
        // A null list keeps the adapter's current items.
        if (groups != null) adapter.setItems(groups);
        // Only the tab on screen is bound; a late reply for another tab just fills its cache.
        if (selectedBangView != null && bangType.equals(selectedBangView.getTag())) {
            bindGroups(adapter);
        }
    }

    void bindGroups(RankAdapter adapter) {
        rankListView.setAdapter(adapter);
        rankAdapter = adapter;
        // Binding always reloads the selected group's ranking; example: a selected index of 8
        // scrolls to row 3 so the group shows five rows down.
        ListInfo info = adapter.getItem(adapter.selectedIndex);
        if (info != null) startRankLoad(info, 75);
        if (adapter.selectedIndex > 5) rankListView.setSelection(adapter.selectedIndex - 5);
    }

    void reloadCurrentList() {
        if (rankAdapter == null) return;
        ListInfo info = rankAdapter.getItem(rankAdapter.selectedIndex);
        if (info == null) return;
        // In count mode the last count is loaded again (77) so the list keeps its count-based
        // order; otherwise a refresh (137) keeps the chosen sort.
        if (countMode && !TextUtils.isEmpty(lastCount)) {
            startCountLoad(info, lastCount, 77);
        } else {
            startRankLoad(info, 137);
        }
    }

    /** Reads the groups cached by loadSummary and posts them as 74 (an empty list when none). */
    void loadCachedGroups(final String bangType) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ListInfo> groups = new ArrayList<>();
                try {
                    // The tag matches the one startSummaryLoad writes; for bang type "2" it is
                    // dashi_bang_type_summary_2.
                    String where = "where [tag] = \"dashi_bang_type_summary_" + bangType + "\"";
                    String data = SqliteManager.getInstance().queryString("table_summary_tag", "data", where);
                    // A missing row parses as an empty array and a parse error leaves groups
                    // empty; either way 74 is posted, so the tab is still bound.
                    groups = parseGroups(bangType, new JSONArray(TextUtils.isEmpty(data) ? "[]" : data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage(74, groups);
                Bundle bundle = new Bundle();
                bundle.putString("type", bangType);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    static ArrayList<ListInfo> parseGroups(String bangType, JSONArray array) throws Exception {
        ArrayList<ListInfo> groups = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ListInfo info = new ListInfo();
            // Each group keeps its tab's bang type in name, its group type in icon and its label
            // in desc; the ranking loads, sort buttons and subtitle read these fields.
            info.name = bangType;
            info.icon = JsonParseUtils.optString(item, "type", "");
            info.desc = JsonParseUtils.optString(item, "typeDesc", "");
            groups.add(info);
        }
        return groups;
    }

    /**
     * Common fields of every request; deviceType is fixed to "1".
     */
    private JSONObject params() throws Exception {
        JSONObject para = new JSONObject();
        para.put("upk", UserManager.getUserId());
        para.put("deviceType", "1");
        para.put("deviceId", DeviceUtils.getDeviceId(getContext()));
        para.put("token", UserManager.getUserToken());
        return para;
    }

    /**
     * The "result" object of a successful reply; null after posting 118 (bad reply), 119 (state
     * "-1") or 6 (other states).
     */
    private JSONObject resultOf(JSONObject reply, Activity activity) throws Exception {
        // Any code other than 200, including a missing code (read as -1), counts as a bad reply.
        if (!"200".equals(JsonParseUtils.optString(reply, "code", "-1"))) {
            handler.sendMessage(handler.obtainMessage(118, activity.getString(R.string.msg_invalid_request)));
            return null;
        }
        // ret arrives as a JSON string inside the reply and is parsed again; a missing ret becomes
        // an empty object, so its state reads as 0 and is reported as 6.
        JSONObject ret = new JSONObject(JsonParseUtils.optString(reply, "ret", "{}"));
        String state = JsonParseUtils.optString(ret, "state", "0");
        if ("-1".equals(state)) {
            handler.sendMessage(handler.obtainMessage(119, JsonParseUtils.optString(ret, "rspMsg", activity.getString(R.string.login_code_error))));
            return null;
        }
        if (!"1".equals(state)) {
            handler.sendMessage(handler.obtainMessage(6, JsonParseUtils.optString(ret, "rspMsg", activity.getString(R.string.request_failed_2))));
            return null;
        }
        // getJSONObject throws when result is absent, and the callers' catch turns that into 6.
        return ret.getJSONObject("result");
    }

    void startSummaryLoad(final String bangType) {
        final Activity activity = getActivity();
        // A second request for a tab already loading is dropped; the set's add both checks and
        // marks.
        if (activity == null || !summaryLoading.add(bangType)) return;
        // The dialog is shown only if not already up, so overlapping loads share one and the first
        // reply to arrive dismisses it.
        if (!LoadingDialogUtils.isShowing()) {
            LoadingDialogUtils.show(activity, R.string.progress_title, R.string.progress_message_dealing);
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = params();
                    para.put("bangType", bangType);
                    JSONObject result = resultOf(HttpClient.request(ApiUrls.getDashiSummaryUrl(), "POST", para), activity);
                    if (result != null) {
                        JSONArray data = result.getJSONArray("data");
                        SqliteManager db = SqliteManager.getInstance();
                        // The old row is deleted before the insert, so each tab keeps one cached
                        // row.
                        db.delete("table_summary_tag", "[tag]=?", new String[]{"dashi_bang_type_summary_" + bangType});
                        ContentValues values = new ContentValues();
                        values.put("tag", "dashi_bang_type_summary_" + bangType);
                        values.put("data", data.toString());
                        db.insert("table_summary_tag", values);
                        // Success re-reads the cache instead of posting the groups directly, so
                        // both paths bind through loadCachedGroups.
                        handler.sendMessage(handler.obtainMessage(73, bangType));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
                // Reached after success, a rejected reply or an exception alike, so the tab can
                // always be loaded again.
                summaryLoading.remove(bangType);
            }
        });
    }

    /**
     * The ranking of one group: the 10/20/30期 tabs send bangType with a trailing "0" ("1" ->
     * "10"); group type "-1" is the overall list of a tab.
     */
    void startRankLoad(final ListInfo info, final int what) {
        final Activity activity = getActivity();
        if (info == null || activity == null) return;
        // The sequence is taken on the main thread before the worker starts and compared with
        // rankSeq when the reply arrives.
        final int seq = ++rankSeq;
        if (!LoadingDialogUtils.isShowing()) {
            LoadingDialogUtils.show(activity, R.string.progress_title, R.string.progress_message_dealing);
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String type = info.name, group = info.icon;
                    JSONObject para = params();
                    String url;
                    // Routing: the 4 tab uses its overall list or a per-group list; the 6 tab
                    // always sends the group; the other tabs send bangType with the trailing 0,
                    // plus the group unless it is -1.
                    if ("4".equals(type)) {
                        if ("-1".equals(group)) {
                            para.put("sourceType", "2");
                            url = ApiUrls.getLianhongNiupiListUrl();
                        } else {
                            para.put("type", group);
                            url = ApiUrls.getTypeLianhongListUrl();
                        }
                    } else if ("6".equals(type)) {
                        para.put("type", group);
                        url = ApiUrls.getNewjinDashiListUrl();
                    } else {
                        para.put("bangType", type + "0");
                        if ("-1".equals(group)) {
                            url = ApiUrls.getDashiListUrl();
                        } else {
                            para.put("type", group);
                            url = ApiUrls.getTypeRemenDashiListUrl();
                        }
                    }
                    JSONObject result = resultOf(HttpClient.request(url, "POST", para), activity);
                    // A reply overtaken by a newer request is dropped silently, and the loading
                    // dialog stays until a later message dismisses it.
                    if (result != null && seq == rankSeq) {
                        handler.sendMessage(handler.obtainMessage(what, parseRanking(result)));
                        // busyDesc is posted after the ranking so it updates along with the new
                        // list; an empty one hides the label.
                        handler.sendMessage(handler.obtainMessage(138, JsonParseUtils.optString(result, "busyDesc", "")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    /** The ranking over the last count issues (the 容错次数 sort). */
    void startCountLoad(final ListInfo info, final String count, final int what) {
        final Activity activity = getActivity();
        // Unlike ranking loads, a count load is refused while another runs rather than superseded.
        if (info == null || loadingCount || activity == null) return;
        loadingCount = true;
        if (!LoadingDialogUtils.isShowing()) {
            LoadingDialogUtils.show(activity, R.string.progress_title, R.string.progress_message_dealing);
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = params();
                    // Same bangType rule as the ranking load: "1" is sent as "10".
                    para.put("bangType", info.name + "0");
                    para.put("type", info.icon);
                    para.put("count", count);
                    JSONObject result = resultOf(HttpClient.request(ApiUrls.getBangCountRankUrl(), "POST", para), activity);
                    if (result != null) {
                        // lastCount is recorded only on success, so reloadCurrentList repeats the
                        // last count that actually loaded.
                        lastCount = count;
                        handler.sendMessage(handler.obtainMessage(what, parseRanking(result)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
                // Cleared after every attempt, failed or not, so the next count can be requested.
                loadingCount = false;
            }
        });
    }

    static ArrayList<StatisticsDetail> parseRanking(JSONObject result) throws Exception {
        JSONArray data = result.getJSONArray("data");
        ArrayList<StatisticsDetail> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            StatisticsDetail detail = new StatisticsDetail();
            // Each row is filled from its JSON object; an entry that is not an object throws and
            // fails the whole list with 6.
            detail.fillFromJson(data.getJSONObject(i));
            list.add(detail);
        }
        return list;
    }

    void startTimeLoad(final String bangType) {
        final Activity activity = getActivity();
        if (loadingTime || activity == null) return;
        loadingTime = true;
        // Unlike the other loads, this one always shows the dialog, even when one is already up.
        LoadingDialogUtils.show(activity, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = params();
                    para.put("bangType", bangType);
                    JSONObject result = resultOf(HttpClient.request(ApiUrls.getBangTimeUrl(), "POST", para), activity);
                    if (result != null) {
                        // plwTime is a millisecond timestamp sent as text, which showUpdateTime
                        // parses.
                        handler.sendMessage(handler.obtainMessage(76, JsonParseUtils.optString(result, "plwTime", "0")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
                loadingTime = false;
            }
        });
    }

    void startBuy(final BuyRequest request, final boolean withPredict) {
        final Activity activity = getActivity();
        // Only one purchase runs at a time; buying is cleared once the helper returns on the
        // worker.
        if (buying || activity == null) return;
        buying = true;
        LoadingDialogUtils.show(activity, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The helper's request runs on this worker thread and reports its outcome through
                // the handler.
                if (withPredict) {
                    PostPurchaseHelper.requestBuyPostWithPredict(activity, handler, request);
                } else {
                    PostPurchaseHelper.requestBuyPost(activity, handler, request);
                }
                buying = false;
            }
        });
    }

    /** A fresh group load rebuilds the sort buttons; a refresh keeps the chosen sort. */
    void onRankLoaded(ArrayList<StatisticsDetail> list, boolean fresh) {
        // The selected group supplies the list's labels; without one the reply is dropped.
        if (rankAdapter == null) return;
        ListInfo info = rankAdapter.getItem(rankAdapter.selectedIndex);
        if (info == null) return;
        listAdapter.setListType(info.name);
        listAdapter.setRankType(info.icon, info.desc);
        // A fresh load resets the count picker and sets the rows unsorted; updateChoiceButtons
        // then clicks the first sort button, which sorts them, while groups with no buttons keep
        // the server order.
        if (fresh) {
            choicePosition = -1;
            listAdapter.setItems(list);
            listAdapter.notifyDataSetChanged();
            updateChoiceButtons(info.name, info.icon);
        } else {
            // A refresh keeps the adapter's sort mode and re-sorts the new rows.
            setRankItems(list);
        }
        updateSubtitle(info.name, info.icon, info.desc);
        // The error layout takes the place of an empty list.
        panelView.findViewById(R.id.layout_error).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void setRankItems(ArrayList<StatisticsDetail> list) {
        listAdapter.setItems(list);
        // Sorting uses the mode the adapter already holds, so refreshed and count-based rows come
        // in the chosen order.
        listAdapter.sortList();
        listAdapter.notifyDataSetChanged();
        panelView.findViewById(R.id.layout_error).setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void updateItemDetail(IssueInfo postInfo) {
        List<StatisticsDetail> items = listAdapter.getItems();
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            StatisticsDetail item = items.get(i);
            // Rows are matched by rid; only the first match is replaced and redrawn.
            if (item.postInfo != null && postInfo.rid != null && postInfo.rid.equals(item.postInfo.rid)) {
                item.postInfo = postInfo;
                listAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private final View.OnClickListener choiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode 8 is the count-based sort: it opens the picker, and the button is marked only
            // once a count is chosen.
            int mode = (Integer) v.getTag(R.id.tag_data_first);
            if (mode == 8) {
                showCountPicker(v);
                return;
            }
            // Leaving the count-based ranking puts the plain one back before sorting it.
            if (countMode && savedItems != null) {
                countMode = false;
                // savedItems is handed over as a new list, so the adapter does not hold the saved
                // list object itself.
                setRankItems(new ArrayList<>(savedItems));
            }
            listAdapter.setSortMode(mode);
            listAdapter.sortList();
            listAdapter.notifyDataSetChanged();
            // Each new sort scrolls the list back to its top.
            refreshList.getRecyclerView().scrollToPosition(0);
            selectChoice(v);
        }
    };

    private void selectChoice(View selected) {
        for (int id : CHOICE_IDS) panelView.findViewById(id).setSelected(false);
        selected.setSelected(true);
    }

    private void showCountPicker(final View button) {
        final String[] values = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
        // Example: the first opening starts on index 9, the value 100; later openings start on the
        // last pick.
        if (choicePosition < 0) choicePosition = values.length - 1;
        NumberPickerDialog dialog = NumberPickerDialog.createWithValues(getActivity(), values, choicePosition);
        dialog.setCallback(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                choicePosition = result;
                listAdapter.setSortMode(MingrenbangAdapter.SORT_BY_ERRORS);
                selectChoice(button);
                // The plain ranking is saved only when count mode is entered, so picking a second
                // count keeps the first saved list.
                if (!countMode) savedItems = new ArrayList<>(listAdapter.getItems());
                if (rankAdapter != null) {
                    // countMode turns on when the count reply (77) arrives, not here.
                    startCountLoad(rankAdapter.getItem(rankAdapter.selectedIndex), values[result], 77);
                }
            }
        });
        dialog.show();
        dialog.setTitle("最近");
        dialog.setMessage("期");
    }

    /**
     * Group "-1" (a tab's overall list) and the 连中 tab have no sort buttons; groups 18 to 21
     * sort by 回报率, 命中次数, 连中最多, 大师期龄, 大师次数 and 容错次数 (not on 新晋); the others by
     * 回报率, 命中次数, 连中最多, 主攻中多, 重点中多, 大师期龄 and 大师次数.
     */
    void updateChoiceButtons(String type, String group) {
        int[] modes;
        int[] labels;
        // Example: type 6 with group 19 gets five buttons, modes 1, 2, 3, 6 and 7, and the sixth
        // label stays unused.
        if ("4".equals(type) || "-1".equals(group)) {
            modes = new int[0];
            labels = new int[0];
        } else if ("18".equals(group) || "19".equals(group) || "20".equals(group) || "21".equals(group)) {
            boolean withCount = !"6".equals(type);
            modes = withCount ? new int[]{1, 2, 3, 6, 7, 8} : new int[]{1, 2, 3, 6, 7};
            labels = new int[]{R.string.str_huibaolv, R.string.str_mingzhongcishu, R.string.str_lianzhongzuiduo,
                    R.string.str_dashiqiling, R.string.str_dashicishu, R.string.str_rongcuocishu};
        } else {
            modes = new int[]{1, 2, 3, 4, 5, 6, 7};
            labels = new int[]{R.string.str_huibaolv, R.string.str_mingzhongcishu, R.string.str_lianzhongzuiduo,
                    R.string.str_zhugongzhongduo, R.string.str_zhongdianzhongduo, R.string.str_dashiqiling, R.string.str_dashicishu};
        }
        // Buttons beyond the mode count are hidden; the visible ones are deselected, relabelled
        // and given their mode tag.
        for (int i = 0; i < CHOICE_IDS.length; i++) {
            TextView choice = (TextView) panelView.findViewById(CHOICE_IDS[i]);
            if (i < modes.length) {
                choice.setVisibility(View.VISIBLE);
                choice.setSelected(false);
                choice.setText(labels[i]);
                choice.setTag(R.id.tag_data_first, modes[i]);
                choice.setOnClickListener(choiceListener);
            } else {
                choice.setVisibility(View.GONE);
            }
        }
        // Clicking the first button applies its sort (mode 1), so a freshly loaded group with
        // buttons starts sorted by the first choice.
        if (modes.length > 0) {
            panelView.findViewById(CHOICE_IDS[0]).performClick();
        }
    }

    void updateSubtitle(String type, String group, String rankName) {
        TextView subtitle = (TextView) panelView.findViewById(R.id.tv_subtitle);
        // Type codes map to tab names: 1, 2 and 3 to the 10, 20 and 30期 lists, 4 to 连中 and 6 to
        // 新晋; any other code gives an empty name.
        String name = "1".equals(type) ? "10期榜" : "2".equals(type) ? "20期榜" : "3".equals(type) ? "30期榜"
                : "4".equals(type) ? "连中榜" : "6".equals(type) ? "新晋榜" : "";
        subtitle.setText(name + " - " + rankName);
        // The expand action is hidden only for the overall list of the 1, 2 and 3 tabs.
        boolean overall = "-1".equals(group) && ("1".equals(type) || "2".equals(type) || "3".equals(type));
        panelView.findViewById(R.id.tv_action).setVisibility(overall ? View.GONE : View.VISIBLE);
    }

    void showBusyDesc(String text) {
        TextView busy = (TextView) panelView.findViewById(R.id.busyDesc);
        busy.setText(text);
        busy.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    void showUpdateTime(String millis) {
        if (TextUtils.isEmpty(millis) || getActivity() == null) return;
        String text = "";
        try {
            // Text that is not a number leaves the date part empty, and the dialog still shows.
            text = new java.text.SimpleDateFormat("MM月dd日 HH:mm", java.util.Locale.CHINA)
                    .format(new java.util.Date(Long.parseLong(millis)));
        } catch (NumberFormatException ignored) {
        }
        DialogUtils.showMessageDialog(getActivity(), R.string.str_dashibanggengxinshijian,
                getString(R.string.format_dashibanggengxinshijian, text), R.string.sure, null);
    }

    /** Tabs are shown by the online config: b10 (default on), b20, b30, blz and bxj. */
    void updateBangBadges() {
        JSONObject config = OnlineConfig.getMrbConfig();
        // Each pair is a config key and its default; with none of these keys in the config, only
        // the 10期 tab shows.
        String[][] flags = {{"b10", "1"}, {"b20", "0"}, {"b30", "0"}, {"blz", "0"}, {"bxj", "0"}};
        int[] ids = {R.id.iv_bang10, R.id.iv_bang20, R.id.iv_bang30, R.id.iv_lianhong, R.id.iv_xinjin};
        for (int i = 0; i < ids.length; i++) {
            boolean on = "1".equals(JsonParseUtils.optString(config, flags[i][0], flags[i][1]));
            panelView.findViewById(ids[i]).setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    /** The offer footer shows unless the user has a valid timed pass or an unexpired card. */
    void updateFooter() {
        boolean covered = UserManager.isTimedVipValid() || UserManager.hasUnexpiredCoupon();
        // Users with a pass or card get -1 in place of the offer footer's layout.
        listAdapter.setFooterLayoutId(covered ? -1 : R.layout.adapter_dashi_youhui_footer);
        listAdapter.notifyDataSetChanged();
    }

    void showUpdateNotice() {
        JSONObject notice = OnlineConfig.getUpdateTips320Mrb();
        final View view = rootView.findViewById(R.id.rl_update_info);
        String text = JsonParseUtils.optString(notice, "text", "");
        final String url = JsonParseUtils.optString(notice, "url", "");
        // The notice shows only when state is "1" and the text is not empty.
        if (!"1".equals(JsonParseUtils.optString(notice, "state", "0")) || TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.tv_update)).setText(text);
        rootView.findViewById(R.id.iv_update_next).setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        // Without a url the banner takes no clicks and its arrow is hidden.
        view.setOnClickListener(TextUtils.isEmpty(url) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActWebView.class);
                // Example: a url that already has a query gets upk and timestamp appended after &,
                // otherwise after ?.
                String sep = url.contains("?") ? "&" : "?";
                intent.putExtra("url", url + sep + "upk=" + UserManager.getUserId() + "&timestamp=" + System.currentTimeMillis());
                startActivity(intent);
            }
        });
    }
}
