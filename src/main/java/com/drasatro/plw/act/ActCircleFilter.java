/*
 * Runs a filtered search over circle posts and shows the results in a pull-to-refresh list, with a
 * horizontal header row of recommended entries above them. The filter dialog stores the user's
 * picks in view tags on its search button, copies them into the activity's filter fields and
 * starts a refresh. The refresh posts message 4 to FilterHandler, and startSearch then sends a
 * background request. The reply returns as message 5 for the first page, or as message 8 for a
 * later page requested through message 7. FilterHandler runs on the main thread: it fills
 * FilterAdapter, ends the refresh or load animation and closes the progress dialog. It also starts
 * the two background purchase steps. The flags loading, searchingFirst and searchingSecond each
 * stop a second request of the same kind while one is running.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActDashiDetailV3;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.ChannelAdapter;
import com.drasatro.plw.adapter.DashiRecommendAdapter;
import com.drasatro.plw.adapter.HeaderFooterAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.HomeData2;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.biz.post.PostFavoriteUtils;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.component.ui.recycler.MRefreshListView2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import purchase.BuyRequest;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 彩友圈搜索
 */
public class ActCircleFilter extends BaseActivity {
    /**
     * Wrapper that supplies both the ListView (getListView) and the refresh layout
     * (getRefreshLayout) that the handler finishes after each request.
     */
    private MRefreshListView2 refreshList;
    FilterAdapter adapter;
    FilterHandler handler;

    /**
     * Filled from intent extras and left null when an extra is absent; the search button in the
     * filter dialog overwrites issue's siblings type, subTag and isDashi, while newestIssue is
     * only displayed in that dialog.
     */
    private String issue, type, subTag, isDashi, newestIssue;
    /**
     * Passed to startActivityForResult when the comment screen is opened.
     */
    private int requestCode = 1;

    RecyclerView headRecycler;//头部专家推荐

    /**
     * ListView positions count header views, so the header count is subtracted to get the adapter
     * index; with one header, a click at position 3 reads adapter item 2, and only rows of view
     * type 1 open comments.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            if (adapter != null && position >= headerCount) {
                int itemViewType = adapter.getItemViewType(position - headerCount);
                if (1 == itemViewType) {
                    IssueInfo posttagInfo = adapter.getItem(position - headerCount);
                    openComment(posttagInfo);
                }
            }
        }
    };

    /**
     * Set on the main thread by startSearch and loadMore and cleared on the pool thread once
     * requestCircleList returns, so only one list request runs at a time and extra triggers are
     * ignored.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_circle_filter);

        // 接收前一页面传递的参数
        Intent intent = getIntent();
        issue = intent.getStringExtra("issue");
        type = intent.getStringExtra("type");
        subTag = intent.getStringExtra("subTag");
        isDashi = intent.getStringExtra("isDashi");
        newestIssue = intent.getStringExtra("newestIssue");

        findViewById(R.id.menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Debounce: the view's tag keeps the last accepted click time, and a click opens the
        // dialog only when more than 800 ms have passed; clicks at 1000 and 1500 open it once, and
        // a third at 1900 (900 ms later) opens it again.
        findViewById(R.id.view_search_bg_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                boolean intervalAvailable = lastTime == null || (System.currentTimeMillis() - lastTime) > 800;
                if (intervalAvailable) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    showFilterDialog();
                }
            }
        });
        // Created before the adapter and the refresh listener because both post messages to it.
        handler = new FilterHandler(this);

        refreshList = (MRefreshListView2) findViewById(R.id.refreshList);
        // Both refresh callbacks go through the handler: onRefresh posts 4 (new search) and
        // onLoadMore posts 7 (next page).
        refreshList.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@androidx.annotation.NonNull RefreshLayout refreshlayout) {
                Message message = Message.obtain();
                message.what = 4;
                handler.sendMessage(message);
            }

            @Override
            public void onLoadMore(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
                handler.sendEmptyMessage(7);
            }
        });
        adapter = new FilterAdapter(this, refreshList, handler);
        adapter.setItemTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tagged item view carries its IssueInfo under tag_data_first.
                openComment((IssueInfo) v.getTag(R.id.tag_data_first));
            }
        });
        ListView list = refreshList.getListView();
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.empty_view));
        list.setOnItemClickListener(itemClickListener);

        // Inflated against the list for its layout parameters but not attached, then added as a
        // ListView header; the recycler inside stays hidden until setData receives recommended
        // entries.
        View searchCircleHeadView = LayoutInflater.from(ActCircleFilter.this).inflate(R.layout.searchcircle_filter_head, list, false);
        list.addHeaderView(searchCircleHeadView);
        headRecycler = searchCircleHeadView.findViewById(R.id.recyclerView_head);
        headRecycler.setNestedScrollingEnabled(false);
        headRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        headRecycler.setVisibility(View.GONE);

        list.setOnItemClickListener(itemClickListener);
        list.setAdapter(adapter);

        // The first search goes through message 4 after 300 ms, the same path the onRefresh
        // callback uses.
        handler.sendEmptyMessageDelayed(4, 300);
    }

    /**
     * Null until the first startSearch or loadMore; kept between pages so that loadMore reuses the
     * version returned by the last response, which the handler writes back in cases 5 and 8.
     */
    private CircleFilterParams filterParams;

