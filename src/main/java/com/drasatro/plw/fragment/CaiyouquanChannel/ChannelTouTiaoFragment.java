/*
 * Shows a lottery-issue post channel and keeps it current through a message loop on the UI thread.
 * On resume, message 97 starts a background fetch of the newest-issue summary (requestIssueInfo),
 * whose reply (98) decides whether to reload and posts message 4. Message 4 starts a full list
 * fetch (refreshPosts) that replies with 5, and a pull-up posts 7, which fetches the next page and
 * replies with 8. The issue, the reserved version, the adapter and the UI handler are shared
 * fragment state. Workers only post messages, and every view change happens in ChannelHandler.
 */
package com.drasatro.plw.fragment.CaiyouquanChannel;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.ChannelAdapter;
import com.drasatro.lottery.bean.GroupInfo;
import com.drasatro.lottery.bean.LabelInfo;
import com.drasatro.lottery.bean.HitTypeLabel;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.HomeData2;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ui.recycler.MRefreshListView2;
import com.drasatro.plw.fragment.FragCaiyouquanV3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelTouTiaoFragment extends ChannelBaseFragment {

    private static final String DEFAULT_STATE = "0";

    /**
     * The label's code and name are stored as the "id" and "name" arguments. The parent is
     * attached here, before the fragment is added to any manager.
     */
    public static ChannelTouTiaoFragment newInstance(FragCaiyouquanV3 parent, HitTypeLabel hitTypeLabel) {
        ChannelTouTiaoFragment f = new ChannelTouTiaoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", hitTypeLabel.getCode());
        bundle.putString("name", hitTypeLabel.getName());
        f.setArguments(bundle);
        f.onParentAttached(parent);
        return f;
    }

    /**
     * Each flag allows at most one request of its kind in flight. It is set on the UI thread and
     * cleared on the worker after the request method returns, and that method catches its own
     * exceptions. A second trigger while the flag is set is dropped, with no queueing.
     */
    boolean isRefreshing = false;
    boolean isLoadingPage = false;
    boolean isLoadingMore = false;

    /**
     * Runs every reply on the UI thread. Codes this class does not handle, such as the 118, 119,
     * 99 and 6 errors sent by the request methods, go to the base handler.
     */
    static class ChannelHandler extends UiHandler {

        protected ChannelHandler(ChannelBaseFragment tagFragment) {
            super(tagFragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ChannelBaseFragment fragment = fragmentRef.get();
            // The handler can outlive the fragment. A cleared reference drops the message.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // arg1 carries the refresh mode from onResume (2 after a long absence, otherwise
                // 0). requestIssueInfo passes it back as the arg1 of message 98.
                case 97:
                    fragment.onPageChanged(msg.arg1);
                    break;
                case 98:
                    // A null obj means requestIssueInfo got a state other than "1" or "-1".
                    // Nothing changes on screen in that case.
                    if (msg.obj != null) {
                        GroupInfo bean = (GroupInfo) msg.obj;
                        // The server's newest issue is stored first, because the empty message 4
                        // sent below reloads from that stored value.
                        AppPrefs.saveCircleTagNewestIssue(DEFAULT_STATE, bean.statusText);
                        fragment.applyChannelInfo(bean);

                        // Modes 1 and 2 always reload the newest issue and clear the badge,
                        // whatever the list holds.
                        if (msg.arg1 == 1) {
                            fragment.uiHandler.sendEmptyMessage(4);
                            fragment.updateTabBadge(false);
                        } else if (msg.arg1 == 2) {
                            fragment.uiHandler.sendEmptyMessage(4);
                            fragment.updateTabBadge(false);
                        } else {
                            // The tab badge is shown whenever the server's "state" field is
                            // present and differs from "0".
                            fragment.updateTabBadge(!DEFAULT_STATE.equals(bean.dateText));
                            // With the default mode, the list reloads only when it is empty or
                            // when the issue text differs from the issue now shown. Otherwise,
                            // unchanged content keeps its scroll position.
                            if (fragment.postAdapter != null && fragment.postAdapter.items.size() == 0) {
                                Message message = Message.obtain();
                                message.what = 4;
                                message.obj = fragment.getIssueText();
                                fragment.uiHandler.sendMessage(message);
                            } else {
                                if (!(fragment.getIssueText()).equals(fragment.issue)) {
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.obj = fragment.getIssueText();
                                    fragment.uiHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                    break;
                case 7:
                    // If no issue has been chosen yet, load-more falls back to the stored newest
                    // issue.
                    if (TextUtils.isEmpty(fragment.issue)) {
                        fragment.issue = AppPrefs.loadCircleTagNewestIssue(DEFAULT_STATE);
                    }
                    fragment.loadMorePosts(fragment.issue);
                    break;
                case 4:
                    // The progress dialog opened here is dismissed only in case 5, so each message
                    // 4 relies on refreshPosts eventually answering with 5. If a refresh is
                    // already running, refreshPosts starts nothing, and the dialog stays until
                    // that earlier refresh's reply arrives.
                    LoadingDialogUtils.showProgressDialogById(fragment.getActivity(), R.string.progress_title, R.string.progress_message_dealing);
                    if (msg.obj != null) {
                        fragment.issue = (String) msg.obj;
                    } else {
                        fragment.issue = AppPrefs.loadCircleTagNewestIssue(DEFAULT_STATE);
                    }
                    // refreshPosts only schedules work, so applyIssue updates the issue display
                    // before the posts arrive.
                    fragment.refreshPosts(fragment.issue);
                    fragment.applyIssue(fragment.issue);
                    break;
                case 5:
                    if (msg.obj != null) {
                        AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
                        HomeData2 data = (HomeData2) msg.obj;
                        // Stores the version from this page so that later load-more requests send
                        // it.
                        fragment.reserved = data.reserved3;
                        fragment.postAdapter.setData(data);
                        fragment.scrollToTop(msg.arg1);
                        // Load-more is enabled only when the first page has posts. Paging an empty
                        // list would give nothing to continue from.
                        if (fragment.postAdapter.isEmpty()) {
                            fragment.refreshListView.getRefreshLayout().setEnableLoadMore(false);
                        } else {
                            fragment.refreshListView.getRefreshLayout().setEnableLoadMore(true);
                        }
                        // 刷新到最新一期时，保存最后一期的期号和版本号
                        if (AppPrefs.loadCircleTagNewestIssue(DEFAULT_STATE).equals(fragment.issue)) {
                            AppPrefs.saveCircleTagMaxIssue(DEFAULT_STATE, fragment.issue);
                            AppPrefs.setCircleToutiaoMaxVersion(data.reserved3);
                            fragment.updateTabBadge(false);
                        }
                    }
                    // The refresh indicator and dialog are closed even when obj is null, so a
                    // failed or empty reply never leaves them spinning.
                    fragment.finishRefresh();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 8:
                    if (msg.obj != null) {
                        HomeData2 data = (HomeData2) msg.obj;
                        fragment.postAdapter.appendData(data);
                        ArrayList<IssueInfo> items = data.posts;
                        // A page with posts keeps paging open. A page with an empty or missing
                        // post list shows the last-data toast, and finishLoadMore(true) marks the
                        // end.
                        if (items != null && items.size() != 0) {
                            fragment.finishLoadMore(false);
                        } else {
                            // 没有更多数据
                            ToastUtils.showToast(fragment.getActivity(), R.string.str_caiyouquan_data_last);
                            fragment.finishLoadMore(true);
                        }
                    } else {
                        // A null page (state neither "1" nor "-1") ends this load without marking
                        // the end, so the user can try again.
                        fragment.finishLoadMore(false);
                    }
                    AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Runs on a worker thread. It posts the newest-issue summary as message 98, keeping arg (the
     * refresh mode) in arg1, or posts an error code instead.
     */
    private void requestIssueInfo(String lastIssue, String version, int arg) {
        try {
            Message msg = Message.obtain();
            msg.arg1 = arg;

            JSONObject o = new JSONObject();
            o.put("upk", UserManager.getUserId());
            o.put("deviceType", "1");
            o.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            o.put("token", UserManager.getUserToken());
            o.put("issue", lastIssue);
            o.put("version", version);

            JSONObject jsonRet = HttpClient.request(ApiUrls.getIssueInfoUrl(), "POST", o);

            String code = JsonParseUtils.optString(jsonRet, "code", "-1");
            // A missing "code" defaults to "-1", so it is treated like any non-200 reply and posts
            // 118.
            if (!"200".equals(code)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }
            // A missing "ret" becomes "{}". Its state then defaults to "0" and falls to the empty
            // 98 at the end.
            String ret = JsonParseUtils.optString(jsonRet, "ret", "{}");
            JSONObject json = new JSONObject(ret);
            String state = JsonParseUtils.optString(json, "state", DEFAULT_STATE);
            GroupInfo info = new GroupInfo();
            info.title = DEFAULT_STATE;
            if ("-1".equals(state)) {
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(json, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(msg);
                return;
            } else if ("1".equals(state)) {
                JSONObject resultObj;
                if (!json.isNull("result")) {
                    resultObj = json.getJSONObject("result");
                    if (!resultObj.isNull("state")) {
                        // The result's "state" goes into dateText, which drives the tab badge in
                        // case 98. "newest_issue" goes into statusText, which case 98 stores.
                        info.dateText = resultObj.getString("state");
                    }
                    if (!resultObj.isNull("newest_issue")) {
                        info.statusText = resultObj.getString("newest_issue");
                    }
                    if (resultObj.isNull("numbers") == false) {
                        info.entries = new ArrayList<>();
                        JSONArray list = resultObj.getJSONArray("numbers");
                        // Each entry must have "issue", "num" and "countryIssue". If any key is
                        // missing, getString throws, the whole summary is discarded and 99 is
                        // posted.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            LabelInfo item = new LabelInfo();
                            item.name = obj.getString("issue");
                            item.value = obj.getString("num");
                            item.desc = obj.getString("countryIssue");
                            info.entries.add(item);
                        }
                    }
                    if (!resultObj.isNull("newest_version")) {
                        info.note = resultObj.getString("newest_version");
                    }
                }
                // msg.arg1 still holds the mode set at the top, so case 98 sees the same mode
                // onResume chose.
                msg.what = 98;
                msg.obj = info;
                uiHandler.sendMessage(msg);
            } else {
                uiHandler.sendEmptyMessage(98);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(99);
        }
    }

    /**
     * Shared by refresh and load-more. messageCode picks the success reply (5 or 8) and errorCode
     * picks the reply for an exception (6 in both callers).
     */
    private void requestIssueList(String lastIssue, String version, String count, int messageCode, int errorCode) {
        try {
            Message msg = Message.obtain();
            JSONObject o = new JSONObject();
            o.put("upk", UserManager.getUserId());
            o.put("deviceType", "1");
            o.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            o.put("token", UserManager.getUserToken());
            o.put("issue", lastIssue);
            o.put("version", version);
            // count is the number of posts already held, sent as a string. Refresh sends "0", and
            // a load-more after 20 posts sends "20".
            o.put("count", count);

            JSONObject jsonRet = HttpClient.request(ApiUrls.getIssueListUrl(), "POST", o);

            String code = JsonParseUtils.optString(jsonRet, "code", "-1");
            if (!"200".equals(code)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }
            String ret = JsonParseUtils.optString(jsonRet, "ret", "{}");
            JSONObject json = new JSONObject(ret);
            String state = JsonParseUtils.optString(json, "state", DEFAULT_STATE);
            if ("-1".equals(state)) {
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(json, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(msg);
                return;
            }
            HomeData2 data = null;
            // Any state other than "1" or "-1" posts the success code with a null obj. The handler
            // then finishes the refresh or load without changing the list.
            if ("1".equals(state)) {
                data = new HomeData2(json);
            }
            msg.what = messageCode;
            msg.obj = data;
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(errorCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Elapsed milliseconds since the last successful refresh or load-more, both of which store
        // the current time in cases 5 and 8.
        long sinceLastView = System.currentTimeMillis() - AppPrefs.getCircleLastViewTime();
        // 距离上次刷新超过30分钟，则强制刷新
        if (sinceLastView > REFRESH_INTERVAL_MS) {
            Message message = Message.obtain();
            message.arg1 = 2;
            message.what = 97;
            uiHandler.sendMessage(message);
        } else {
            Message message = Message.obtain();
            message.what = 97;
            uiHandler.sendMessage(message);
        }
        refreshFavoriteState();
    }

    @Override
    protected void onPageChanged(final int refreshMode) {
        // Reads the stored max issue and version on the worker, so the request always uses the
        // baseline saved by the most recent case 5.
        if (!isLoadingPage) {
            isLoadingPage = true;

            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestIssueInfo(AppPrefs.loadCircleTagMaxIssue(DEFAULT_STATE), AppPrefs.getCircleToutiaoMaxVersion(), refreshMode);
                    isLoadingPage = false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Tapping the header asks for login first, then opens the filter dialog.
        rootView.findViewById(R.id.head_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                NoOpHooks.handleHeaderClick(getActivity());
                showFilterDialog();
            }
        });
        // The adapter gets the UI handler so its rows can post messages into ChannelHandler. It
        // must exist before onResume's message chain reaches cases 5 and 8, which dereference it.
        postAdapter = new ChannelAdapter(getActivity(), (ViewGroup) rootView, uiHandler);
        postAdapter.setItemTagClickListener(itemTagClickListener);

        MRefreshListView2 mRefreshListView = rootView.findViewById(R.id.refreshList);
        bindRefreshListView(mRefreshListView);
        mRefreshListView.setTouTiaoFooter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoOpHooks.handleHeaderClick(getActivity());
                showFilterDialog();
            }
        });
        ListView lv = mRefreshListView.getListView();
        lv.setAdapter(postAdapter);
        lv.setEmptyView(rootView.findViewById(R.id.empty_view));
        // Pull-up needs a login and closes its indicator at once when there is none. Pull-down
        // first tries reloadNewestIfUpdated, and only if that returns false does it send the issue
        // message.
        mRefreshListView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    finishLoadMore(false);
                    return;
                }
                uiHandler.sendEmptyMessage(7);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (reloadNewestIfUpdated()) return;
                sendIssueMessage();
            }
        });
    }

    @Override
    protected void loadMorePosts(final String lastIssue) {
        if (!isLoadingMore) {
            isLoadingMore = true;

            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Sends the version from the last refresh and the current post count as the
                    // paging cursor. The reply is 8, or 6 on an exception.
                    requestIssueList(lastIssue, reserved, postAdapter.getPostCount() + "", 8, 6);
                    isLoadingMore = false;
                }
            });
        }
    }

    @Override
    protected void refreshPosts(final String lastIssue) {
        if (!isRefreshing) {
            isRefreshing = true;

            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // A refresh asks from scratch with version "0" and count "0". The reply is 5,
                    // or 6 on an exception.
                    requestIssueList(lastIssue, "0", "0", 5, 6);
                    isRefreshing = false;
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in onCreate, so it exists before onViewCreated hands it to the
        // adapter and before onResume posts message 97.
        uiHandler = new ChannelHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_toutiao, container, false);
    }
}
