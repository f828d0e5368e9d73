/*
 * Shows one channel's post list with six sub-tag filters. Network calls run on pool threads, and
 * their results come back as Messages to ChannelYuceHandler. onResume posts 97, which runs
 * onPageChanged and fetchNumbers. That reply (98) saves the newest issue, sets the tab badge and
 * may post 4, which starts a full reload. Pull-to-load-more posts 7, which picks loadMorePosts or
 * loadMoreTaggedPosts by sortType; fetchIssueList replies arrive as 5 (replace) or 8 (append). The
 * click listeners, workers and handler share sortType, issue and queryParams, while isFetching and
 * isLoading skip a request while an earlier one of the same kind is still running.
 */
package com.drasatro.plw.fragment.CaiyouquanChannel;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.ChannelAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.GroupInfo;
import com.drasatro.lottery.bean.HitTypeLabel;
import com.drasatro.lottery.bean.HomeData2;
import com.drasatro.lottery.bean.LabelInfo;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ui.recycler.MRefreshListView2;
import com.drasatro.plw.fragment.FragCaiyouquanV3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class ChannelYuceFragment extends ChannelBaseFragment {
    /**
     * Sent as the "tag" field of both requests, used as the key for every AppPrefs issue and time
     * entry, and parsed as an int into arg1 of fetchIssueList replies.
     */
    private static final String TAG = "1";
    /**
     * Sent as the "deviceType" field in both request bodies.
     */
    private static final String DEVICE_TYPE = "1";
    View rootView;
    /**
     * Set on the UI thread before a worker is submitted and cleared by that worker after its call
     * returns. While it is true, the four list loaders return at once and case 4 skips the
     * progress dialog.
     */
    boolean isLoading = false;
    /**
     * Guards onPageChanged the same way isLoading guards the list loaders, so only one
     * fetchNumbers call is in flight.
     */
    boolean isFetching = false;

    /**
     * 更新子标签选中状态
     */
    private void updateSubTagSelection() {
        // Returns before onViewCreated has stored rootView, so calls from sendIssueMessage or
        // sendEmptyUiMessage made before the view exists change nothing.
        if (rootView == null) return;
        // Each of the six views is set on its own, so one is selected per known value and none for
        // an unknown one. For example, "101" selects only the zan tag, "5" selects none, and null
        // or empty counts as "0".
        if (TextUtils.isEmpty(sortType) || "0".equals(sortType)) {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_all).setSelected(true);
        } else {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_all).setSelected(false);
        }
        if ("1".equals(sortType)) {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_dashi).setSelected(true);
        } else {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_dashi).setSelected(false);
        }
        if ("2".equals(sortType)) {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_guilv).setSelected(true);
        } else {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_guilv).setSelected(false);
        }
        if ("3".equals(sortType)) {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_tuzhi).setSelected(true);
        } else {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_tuzhi).setSelected(false);
        }
        if ("101".equals(sortType)) {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_zan).setSelected(true);
        } else {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_zan).setSelected(false);
        }
        if ("102".equals(sortType)) {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_comment).setSelected(true);
        } else {
            rootView.findViewById(R.id.tv_circle_channel_sub_tag_comment).setSelected(false);
        }
    }

    /**
     * The label's code and name go into the arguments under "id" and "name". The parent link is
     * set through onParentAttached before the fragment is returned.
     */
    public static ChannelYuceFragment newInstance(final FragCaiyouquanV3 parentsFrag,HitTypeLabel type) {
        ChannelYuceFragment frag = new ChannelYuceFragment();
        Bundle args=new Bundle();
        args.putInt("id", type.getCode());
        args.putString("name", type.getName());
        frag.setArguments(args);
        frag.onParentAttached(parentsFrag);
        return frag;
    }

    /**
     * Runs on a worker thread started by onPageChanged. It posts 118 for a non-200 code, 119 for
     * state "-1", 98 with a GroupInfo for state "1" and 99 on any exception; any other state posts
     * nothing. `from` travels as arg1 and decides in case 98 whether a reload is forced.
     */
    private void fetchNumbers(String issue,String time, int from) {
        try {
            Message msg = Message.obtain();
            msg.arg1 = from;
            // The body carries the user id and token, the device id, and the max issue and time
            // that case 5 stored for TAG.
            JSONObject data = new JSONObject();
            data.put("upk", UserManager.getUserId());
            data.put("deviceType", DEVICE_TYPE);
            data.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserManager.getUserToken());
            data.put("issue", issue);
            data.put("tag", TAG);
            data.put("time", time);
            JSONObject rsp = HttpClient.request(ApiUrls.getCheckOtherContentUrl(), "POST", data);
            // A missing "code" defaults to "-1", so it is treated like any other non-200 reply.
            String code = JsonParseUtils.optString(rsp, "code", "-1");
            if (!"200".equals(code)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }
            // "ret" holds a JSON string that is parsed a second time. If it is missing, "{}" gives
            // state "0", so no message is posted at all.
            String response = JsonParseUtils.optString(rsp, "ret", "{}");
            JSONObject result = new JSONObject(response);
            GroupInfo group = new GroupInfo();
            group.title = TAG;
            String state = JsonParseUtils.optString(result, "state", "0");
            if ("-1".equals(state)) {
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(result, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(msg);
                return;
            }
            if (state.equals("1")) {
                // When "result" is null, an empty GroupInfo is still posted. Its null dateText is
                // not "0", so case 98's default branch shows the badge.
                if (!result.isNull("result")) {
                    JSONObject result_obj = result.getJSONObject("result");
                    if (!result_obj.isNull("state")) {
                        // The response "state" lands in dateText and "newest_issue" in statusText.
                        // Case 98 stores statusText as the newest issue and shows the tab badge
                        // when dateText is not "0".
                        group.dateText = result_obj.getString("state");
                    }
                    if (!result_obj.isNull("newest_issue")) {
                        group.statusText = result_obj.getString("newest_issue");
                    }
                    if (!result_obj.isNull("numbers")) {
                        group.entries = new ArrayList<>();
                        JSONArray numbers = result_obj.getJSONArray("numbers");
                        // Each entry maps issue to name, num to value and countryIssue to desc.
                        // getString throws if a key is missing, which drops the whole group and
                        // posts 99 from the catch.
                        for (int i = 0; i < numbers.length(); i++) {
                            JSONObject numberJson = numbers.getJSONObject(i);
                            LabelInfo info = new LabelInfo();
                            info.name = numberJson.getString("issue");
                            info.value = numberJson.getString("num");
                            info.desc = numberJson.getString("countryIssue");
                            group.entries.add(info);
                        }
                    }
                    if (!result_obj.isNull("newest_version")) {
                        group.note = result_obj.getString("newest_version");
                    }
                }
                // Reached only for state "1", so case 98 never sees the other states.
                msg.what = 98;
                msg.obj = group;
                uiHandler.sendMessage(msg);
            }
        } catch (Exception exception) {
            // Any Exception, from the network call or from JSON parsing, ends here with a bare 99
            // and no payload.
            exception.printStackTrace();
            uiHandler.sendEmptyMessage(99);
        }
    }

    /**
     * `what` is the success code (5 for a full reload, 8 for a page), and netErrorWhat (6 from
     * both callers) is posted on exception. `time` is "0" for a reload or the last row's time when
     * paging.
     */
    private void fetchIssueList(String issue, String time,int what,int netErrorWhat) {
        try {
            Message msg = Message.obtain();
            JSONObject data = new JSONObject();
            data.put("upk", UserManager.getUserId());
            data.put("deviceType", DEVICE_TYPE);
            data.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserManager.getUserToken());
            data.put("tag", TAG);
            data.put("issue", issue);
            data.put("time", time);
            JSONObject rspObject = HttpClient.request(ApiUrls.getOtherContentListUrl(), "POST", data);
            String code = JsonParseUtils.optString(rspObject, "code", "-1");
            // A non-200 or missing code posts 118 with a generic message, the same as fetchNumbers
            // does.
            if (!"200".equals(code)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }
            String rsp = JsonParseUtils.optString(rspObject, "ret", "{}");
            JSONObject jsonRsp = new JSONObject(rsp);
            String state = JsonParseUtils.optString(jsonRsp, "state", "0");
            // Here state "-1" posts 118 with the server's rspMsg, where fetchNumbers uses 119 for
            // the same state.
            if ("-1".equals(state)) {
                msg.what = 118;
                msg.obj = JsonParseUtils.optString(jsonRsp, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(msg);
                return;
            }
            // States other than "1" still post `what`, but with a null obj. Case 5 then skips the
            // data but still resets the sub tag, and case 8 stops the load-more indicator and
            // updates the last view time.
            HomeData2 result = null;
            if ("1".equals(state)) {
                result = new HomeData2(jsonRsp);
            }
            msg.what = what;
            msg.obj = result;
            // parseInt(TAG) gives 1. Case 5 hands that value to scrollToTop, and case 8 does not
            // read it.
            msg.arg1 = Integer.parseInt(TAG);
            uiHandler.sendMessage(msg);
        } catch (Exception exception) {
            exception.printStackTrace();
            uiHandler.sendEmptyMessage(netErrorWhat);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 重置子tag为"全部"后再刷新。
     */
    @Override
    public final void sendIssueMessage() {
        // Used by onRefresh and reloadIfLoaded. The reset and repaint happen before
        // sendRefreshMessage, so sortType already reads "0" when the refresh starts.
        sortType = "0";
        updateSubTagSelection();
        sendRefreshMessage();
    }

    /**
     * 重置子tag为"全部"。
     */
    @Override
    public final void sendEmptyUiMessage() {
        // sortType is reset before delegating, so the base implementation sees "0".
        sortType = "0";
        updateSubTagSelection();
        super.sendEmptyUiMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The last view time is stamped by cases 5 and 8. Once it is older than
        // REFRESH_INTERVAL_MS, arg1 2 forces a reload: 97 → onPageChanged(2) → fetchNumbers(...,
        // 2) → 98 with arg1 2 → 4. Otherwise arg1 stays 0, and case 98 reloads only when the list
        // is empty or the issue text changed.
        if (System.currentTimeMillis() - AppPrefs.getCircleLastViewTime() > REFRESH_INTERVAL_MS) {
            Message msg = Message.obtain();
            msg.arg1 = 2;
            msg.what = 97;
            uiHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = 97;
            uiHandler.sendMessage(msg);
        }
        refreshFavoriteState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPageChanged(final int page) {
        // The worker reads the max issue and time that case 5 saved for TAG. fetchNumbers catches
        // every Exception, so isFetching is also cleared after a failed call.
        if (!isFetching) {
            isFetching = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String issue = AppPrefs.loadCircleTagMaxIssue(TAG);
                    String time = AppPrefs.loadCircleTagMaxTime(TAG);
                    fetchNumbers(issue, time, page);
                    isFetching = false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        rootView.findViewById(R.id.head_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the login dialog and no filter. A logged-in user triggers
                // the hook and then the filter dialog.
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                } else {
                    NoOpHooks.onHeadViewClick(getActivity());
                    showFilterDialog();
                }
            }
        });

        // ===== 子标签栏点击监听 =====
        updateSubTagSelection();
        // All six listeners follow one pattern: do nothing if their value is already active,
        // otherwise set sortType, repaint the tags, refresh and report the click. The values are
        // "0" for all, "1" for dashi, "2" for guilv, "3" for tuzhi, "101" for zan and "102" for
        // comment.
        rootView.findViewById(R.id.tv_circle_channel_sub_tag_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"0".equals(sortType)) {
                    sortType = "0";
                    updateSubTagSelection();
                    sendRefreshMessage();
                    NoOpHooks.onSubTagClick(getActivity(), channelName, sortType);
                }
            }
        });
        rootView.findViewById(R.id.tv_circle_channel_sub_tag_dashi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"1".equals(sortType)) {
                    sortType = "1";
                    updateSubTagSelection();
                    sendRefreshMessage();
                    NoOpHooks.onSubTagClick(getActivity(), channelName, sortType);
                }
            }
        });
        rootView.findViewById(R.id.tv_circle_channel_sub_tag_guilv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"2".equals(sortType)) {
                    sortType = "2";
                    updateSubTagSelection();
                    sendRefreshMessage();
                    NoOpHooks.onSubTagClick(getActivity(), channelName, sortType);
                }
            }
        });
        rootView.findViewById(R.id.tv_circle_channel_sub_tag_tuzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"3".equals(sortType)) {
                    sortType = "3";
                    updateSubTagSelection();
                    sendRefreshMessage();
                    NoOpHooks.onSubTagClick(getActivity(), channelName, sortType);
                }
            }
        });
        rootView.findViewById(R.id.tv_circle_channel_sub_tag_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"101".equals(sortType)) {
                    sortType = "101";
                    updateSubTagSelection();
                    sendRefreshMessage();
                    NoOpHooks.onSubTagClick(getActivity(), channelName, sortType);
                }
            }
        });
        rootView.findViewById(R.id.tv_circle_channel_sub_tag_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"102".equals(sortType)) {
                    sortType = "102";
                    updateSubTagSelection();
                    sendRefreshMessage();
                    NoOpHooks.onSubTagClick(getActivity(), channelName, sortType);
                }
            }
        });

        // The adapter is given uiHandler, so any message it sends goes through ChannelYuceHandler,
        // and codes without a case there go to the base handler.
        postAdapter = new ChannelAdapter(getActivity(), (ViewGroup) rootView, uiHandler);
        postAdapter.setItemTagClickListener(itemTagClickListener);
        MRefreshListView2 listView = (MRefreshListView2) view.findViewById(R.id.refreshList);
        bindRefreshListView(listView);
        ListView actualListView = listView.getListView();
        actualListView.setAdapter(postAdapter);
        // The empty view shows whenever the adapter reports no rows.
        actualListView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // A logged-out user gets the login dialog, and finishLoadMore(false) closes the
                // pending load-more at once. Otherwise message 7 lets the handler choose which
                // loader runs.
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    finishLoadMore(false);
                    return;
                } else {
                    uiHandler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Stops here when reloadNewestIfUpdated returns true; otherwise the list refreshes
                // from the "all" tag.
                if (reloadNewestIfUpdated()) return;
                sendIssueMessage();
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected void refreshTaggedPosts(final String issue) {
        // Setting count and version to "0" asks for the first page. sortType "1" becomes isDashi
        // "1" with an empty subTag, and any other value goes to subTag with isDashi "0". For
        // example, sortType "101" with channelId 7 gives isDashi "0", subTag "101" and type "7",
        // while channelId 0 gives an empty type.
        if (!isLoading) {
            isLoading = true;
            queryParams.count = "0";
            queryParams.version = "0";
            if ("1".equals(sortType)) {
                queryParams.isDashi = "1";
                queryParams.subTag = "";
            } else {
                queryParams.isDashi = "0";
                queryParams.subTag = sortType;
            }
            queryParams.issue = issue;
            if (channelId > 0) {
                queryParams.type = channelId + "";
            } else {
                queryParams.type = "";
            }
            // The footer and header are closed on the UI thread before the worker starts. Reply
            // code 72 has no case in ChannelYuceHandler, so it is handled by the base handler.
            refreshListView.getRefreshLayout().finishLoadMore();
            refreshListView.getRefreshLayout().closeHeaderOrFooter();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadPostList(queryParams, 72);
                    isLoading = false;
                }
            });
        }
    }

    @Override
    protected void loadMoreTaggedPosts(final String issue) {
        // The version from the previous page is kept and falls back to "0" only when empty. count
        // is the number of posts already shown, used as the offset; with 20 posts loaded it is
        // "20". Reply code 73 also goes to the base handler.
        if (!isLoading) {
            isLoading = true;
            if (TextUtils.isEmpty(queryParams.version)) {
                queryParams.version = "0";
            }
            queryParams.count = postAdapter.getPostCount() + "";
            queryParams.issue = issue;
            if ("1".equals(sortType)) {
                queryParams.isDashi = "1";
                queryParams.subTag = "";
            } else {
                queryParams.isDashi = "0";
                queryParams.subTag = sortType;
            }
            queryParams.issue = issue;
            if (channelId > 0) {
                queryParams.type = channelId + "";
            } else {
                queryParams.type = "";
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadPostList(queryParams, 73);
                    isLoading = false;
                }
            });
        }
    }

    @Override
    protected void loadMorePosts(final String issue) {
        if (!isLoading) {
            isLoading = true;
            // The cursor is computed on the UI thread before the worker starts: "0" for an empty
            // list, or the time of the last row. fetchIssueList then posts 8 on success or 6 on
            // exception.
            String maxTime = (postAdapter.items.size() == 0) ? "0" : postAdapter.getLastTime();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchIssueList(issue, maxTime, 8,6);
                    isLoading = false;
                }
            });
        }
    }

    @Override
    protected void refreshPosts(final String issue) {
        if (!isLoading) {
            isLoading = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Time "0" asks for a full reload, which case 5 uses to replace the adapter's
                    // data.
                    fetchIssueList(issue, "0", 5,6);
                    isLoading = false;
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onViewCreated, so the adapter, the click listeners and the loaders
        // always find a handler and a QueryParams instance.
        uiHandler = new ChannelYuceHandler(this);
        queryParams = new QueryParams();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_yuce, container, false);
    }

    public final void reloadIfLoaded() {
        // Reloads only when isAdded() returns true and the list already has rows.
        if (isAdded() && postAdapter != null && postAdapter.getCount() != 0) {
            sendIssueMessage();
        }
    }

    /**
     * Holds the fragment only through fragmentRef, and handleMessage returns as soon as
     * fragmentRef.get() is null.
     */
    static class ChannelYuceHandler extends UiHandler {
        protected ChannelYuceHandler(ChannelBaseFragment fragment) { super(fragment); }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ChannelBaseFragment frag = fragmentRef.get();
            if (frag == null) return;
            switch (msg.what) {
                // The dialog appears only when no list load is running. The issue comes from
                // msg.obj or, for an empty message, from the stored newest issue. Messages 4
                // posted in this file leave arg1 at 0, so they always reach refreshPosts.
                case 4:
                    if (!((ChannelYuceFragment) frag).isLoading) {
                        LoadingDialogUtils.showProgressDialogById(frag.getActivity(), R.string.progress_title, R.string.progress_message_dealing);
                    }
                    if (msg.obj != null) {
                        frag.issue = (String) msg.obj;
                    } else {
                        frag.issue = AppPrefs.loadCircleTagNewestIssue( TAG);
                    }
                    frag.applyIssue(frag.issue);
                    if (msg.arg1 == 1 && !"0".equals(frag.sortType)) {
                        frag.refreshTaggedPosts(frag.issue);
                    } else {
                        frag.refreshPosts(frag.issue);
                    }
                    break;
                case 97:
                    frag.onPageChanged(msg.arg1);
                    break;
                // statusText is saved as the newest issue before anything else, so an empty
                // message 4 then loads that issue. For arg1 1 or 2 a reload is forced and the
                // badge is cleared. Otherwise the badge follows dateText, and a reload is posted
                // when the list is empty or getIssueText differs from frag.issue; for example,
                // showing "A" while getIssueText returns "B" posts 4 with "B".
                case 98:
                    if (msg.obj != null) {
                        GroupInfo group = (GroupInfo) msg.obj;
                        AppPrefs.saveCircleTagNewestIssue(TAG, group.statusText);
                        frag.applyChannelInfo(group);
                        if (msg.arg1 == 1) {
                            frag.uiHandler.sendEmptyMessage(4);
                            frag.updateTabBadge(false);
                        } else if (msg.arg1 == 2) {
                            frag.uiHandler.sendEmptyMessage(4);
                            frag.updateTabBadge(false);
                        } else {
                            if (!"0".equals(group.dateText)) {
                                frag.updateTabBadge(true);
                            } else {
                                frag.updateTabBadge(false);
                            }
                            if (frag.postAdapter != null && frag.postAdapter.items.size() == 0) {
                                Message message = Message.obtain();
                                message.what = 4;
                                message.obj = frag.getIssueText();
                                frag.uiHandler.sendMessage(message);
                            } else {
                                if (!frag.getIssueText().equals(frag.issue)) {
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.obj = frag.getIssueText();
                                    frag.uiHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                    break;
                // On data, the adapter contents are replaced. When the loaded issue equals the
                // stored newest one, it and the first row's time become the max values that the
                // next fetchNumbers sends, and the badge is cleared.
                case 5:
                    if (msg.obj != null) {
                        AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
                        HomeData2 data = (HomeData2) msg.obj;
                        frag.reserved = data.currentVersion;
                        frag.postAdapter.setData(data);
                        frag.scrollToTop(msg.arg1);
                        if (AppPrefs.loadCircleTagNewestIssue(TAG).equals(frag.issue)) {
                            AppPrefs.saveCircleTagMaxIssue(TAG, frag.issue);
                            if (frag.postAdapter != null && frag.postAdapter.items.size() > 0) {
                                AppPrefs.saveCircleTagMaxTime(TAG, frag.postAdapter.items.get(0).time);
                            }
                            frag.updateTabBadge(false);
                        }
                    }
                    frag.sortType = "0";
                    // frag is typed as the base class, so the cast is needed to reach
                    // updateSubTagSelection.
                    if (frag instanceof ChannelYuceFragment) ((ChannelYuceFragment) frag).updateSubTagSelection();
                    frag.finishRefresh();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // An empty issue falls back to the stored newest issue. sortType "0" pages by time
                // through loadMorePosts, and any other value pages by count through
                // loadMoreTaggedPosts.
                case 7:
                    if (TextUtils.isEmpty(frag.issue)) {
                        frag.issue = AppPrefs.loadCircleTagNewestIssue(TAG);
                    }
                    if ("0".equals(frag.sortType)) {
                        frag.loadMorePosts(frag.issue);
                    } else {
                        frag.loadMoreTaggedPosts(frag.issue);
                    }
                    break;
                case 8:
                    if (msg.obj != null) {
                        HomeData2 data = (HomeData2) msg.obj;
                        frag.postAdapter.appendData(data);
                        // An empty page means no more data: toast, then finishLoadMore(true). A
                        // non-empty page passes false.
                        if (data.posts == null || data.posts.size() == 0) {
                            ToastUtils.showToast(frag.getActivity(), R.string.str_caiyouquan_data_last);
                            frag.finishLoadMore(true);
                        } else {
                            frag.finishLoadMore(false);
                        }
                    } else {
                        frag.finishLoadMore(false);
                    }
                    // onResume compares this stamp with REFRESH_INTERVAL_MS, so paging counts as a
                    // view and delays the forced arg1 2 reload.
                    AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
                    break;
                // Codes with no case here go to the base handler, including 6, 72, 73, 99, 118 and
                // 119 used in this file.
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