    /**
     * Every field is a string placed as-is in the request JSON; version and count act as the
     * paging cursor, and both are "0" for a new search.
     */
    static class CircleFilterParams {
        String version;
        String count;
        String isDashi;
        String subTag;
        String issue;
        String type;
    }

    //正式获取彩有圈列表
    private void requestCircleList(CircleFilterParams params, int handleId) {
        try {
            JSONObject req = new JSONObject();
            req.put("upk", UserManager.getUserId());
            req.put("deviceType", "1");
            req.put("deviceId", DeviceUtils.getDeviceId(this));
            req.put("token", UserManager.getUserToken());
            req.put("issue", params.issue);
            req.put("version", params.version);
            req.put("count", params.count);
            // JSONObject.put with a null value removes the key, so a type never chosen is left out
            // of the request rather than sent empty.
            req.put("type", params.type);

            // A null or empty subTag is sent as an empty string.
            if (!TextUtils.isEmpty(params.subTag)) {
                req.put("subTag", params.subTag);
            } else {
                req.put("subTag", "");
            }
            req.put("isDashi", params.isDashi);

            // The call returns the response directly, which is why both callers run this method
            // inside a ThreadPoolUtils task.
            JSONObject response = HttpClient.request(ApiUrls.getQueryFilterListUrl(), "POST", req);
            // A missing code defaults to "-1" and counts as a failed request.
            String code = JsonParseUtils.optString(response, "code", "-1");
            if (!"200".equals(code)) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            // "ret" holds a JSON string that is parsed again; a missing "ret" becomes "{}", whose
            // state defaults to "0", so the handler receives a null result.
            String json = JsonParseUtils.optString(response, "ret", "{}");
            JSONObject retObj = new JSONObject(json);
            String state = JsonParseUtils.optString(retObj, "state", "0");
            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonParseUtils.optString(retObj, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            }
            HomeData2 data = null;
            // Unlike the optString above, getString throws when "state" is absent; the catch block
            // then posts handleId with no data.
            if ("1".equals(retObj.getString("state"))) {
                data = new HomeData2(retObj);
                // reserved1 carries the type and reserved3 the isDashi flag; reserved2 gets the
                // suffix later shown by setSearchText.
                data.reserved1 = params.type;
                data.reserved3 = params.isDashi;
                String appendDesc = "";
                // isDashi "1" takes priority over subTag: isDashi "1" with subTag "2" yields " +
                // 大师", and a subTag outside 2, 3, 101 and 102 yields an empty suffix.
                if ("1".equals(data.reserved3)) {
                    appendDesc = " + 大师";
                } else if (!TextUtils.isEmpty(params.subTag)) {
                    if ("2".equals(params.subTag)) {
                        appendDesc = " + 规律";
                    } else if ("3".equals(params.subTag)) {
                        appendDesc = " + 图纸";
                    } else if ("101".equals(params.subTag)) {
                        appendDesc = " + 点赞最多";
                    } else if ("102".equals(params.subTag)) {
                        appendDesc = " + 讨论最热";
                    }
                }
                data.reserved2 = appendDesc;
            }
            Message msg = Message.obtain();
            msg.what = handleId;
            msg.obj = data;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(handleId);
        }
    }

