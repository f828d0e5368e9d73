/*
 * Shows a feed of posts from followed accounts inside a channel pager. Worker threads post a JSON
 * request, parse the reply and send a numbered Message to a handler that updates the list on the
 * main thread. A resume or page change sends message 97, which fetches issue information as
 * message 98. Message 98 may post message 4, which loads the whole feed for an issue as message 5,
 * while pull-up or load-more sends message 7 to page further as message 8. The current issue, the
 * last-view time and the highest issue and time seen are shared through base-class fields and
 * AppPrefs. The handler must exist before onViewCreated, because the adapter receives it there.
 */
package com.drasatro.plw.fragment.CaiyouquanChannel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActMyAtte;
import com.drasatro.plw.act.dashi.ActDashiDetailV3;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.FamousUserHeaderAdapter;
import com.drasatro.plw.adapter.HeaderFooterAdapter;
import com.drasatro.plw.adapter.ChannelAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.CommunityFeed;
import com.drasatro.lottery.bean.GroupInfo;
import com.drasatro.lottery.bean.HitTypeLabel;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.LabelInfo;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.biz.post.PostFavoriteUtils;
import com.drasatro.plw.component.ui.recycler.MRefreshListView2;
import com.drasatro.plw.fragment.FragCaiyouquanV3;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelGuanzhuFragment extends ChannelBaseFragment {

    /**
     * TYPE_ISSUE is the key for every AppPrefs read and write here and is also set as the
     * GroupInfo title; TAG_ISSUE is sent as the "tag" field of the issue request.
     */
    private static final String TYPE_ISSUE = "2";
    private static final String TAG_ISSUE = "4";

    /**
     * Created in onViewCreated; the handler cases read, replace and append to the feed it holds.
     */
    ChannelAdapter adapter;
    /**
     * Inflated in onCreateView and attached as the list's top view in onViewCreated;
     * headRecyclerView is the horizontal user row inside it.
     */
    View headerView;
    RecyclerView headRecyclerView;
    String currentIssue;

    /**
     * Puts the label code and name into the arguments under "id" and "name" and hands the parent
     * to onParentAttached before returning.
     */
    public static ChannelGuanzhuFragment newInstance(FragCaiyouquanV3 parent, HitTypeLabel item) {
        ChannelGuanzhuFragment fragment = new ChannelGuanzhuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", item.getCode());
        bundle.putString("name", item.getName());
        fragment.setArguments(bundle);
        fragment.onParentAttached(parent);
        return fragment;
    }

    /**
     * Pull-down asks for a full reload of the current issue by posting message 4 with it; if issue
     * is still null, case 4 falls back to the newest saved issue.
     */
    private final PullToRefreshBase.OnRefreshListener pullDownListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Message message = Message.obtain();
            message.obj = issue;
            message.what = 4;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Pull-up posts message 7, the same path that load-more takes.
     */
    private final PullToRefreshBase.OnRefreshListener pullUpListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            uiHandler.sendEmptyMessage(7);
        }
    };

    /**
     * Shared busy flag for loadMorePosts and refreshPosts, so only one post-list request runs at a
     * time. A call that arrives while one is running is dropped, not queued. It is set on the main
     * thread and cleared on the worker thread.
     */
    boolean loadingNewest = false;

    /**
     * Pages by cursor: the last item's time and the current post count are read from the adapter
     * on the main thread before the worker starts, so the request matches the list as shown. The
     * result comes back as message 8 and failure as message 6, which falls to the base handler.
     */
    @Override
    protected void loadMorePosts(final String issue) {
        if (!loadingNewest) {
            loadingNewest = true;
            final String time = adapter.getLastTime();
            final String count = "" + adapter.getPostCount();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchRecords(issue, time, count, 8, 6);

                    // Cleared only after fetchRecords returns; fetchRecords catches its own
                    // exceptions, so a failed request still frees the flag.
                    loadingNewest = false;
                }
            });
        }
    }

    @Override
    protected void refreshFavoriteState() {
        // Hands the adapter and handler to PostFavoriteUtils to bring favorite state up to date;
        // onResume calls this every time.
        PostFavoriteUtils.loadPendingPostsForForum(getActivity(), adapter, uiHandler);
    }

    /**
     * Guard for onPageChanged, in the same pattern as loadingNewest: set on the main thread,
     * cleared on the worker, and calls that arrive while it is busy are dropped.
     */
    boolean loadingIssues = false;

    /**
     * Sends the highest issue and time saved by case 5 back in the issue request. type rides along
     * as arg1 of the reply, so 2 (from onResume after the interval) forces a reload in case 98.
     */
    @Override
    protected void onPageChanged(final int type) {
        if (!loadingIssues) {
            loadingIssues = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchIssueData(AppPrefs.loadCircleTagMaxIssue(TYPE_ISSUE),
                            AppPrefs.loadCircleTagMaxTime(TYPE_ISSUE), type);
                    // Cleared after fetchIssueData, which catches its own exceptions, so a failure
                    // does not leave the guard stuck.
                    loadingIssues = false;
                }
            });
        }
    }

    @Override
    protected void refreshPosts(final String issue) {
        if (!loadingNewest) {
            loadingNewest = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Unlike loadMorePosts, this sends zero time and count. The result arrives as
                    // message 5, which replaces the whole feed through setFeed.
                    fetchRecords(issue, "0", "0", 5, 6);
                    loadingNewest = false;
                }
            });
        } else {
            // Case 4 has already shown the progress dialog. While another request runs this call
            // sends nothing, so no reply would dismiss the dialog, and it is closed here.
            LoadingDialogUtils.dismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        // Both branches below send 97 and differ only in arg1, which case 98 reads to choose
        // between a forced reload and a conditional one.
        super.onResume();
        // after more than 30 minutes since the last view, force a full reload
        if (System.currentTimeMillis() - AppPrefs.getCircleLastViewTime() > REFRESH_INTERVAL_MS) {
            // arg1 2 travels through onPageChanged into the reply of fetchIssueData, where case 98
            // always posts message 4.
            Message message = Message.obtain();
            message.arg1 = 2;
            message.what = 97;
            uiHandler.sendMessage(message);
        } else {
            // arg1 stays 0 from Message.obtain, so case 98 reloads only if the feed is empty or
            // the shown issue text differs from issue.
            Message message = Message.obtain();
            message.what = 97;
            uiHandler.sendMessage(message);
        }
        // Favorite state is refreshed on every resume, whatever the time since the last view.
        refreshFavoriteState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onViewCreated passes uiHandler to the adapter and the listeners
        // post to it.
        uiHandler = new MessageHandler(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header is inflated separately with attachToRoot false, so onViewCreated can add it
        // as the list's top view.
        headerView = inflater.inflate(R.layout.fragment_channel_guanzhu_header, container, false);
        return inflater.inflate(R.layout.fragment_channel_guanzhu, container, false);
    }

    /**
     * Runs on a worker thread. Replies are 118 for a non-200 code, 119 with the server's rspMsg
     * for state -1, 98 with a GroupInfo for state 1, and 99 on any exception. For any other state,
     * such as the default "0" when state is absent, no message is sent. Every reply except 99
     * carries type in arg1.
     */
    private void fetchIssueData(String issue, String time, int type) {
        try {
            Message message = Message.obtain();
            message.arg1 = type;
            JSONObject jsonPost = new JSONObject();
            jsonPost.put("upk", UserManager.getUserId());
            jsonPost.put("deviceType", "1");
            jsonPost.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            jsonPost.put("token", UserManager.getUserToken());
            jsonPost.put("issue", issue);
            jsonPost.put("tag", TAG_ISSUE);
            jsonPost.put("time", time);
            JSONObject jsonObject = HttpClient.request(ApiUrls.getCheckOtherContentUrl(), "POST", jsonPost);
            // A missing code reads as "-1" and takes the 118 path.
            String code = JsonParseUtils.optString(jsonObject, "code", "-1");
            if (!"200".equals(code)) {
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(message);
                return;
            }
            // A missing ret parses as an empty object, whose state then defaults to "0".
            String ret = JsonParseUtils.optString(jsonObject, "ret", "{}");
            JSONObject object = new JSONObject(ret);
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.title = TYPE_ISSUE;
            String state = JsonParseUtils.optString(object, "state", "0");
            if ("-1".equals(state)) {
                message.what = 119;
                message.obj = JsonParseUtils.optString(object, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(message);
                return;
            } else if (state.equals("1")) {
                // A missing or null result still sends 98, with a GroupInfo whose only field set
                // is its title.
                if (!object.isNull("result")) {
                    JSONObject resultObj = object.getJSONObject("result");
                    if (!resultObj.isNull("state")) {
                        groupInfo.dateText = resultObj.getString("state");
                    }
                    if (!resultObj.isNull("newest_issue")) {
                        groupInfo.statusText = resultObj.getString("newest_issue");
                    }
                    if (!resultObj.isNull("numbers")) {
                        groupInfo.entries = new ArrayList<>();
                        // Each entry needs issue, num and countryIssue. getString throws on a
                        // missing key, which lands in the catch and sends 99 instead of 98.
                        JSONArray array = resultObj.getJSONArray("numbers");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject numberJson = array.getJSONObject(i);
                            LabelInfo labelInfo = new LabelInfo();
                            labelInfo.name = numberJson.getString("issue");
                            labelInfo.value = numberJson.getString("num");
                            labelInfo.desc = numberJson.getString("countryIssue");
                            groupInfo.entries.add(labelInfo);
                        }
                    }
                    if (!resultObj.isNull("newest_version")) {
                        groupInfo.note = resultObj.getString("newest_version");
                    }
                }
                message.what = 98;
                message.obj = groupInfo;
                uiHandler.sendMessage(message);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(99);
        }
    }

    /**
     * Shared by refresh and paging; what and errorWhat pick the reply codes (5 or 8, and 6). A
     * non-200 code or state -1 sends 118. State 1 wraps result in a CommunityFeed. Any other state
     * sends what with a null feed, which cases 5 and 8 treat as nothing to show while still
     * stopping the indicator.
     */
    private void fetchRecords(String issue, String time, String count, int what, int errorWhat) {
        try {
            Message message = Message.obtain();

            JSONObject jsonPost = new JSONObject();
            jsonPost.put("upk", UserManager.getUserId());
            jsonPost.put("deviceType", "1");
            jsonPost.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            jsonPost.put("token", UserManager.getUserToken());
            jsonPost.put("issue", issue);
            jsonPost.put("time", time);
            jsonPost.put("count", count);
            JSONObject jsonObject = HttpClient.request(ApiUrls.getMyattPostListUrl(), "POST", jsonPost);
            String code = JsonParseUtils.optString(jsonObject, "code", "-1");
            if (!"200".equals(code)) {
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(message);
                return;
            }
            String ret = JsonParseUtils.optString(jsonObject, "ret", "{}");
            JSONObject object = new JSONObject(ret);
            String state = JsonParseUtils.optString(object, "state", "0");
            if ("-1".equals(state)) {
                message.what = 118;
                message.obj = JsonParseUtils.optString(object, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(message);
                return;
            }
            CommunityFeed feed = null;
            if ("1".equals(state)) {
                // getJSONObject throws when result is absent, so that case sends errorWhat
                // instead.
                JSONObject data = object.getJSONObject("result");
                feed = new CommunityFeed(data);
            }
            message.what = what;
            message.obj = feed;
            // arg1 is always 2 here, and case 5 passes it to scrollToTop.
            message.arg1 = Integer.parseInt("2");
            uiHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(errorWhat);
        }
    }

    /**
     * Taps on row types other than posts and the two recommendation kinds do nothing.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (adapter == null)
                return;
            int type = adapter.getItemViewType(i);
            // only these row types open a post
            if (ChannelAdapter.TYPE_POST != type
                    && ChannelAdapter.TYPE_RECOMMEND != type
                    && ChannelAdapter.TYPE_LAST_RECOMMEND != type)
                return;
            IssueInfo info = adapter.getItem(i);
            openComment(info);
        }
    };

    /**
     * Reads the IssueInfo stored on the tapped view under tag_data_first, for views that the
     * adapter wires through setItemTagClickListener.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IssueInfo info = (IssueInfo) v.getTag(R.id.tag_data_first);
            openComment(info);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter receives uiHandler, so onCreate must have created it first.
        adapter = new ChannelAdapter(getActivity(), (ViewGroup) view, uiHandler);
        adapter.setItemTagClickListener(viewClickListener);
        MRefreshListView2 mListView = (MRefreshListView2) view.findViewById(R.id.refreshList);
        bindRefreshListView(mListView);
        ListView listView = mListView.getListView();
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setOnItemClickListener(itemClickListener);
        mListView.addTopView(headerView);

        headRecyclerView = (RecyclerView) headerView.findViewById(R.id.recyclerView_head);
        headRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        headRecyclerView.setLayoutManager(layoutManager);
        // The user row and the item_myatte entry both start hidden; showHeadList shows them only
        // when a feed has attachments.
        headRecyclerView.setVisibility(View.GONE);
        headerView.findViewById(R.id.item_myatte).setVisibility(View.GONE);
        headerView.findViewById(R.id.item_myatte).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActMyAtte.class);
                getActivity().startActivity(intent);
            }
        });
        mListView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Loading more needs a login. finishLoadMore(false) stops the indicator when the
                // user is not logged in.
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    finishLoadMore(false);
                    return;
                }
                // Sends the same message 7 as the pull-up listener; case 7 fills in issue if it is
                // empty.
                uiHandler.sendEmptyMessage(7);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refreshing proceeds only when reloadNewestIfUpdated returns false.
                if (!reloadNewestIfUpdated()) {
                    sendIssueMessage();
                }
            }
        });
    }

    /**
     * Builds a new FamousUserHeaderAdapter for each full feed rather than updating the old one.
     * When attachments is null or empty, both header parts are hidden again, so a later feed
     * without users clears the row.
     */
    private void showHeadList(CommunityFeed feed) {
        if (feed.attachments == null || feed.attachments.isEmpty()) {
            headRecyclerView.setVisibility(View.GONE);
            headerView.findViewById(R.id.item_myatte).setVisibility(View.GONE);
            return;
        }
        headRecyclerView.setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.item_myatte).setVisibility(View.VISIBLE);
        BaseListAdapter<UserBean> userAdapter = new FamousUserHeaderAdapter(getActivity());
        userAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {

                // The listener receives the index as an Object. The user is read back from the
                // adapter currently set on headRecyclerView, and the method returns if that
                // adapter or the item is null.
                int index = (int) o;
                HeaderFooterAdapter headerAdapter = (FamousUserHeaderAdapter) headRecyclerView.getAdapter();
                if (headerAdapter == null) return;
                UserBean userBean = (UserBean) headerAdapter.getItem(index);
                if (userBean == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActDashiDetailV3.class);
                intent.putExtra("name", userBean.name);
                intent.putExtra("upk", userBean.upk);
                intent.putExtra("img", userBean.ossThumb.url);
                intent.putExtra("etag", userBean.ossThumb.etag);
                // The detail screen gets the name, upk, thumbnail url and etag of the tapped user,
                // with type always "-1".
                intent.putExtra("type", "-1");
                startActivity(intent);
            }
        });
        userAdapter.setItems(feed.attachments);
        headRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Holds the fragment only weakly, so a pending message does not keep a destroyed fragment
     * alive; once it is collected, messages are dropped. Codes not handled here go to the base
     * UiHandler.
     */
    static class MessageHandler extends ChannelBaseFragment.UiHandler {

        WeakReference<ChannelGuanzhuFragment> guanzhuFragmentRef;

        protected MessageHandler(ChannelGuanzhuFragment fragment) {
            super(fragment);
            guanzhuFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            final ChannelGuanzhuFragment fragment = guanzhuFragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (message.what) {
                // message.obj chooses the issue, and an empty message uses the newest saved issue.
                // Example: case 98 saves newest_issue X, then sendEmptyMessage(4) sets issue to X,
                // applies it, and calls refreshPosts(X).
                case 4: {
                    LoadingDialogUtils.showProgressDialogById(fragment.getActivity(), R.string.progress_title, R.string.progress_message_dealing);
                    if (message.obj != null) {
                        fragment.issue = (String) message.obj;
                    } else {
                        fragment.issue = AppPrefs.loadCircleTagNewestIssue(TYPE_ISSUE);
                    }
                    fragment.applyIssue(fragment.issue);
                    fragment.refreshPosts(fragment.issue);
                }
                break;
                // Replaces the feed and records the view time. When the shown issue is the newest
                // saved one, it also stores that issue and the time of the first post as the
                // highest seen, which onPageChanged sends back later. finishRefresh and the dialog
                // dismissal run even when obj is null.
                case 5: {
                    if (message.obj != null) {
                        AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
                        CommunityFeed result = (CommunityFeed) message.obj;
                        fragment.adapter.setFeed(result);
                        fragment.showHeadList(result);
                        fragment.scrollToTop(message.arg1);
                        if (AppPrefs.loadCircleTagNewestIssue(TYPE_ISSUE).equals(fragment.issue)) {
                            AppPrefs.saveCircleTagMaxIssue(TYPE_ISSUE, fragment.issue);

                            if (fragment.adapter!=null && fragment.adapter.feed.dataList.size() > 0) {
                                AppPrefs.saveCircleTagMaxTime(TYPE_ISSUE, fragment.adapter.feed.dataList.get(0).time);
                            }
                        }
                    }
                    fragment.finishRefresh();
                    LoadingDialogUtils.dismissProgressDialog();
                }
                break;
                // Falls back to the newest saved issue only when none has been chosen, so paging
                // stays on the issue already shown.
                case 7: {
                    if (TextUtils.isEmpty(fragment.issue)) {
                        fragment.issue = AppPrefs.loadCircleTagNewestIssue(TYPE_ISSUE);
                    }
                    fragment.loadMorePosts(fragment.issue);
                }
                break;
                // Saves statusText (newest_issue) as the newest issue. arg1 1 or 2 always reloads
                // through an empty 4. Otherwise it reloads getIssueText only when the feed has no
                // posts and no recommendations of either kind, or when getIssueText differs from
                // issue. Example: a resume within the interval gives arg1 0, and with a non-empty
                // feed and a matching issue no request is made.
                case 98: {
                    if (message.obj != null) {
                        GroupInfo groupInfo = (GroupInfo) message.obj;
                        AppPrefs.saveCircleTagNewestIssue(TYPE_ISSUE, groupInfo.statusText);
                        fragment.applyChannelInfo(groupInfo);
                        if (message.arg1 == 1) {
                            fragment.uiHandler.sendEmptyMessage(4);
                        } else if (message.arg1 == 2) {
                            fragment.uiHandler.sendEmptyMessage(4);
                        } else if (null != fragment.adapter && fragment.adapter.feed.dataList.size() == 0
                                && fragment.adapter.feed.recommendList.size() == 0
                                && fragment.adapter.feed.lastRecommendList.size() == 0) {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = fragment.getIssueText();
                            fragment.uiHandler.sendMessage(msg);
                        } else if (!fragment.getIssueText().equals(fragment.issue)) {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = fragment.getIssueText();
                            fragment.uiHandler.sendMessage(msg);
                        }
                    }
                }
                break;
                case 132:
                case 135: {
                    // Shows the success dialog with this handler and arg1, then refreshes the
                    // single bought row when an IssueInfo comes with the message.
                    PostPurchaseHelper.showPurchaseSuccessDialog(fragment.getActivity(), this, message.arg1);
                    if (message.obj != null) {
                        IssueInfo IssueInfo = (IssueInfo) message.obj;
                        fragment.adapter.refreshItem(IssueInfo);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                }
                break;
                // Appends the page. A non-empty bottomText is shown as a toast and ends loading
                // with true; every other case, including a null page, ends it with false.
                case 8: {
                    if (message.obj != null) {
                        CommunityFeed result = (CommunityFeed) message.obj;
                        fragment.adapter.appendFeed(result);
                        if (!TextUtils.isEmpty(result.bottomText)) {
                            ToastUtils.showToast(fragment.getActivity(), result.bottomText);
                            fragment.finishLoadMore(true);
                        } else {
                            fragment.finishLoadMore(false);
                        }
                    } else {
                        fragment.finishLoadMore(false);
                    }
                    // Updated even when the page is null, so the next onResume measures the
                    // interval from this load.
                    AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
                }
                break;
                case 28:
                    // Redraws the list from the data the adapter already holds.
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case 97: {
                    // Starts the issue request and passes arg1 on as type, where 2 forces a reload
                    // in case 98.
                    fragment.onPageChanged(message.arg1);
                }
                break;
                default:
                    super.handleMessage(message);
            }
        }
    }
}