    /**
     * Called only from case 5, after startSearch has set filterParams; a known type shows its
     * label followed by the suffix, while an unknown type has the "+" removed, so " + 规律" becomes
     * "  规律".
     */
    private void setSearchText(String desc) {
        TextView textView = (TextView) findViewById(R.id.search_tv);
        DashiType dashiType = DashiType.findByCode(filterParams.type);
        if (dashiType != null) {
            textView.setText(dashiType.label + desc);
        } else {
            textView.setText(desc.replace("+", ""));
        }
    }

    /**
     * Starts a new search at version "0" and count "0" with the current filter fields, and the
     * reply is posted as message 5; a call while a request is running is ignored.
     */
    private void startSearch() {
        if (!loading) {
            loading = true;
            LoadingDialogUtils.showProgressDialog(ActCircleFilter.this, R.string.progress_title, R.string.progress_message_dealing);
            filterParams = new CircleFilterParams();
            filterParams.version = "0";
            filterParams.count = "0";
            filterParams.type = type;
            filterParams.subTag = subTag;
            filterParams.isDashi = isDashi;
            filterParams.issue = issue;
            // Receives the filter values after they are copied into the new filterParams.
            NoOpHooks.onFilterSearch(this, filterParams.type, filterParams.subTag, filterParams.isDashi);

            //线程池调度
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ActCircleFilter.this.requestCircleList(filterParams, 5);
                    loading = false;
                }
            });
        }
    }

    /**
     * Requests the next page: count is the number of posts the adapter already holds (20 shown
     * posts give "20") and version stays as the last response left it; the filter fields are
     * copied again and the reply is posted as message 8.
     */
    private void loadMore() {
        if (!loading) {
            loading = true;
            LoadingDialogUtils.showProgressDialog(ActCircleFilter.this, R.string.progress_title, R.string.progress_message_dealing);
            CircleFilterParams params = null;
            // Covers a load-more before any search has built filterParams, starting from version
            // "0".
            if (filterParams == null) {
                params = new CircleFilterParams();
                params.version = "0";
                filterParams = params;
            }
            filterParams.count = adapter.getPostCount() + "";
            filterParams.isDashi = isDashi;
            filterParams.subTag = subTag;
            filterParams.issue = issue;
            filterParams.type = type;
            //线程池调度
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ActCircleFilter.this.requestCircleList(filterParams, 8);
                    loading = false;
                }
            });
        }
    }

    /**
     * Only a post with a rid that allows comments opens the comment screen. The post is passed
     * as JSON under "postinfo".
     */
    protected void openComment(IssueInfo issueInfo) {
        if (issueInfo != null && issueInfo.rid != null && issueInfo.commentable) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            intent.setClass(this, ActComment.class);
            bundle.putString("backDesc", getString(R.string.caiyouquan));
            bundle.putString("postinfo", issueInfo.toJson());
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a closed activity
     * alive; once it has been collected, messages are dropped. Created on the main thread with the
     * no-argument constructor, so handleMessage runs on that thread's looper.
     */
    static class FilterHandler extends Handler {
        WeakReference<ActCircleFilter> filterRef;

        FilterHandler(ActCircleFilter act) {
            this.filterRef = new WeakReference<ActCircleFilter>(act);
        }

        @Override
        public void handleMessage(@androidx.annotation.NonNull Message msg) {
            ActCircleFilter activity = filterRef.get();
            if (activity == null) return;

            switch (msg.what) {
                // Comes from the refresh callback and from the delayed first search.
                case 4:
                    activity.startSearch();
                    break;
                // Code 5 is the first page of a new search. The list is replaced and scrolled to
                // the top, and the returned currentVersion is kept for the next page request. A
                // null result still calls finishRefresh() and closes the progress dialog.
                case 5:
                    if (msg.obj != null) {
                        HomeData2 data = (HomeData2) msg.obj;
                        activity.setSearchText(data.reserved2);
                        activity.refreshList.getListView().smoothScrollToPosition(0);
                        activity.filterParams.version = data.currentVersion;
                        activity.adapter.setData(data);
                    }
                    activity.refreshList.getRefreshLayout().finishRefresh();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // Shows the message text as a toast and closes the progress dialog.
                case 6:
                    ToastUtils.showToast(activity, (String) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // Comes from the load-more callback.
                case 7:
                    activity.loadMore();
                    break;
                // Code 8 is a further page appended below the current one. A missing or empty post
                // list shows the last-page toast and calls finishLoadMoreWithNoMoreData(); otherwise
                // finishLoadMore() is called.
                case 8:
                    if (msg.obj != null) {
                        HomeData2 data = (HomeData2) msg.obj;
                        activity.filterParams.version = data.currentVersion;
                        activity.adapter.appendData(data);
                        if (data.posts == null || data.posts.size() == 0) {
                            ToastUtils.showToast(activity, R.string.str_caiyouquan_data_last);
                            activity.refreshList.getRefreshLayout().finishLoadMoreWithNoMoreData();
                        } else {
                            activity.refreshList.getRefreshLayout().finishLoadMore();
                        }
                    } else {
                        activity.refreshList.getRefreshLayout().finishLoadMore();
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 34:
                    ToastUtils.showToast(activity, (String) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // Closes the progress first, then shows the message text in a tip dialog.
                case 117:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showTipDialog(activity, R.string.dialog_tips, (String) msg.obj, R.string.dlg_btn_sure, null);
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                // Receives the whole message, whose obj holds the server's rspMsg text or the
                // default login-error text.
                case 119:
                    UserManager.logoutWithMessage(activity, msg);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // First purchase step: starts a background buy request by rid.
                case 131:
                    activity.dispatchPostFirst((BuyRequest) msg.obj);
                    break;
                case 132:
                // Purchase success: shows the success dialog with arg1 and, when an IssueInfo came
                // along, refreshes that row in place.
                case 135: {
                    PostPurchaseHelper.showPurchaseSuccessDialog(activity, this, msg.arg1);
                    if (msg.obj != null) {
                        IssueInfo issueInfo = (IssueInfo) msg.obj;
                        activity.adapter.refreshItem(issueInfo);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                }
                case 133:
                // Purchase failure: shows the server text in a dialog, or a busy toast when the
                // text is empty.
                case 136: {
                    LoadingDialogUtils.dismissProgressDialog();
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        DialogUtils.showTipDialog(activity, R.string.dialog_tips, text,
                                R.string.sure, null);
                    } else {
                        ToastUtils.showToast(activity, R.string.system_busy);
                    }
                    break;
                }
                // Second purchase step: starts the background buy request.
                case 134:
                    activity.dispatchPostSecond((BuyRequest) msg.obj);
                    break;
            }
        }
    }

    /**
     * Builds a new dialog on each call. The search button's tags hold the pending selection:
     * tag_data_first holds the type code, tag_data_second the subTag code, and tag_data_third the
     * isDashi flag "0" or "1". All three start null, so no earlier choice is preselected.
     */
    public void showFilterDialog() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.popup_circle_filter2, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        TextView tvNewest = dialog.findViewById(R.id.tv_issue);
        tvNewest.setText(newestIssue);
        View btnSearch = dialog.findViewById(R.id.btn_search);
        btnSearch.setTag(R.id.tag_data_first, null);
        btnSearch.setTag(R.id.tag_data_second, null);
        btnSearch.setTag(R.id.tag_data_third, null);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstTag = (String) view.getTag(R.id.tag_data_first);
                String secondTag = (String) view.getTag(R.id.tag_data_second);
                String thirdTag = (String) view.getTag(R.id.tag_data_third);
                // A search needs a type, a subTag, or isDashi set to a value other than "0".
                // Picking only Dashi gives first null, second "", third "1", which passes and sets
                // isDashi to "1".
                if (!TextUtils.isEmpty(firstTag) || !TextUtils.isEmpty(secondTag) || (!TextUtils.isEmpty(thirdTag) && !"0".equals(thirdTag))) {
                    filterParams.version = "0";
                    filterParams.count = "0";
                    // These fields are written before autoRefresh, which fires onRefresh, posts
                    // message 4 and makes startSearch read them.
                    type = firstTag;
                    subTag = secondTag;
                    isDashi = TextUtils.isEmpty(thirdTag) ? "0" : thirdTag;
                    refreshList.getRefreshLayout().closeHeaderOrFooter();
                    refreshList.getRefreshLayout().autoRefresh();
                    alertDialog.dismiss();
                } else {
                    ToastUtils.showToast(ActCircleFilter.this, "请选择类型搜索");
                }
            }
        });

        // Single-select group of 25 type options (13 plus 12). Each view gets the group under
        // tag_data_first and the search button under tag_data_second; its plain tag holds its type
        // code.
        ArrayList<TextView> generalList = new ArrayList<>();
        TextView tvItem1 = dialog.findViewById(R.id.tv_item_1);
        TextView tvItem2 = dialog.findViewById(R.id.tv_item_2);
        TextView tvItem3 = dialog.findViewById(R.id.tv_item_3);
        TextView tvItem4 = dialog.findViewById(R.id.tv_item_4);
        TextView tvItem5 = dialog.findViewById(R.id.tv_item_5);
        TextView tvItem6 = dialog.findViewById(R.id.tv_item_6);
        TextView tvItem7 = dialog.findViewById(R.id.tv_item_7);
        TextView tvItem8 = dialog.findViewById(R.id.tv_item_8);
        TextView tvItem9 = dialog.findViewById(R.id.tv_item_9);
        TextView tvItem10 = dialog.findViewById(R.id.tv_item_10);
        TextView tvItem11 = dialog.findViewById(R.id.tv_item_11);
        TextView tvItem12 = dialog.findViewById(R.id.tv_item_12);
        TextView tvItem13 = dialog.findViewById(R.id.tv_item_13);

        TextView tvItem2_1 = dialog.findViewById(R.id.tv_item_2_1);
        TextView tvItem2_2 = dialog.findViewById(R.id.tv_item_2_2);
        TextView tvItem2_3 = dialog.findViewById(R.id.tv_item_2_3);
        TextView tvItem2_4 = dialog.findViewById(R.id.tv_item_2_4);
        TextView tvItem2_5 = dialog.findViewById(R.id.tv_item_2_5);
        TextView tvItem2_6 = dialog.findViewById(R.id.tv_item_2_6);
        TextView tvItem2_7 = dialog.findViewById(R.id.tv_item_2_7);
        TextView tvItem2_8 = dialog.findViewById(R.id.tv_item_2_8);
        TextView tvItem2_9 = dialog.findViewById(R.id.tv_item_2_9);
        TextView tvItem2_10 = dialog.findViewById(R.id.tv_item_2_10);
        TextView tvItem2_11 = dialog.findViewById(R.id.tv_item_2_11);
        TextView tvItem2_12 = dialog.findViewById(R.id.tv_item_2_12);
        generalList.add(tvItem1);
        generalList.add(tvItem2);
        generalList.add(tvItem3);
        generalList.add(tvItem4);
        generalList.add(tvItem5);
        generalList.add(tvItem6);
        generalList.add(tvItem7);
        generalList.add(tvItem8);
        generalList.add(tvItem9);
        generalList.add(tvItem10);
        generalList.add(tvItem11);
        generalList.add(tvItem12);
        generalList.add(tvItem13);
        generalList.add(tvItem2_1);
        generalList.add(tvItem2_2);
        generalList.add(tvItem2_3);
        generalList.add(tvItem2_4);
        generalList.add(tvItem2_5);
        generalList.add(tvItem2_6);
        generalList.add(tvItem2_7);
        generalList.add(tvItem2_8);
        generalList.add(tvItem2_9);
        generalList.add(tvItem2_10);
        generalList.add(tvItem2_11);
        generalList.add(tvItem2_12);
        for (int i = 0; i < generalList.size(); i++) {
            generalList.get(i).setTag(R.id.tag_data_first, generalList);
            generalList.get(i).setTag(R.id.tag_data_second, btnSearch);
            generalList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View searchButton = (View) view.getTag(R.id.tag_data_second);
                    ArrayList<TextView> arrayList = (ArrayList<TextView>) view.getTag(R.id.tag_data_first);
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setSelected(false);
                    }
                    // Read with equals, so every option in the group needs a non-null plain tag.
                    String clickType = (String) view.getTag();
                    if (clickType.equals(searchButton.getTag(R.id.tag_data_first))) {//已选择状态
                        searchButton.setTag(R.id.tag_data_first, "");//取消当前选择
                    } else {
                        view.setSelected(true);
                        searchButton.setTag(R.id.tag_data_first, clickType);//存储点击的标签类型
                    }
                }
            });
        }

        // The four subTag options go first and Dashi goes last, so the loops that stop at size() -
        // 1 leave Dashi out. Dashi and the subTags exclude each other: picking one clears the
        // other.
        ArrayList<TextView> subTypeList = new ArrayList<>();
        TextView tvGuilv = dialog.findViewById(R.id.tv_item_guilv);
        TextView tvTuzhi = dialog.findViewById(R.id.tv_item_tuzhi);
        TextView tvDashi = dialog.findViewById(R.id.tv_item_dashi);
        TextView tvDianzan = dialog.findViewById(R.id.tv_item_dianzan);
        TextView tvTaolun = dialog.findViewById(R.id.tv_item_taolun);

        tvDashi.setTag(R.id.tag_data_first, subTypeList);
        tvDashi.setTag(R.id.tag_data_second, btnSearch);
        tvDashi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View searchButton = (View) view.getTag(R.id.tag_data_second);
                ArrayList<TextView> arrayList = (ArrayList<TextView>) view.getTag(R.id.tag_data_first);
                // Stops before the last entry, Dashi itself, whose state is set just below.
                for (int i = 0; i < arrayList.size() - 1; i++) {
                    arrayList.get(i).setSelected(false);
                }
                // The local variable shadows the activity field; it reads the pending flag, and a
                // Dashi tap turns "1" into "0" and anything else into "1".
                String isDashi = (String) searchButton.getTag(R.id.tag_data_third);
                if ("1".equals(isDashi)) {
                    view.setSelected(false);
                    searchButton.setTag(R.id.tag_data_third, "0");
                } else {
                    view.setSelected(true);
                    searchButton.setTag(R.id.tag_data_third, "1");
                }
                // Choosing or clearing Dashi drops any pending subTag.
                searchButton.setTag(R.id.tag_data_second, "");//取消点击的标签类型
            }
        });

        subTypeList.add(tvGuilv);
        subTypeList.add(tvTuzhi);
        subTypeList.add(tvDianzan);
        subTypeList.add(tvTaolun);
        subTypeList.add(tvDashi);
        tvGuilv.setTag("2");//规律
        tvTuzhi.setTag("3");//图纸
        tvDianzan.setTag("101");//点赞最多
        tvTaolun.setTag("102");//讨论最热
        // Dashi already has its own listener and no code tag, so it is skipped here.
        for (int i = 0; i < subTypeList.size() - 1; i++) {
            subTypeList.get(i).setTag(R.id.tag_data_first, subTypeList);
            subTypeList.get(i).setTag(R.id.tag_data_second, btnSearch);
            subTypeList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View searchButton = (View) view.getTag(R.id.tag_data_second);
                    ArrayList<TextView> arrayList = (ArrayList<TextView>) view.getTag(R.id.tag_data_first);
                    // Loops over all five entries, so Dashi is deselected too, matching the "0"
                    // stored below.
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i).setSelected(false);
                    }
                    String clickType = (String) searchButton.getTag(R.id.tag_data_second);
                    String type = (String) view.getTag();
                    if (type.equals(clickType)) {//已选择状态
                        searchButton.setTag(R.id.tag_data_second, "");//取消点击的标签类型
                    } else {
                        view.setSelected(true);
                        searchButton.setTag(R.id.tag_data_second, type);//存储点击的标签类型
                    }
                    searchButton.setTag(R.id.tag_data_third, "0");//取消选择大师
                }
            });
        }

        // Window settings are applied after show(): the inflated layout becomes the content, at
        // full width, centered, with a transparent background.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(dialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Each flag is set on the main thread and cleared on the pool thread after its purchase call
     * returns, so a second request of the same step is ignored while one runs.
     */
    private boolean searchingFirst = false, searchingSecond = false;

    /**
     * Shows progress and runs the by-rid purchase request on a pool thread, passing the handler so
     * that the helper can post its result back.
     */
    protected void dispatchPostFirst(final BuyRequest buyRequest) {
        boolean searchingPending = searchingFirst;
        if (!searchingPending) {
            searchingFirst = true;
            LoadingDialogUtils.showProgressDialog(ActCircleFilter.this, R.string.progress_title, R.string.progress_message_dealing);
            //线程池调度
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    PostPurchaseHelper.requestBuyPostByRid(ActCircleFilter.this, handler, buyRequest);
                    searchingFirst = false;
                }
            });
        }
    }

    //购买帖子，正式发送请求
    protected void dispatchPostSecond(final BuyRequest buyRequest) {
        // Same guard as dispatchPostFirst, with its own flag, so one request of each step can run
        // at the same time.
        boolean ongoing = searchingSecond;
        if (!ongoing) {
            searchingSecond = true;
            LoadingDialogUtils.showProgressDialog(ActCircleFilter.this, R.string.progress_title, R.string.progress_message_dealing);
            //线程池调度
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    PostPurchaseHelper.requestBuyPost(ActCircleFilter.this, handler, buyRequest);
                    searchingSecond = false;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Records the pause time under this screen's label before the superclass pause.
        ActivityHelper.saveLastPauseTime(this, "彩友圈搜索-ActCircleFilter");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same label passed here as in onPause.
        ActivityHelper.showAdIfExpired(this, "彩友圈搜索-ActCircleFilter");

        // Receives the adapter and the handler so that rows and messages can be updated on return
        // to this screen.
        PostFavoriteUtils.loadPendingPosts(this, adapter, handler);
    }

    // list adapter
    class FilterAdapter extends ChannelAdapter {
        public FilterAdapter(Activity context, ViewGroup listviewContainer, Handler refreshHandler) {
            super(context, listviewContainer, refreshHandler);
        }

        @Override
        public void setData(HomeData2 data) {
            super.setData(data);

            if (headRecycler != null) {
                if (data.dashiList != null && !data.dashiList.isEmpty()) {
                    headRecycler.setVisibility(View.VISIBLE);
                    // Six or more entries turn on the "more" option; five give false.
                    boolean showMore = data.dashiList.size() >= 6;
                    BaseListAdapter<HomeData2.DashiEntry> headAdapter = new DashiRecommendAdapter(ActCircleFilter.this, showMore);
                    headAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View v, Object object) {
                            // The click passes the row position as a boxed int, and the entry is
                            // read back from the adapter currently set on the recycler.
                            int position = (int) object;
                            HeaderFooterAdapter adapter = (DashiRecommendAdapter) headRecycler.getAdapter();
                            if (adapter == null) return;

                            HomeData2.DashiEntry dashiInfo = (HomeData2.DashiEntry) adapter.getItem(position);
                            if (dashiInfo != null && dashiInfo.user != null) {
                                Intent intent = new Intent();
                                intent.setClass(ActCircleFilter.this, ActDashiDetailV3.class);
                                intent.putExtra("name", dashiInfo.user.name);
                                intent.putExtra("upk", dashiInfo.user.upk);
                                intent.putExtra("img", dashiInfo.user.ossHead.url);
                                intent.putExtra("etag", dashiInfo.user.ossHead.etag);
                                intent.putExtra("typeDesc", dashiInfo.typeDesc);
                                intent.putExtra("type", dashiInfo.type);
                                startActivity(intent);
                            }
                        }
                    });
                    headAdapter.setItems(data.dashiList);
                    headRecycler.setAdapter(headAdapter);
                } else {
                    headRecycler.setVisibility(View.GONE);
                }
            }

            if (data.posts == null || data.posts.isEmpty()) {
                return;
            }
        }
    }
}
