/*
 * Shows one channel's post list with six sort tabs, and asks the server whether a newer issue
 * exists before reloading. onResume posts code 97 to OtherChannelHandler, which calls
 * onPageChanged; that runs fetchIssueInfo on a ThreadPoolUtils thread, and the reply comes back as
 * code 98 carrying a GroupInfo. Code 98 posts code 4 when a reload is needed, and code 4 starts
 * refreshPosts or refreshTaggedPosts, whose worker replies return as handler messages (5 for a
 * fresh page, 8 for an appended page). Network calls run on pool threads, and fetched data reaches
 * the adapter only through uiHandler messages. The isRequesting and isPageLoading flags drop any
 * call made while their own request is still running.
 */
package com.drasatro.plw.fragment.CaiyouquanChannel;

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

public class ChannelOtherFragment extends ChannelBaseFragment {

    /**
     * sortType value that sends isDashi "1" with an empty subTag; every other value sends isDashi
     * "0" and passes sortType itself as subTag.
     */
    private static final String SUB_TAG_DASHI = "1";

    /**
     * Channel id as text, fixed in onCreate. It keys the AppPrefs max issue and time, becomes the
     * GroupInfo title, and is parsed back to an int for arg1 in fetchRecordPage.
     */
    private String itemIdText = "";

    /**
     * Set in onViewCreated; updateTabSelection reads it, so tab styling before that point would
     * hit a null view.
     */
    View rootView;

    /**
     * Shared by the four post loaders. It is set on the calling thread and cleared on the worker
     * after the fetch returns; calls made while it is true are dropped, not queued.
     */
    boolean isRequesting = false;

    /**
     * Same guard for onPageChanged, so only one issue check runs at a time.
     */
    boolean isPageLoading = false;

    /**
     * Maps sortType to one selected tab: empty or "0" is all, "1" dashi, "2" guilv, "3" tuzhi,
     * "101" zan, "102" comment. Each tab is also cleared when it doesn't match, so an old
     * selection never lingers, and any other value leaves all six unselected.
     */
    private void updateTabSelection() {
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
    } //End method

    /**
     * Only the label's code ("id") and name go into the arguments Bundle; the parent is handed
     * over through onParentAttached, not through the Bundle.
     */
    static public ChannelOtherFragment newInstance(FragCaiyouquanV3 parent, HitTypeLabel hitType) {
        ChannelOtherFragment fragment = new ChannelOtherFragment();

        Bundle args = new Bundle();
        args.putInt("id", hitType.getCode());
        args.putString("name", hitType.getName());
        fragment.setArguments(args);

        fragment.onParentAttached(parent);
        return fragment;
    }

    private void fetchIssueInfo(String issue, String time, int pageIndex) {
        try {
            Message m = Message.obtain();
            // pageIndex rides in arg1 of the 98, 118 or 119 reply, which lets code 98 tell a
            // forced reload (1 or 2) from a plain check.
            m.arg1 = pageIndex;

            JSONObject root = new JSONObject();
            root.put("upk", UserManager.getUserId());
            root.put("deviceType", "1");
            root.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            root.put("token", UserManager.getUserToken());
            root.put("issue", issue);
            root.put("predictItem", channelId);
            root.put("time", time);

            JSONObject response = HttpClient.request(ApiUrls.getItemPostCheckUrl(), "POST", root);
            // A response with no "code" defaults to "-1", so it counts as a server failure and
            // posts 118.
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                //服务器故障
                m.what = 118;
                m.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(m);
                return;
            }

            // "ret" is a JSON string that is parsed a second time. When it is missing, "{}" gives
            // state "0", which matches neither branch below, so no reply is posted for this call.
            JSONObject dataObj = new JSONObject(JsonParseUtils.optString(response,"ret", "{}"));
            GroupInfo model = new GroupInfo();
            model.title = itemIdText;
            String status = JsonParseUtils.optString(dataObj, "state", "0");
            if ("-1".equals(status)) {
                //服务端返回了错误信息
                m.what = 119;
                m.obj = JsonParseUtils.optString(dataObj, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(m);
                return;
            }

            // Only state "1" posts code 98. If "result" is null, the model still goes out with
            // just its title set.
            if (status.equals("1")) {
                if (!dataObj.isNull("result")) {
                    JSONObject objIssueInfo = dataObj.getJSONObject("result");
                    if (!objIssueInfo.isNull("state")) {
                        // The result's own "state" lands in dateText; code 98 shows the tab badge
                        // for any value other than "0".
                        model.dateText = objIssueInfo.getString("state");
                    }

                    if (!objIssueInfo.isNull("newest_issue")) {
                        model.statusText = objIssueInfo.getString("newest_issue");
                    }

                    if (!objIssueInfo.isNull("numbers")) {
                        model.entries = new ArrayList<>();

                        JSONArray numbers = objIssueInfo.getJSONArray("numbers");
                        {
                            // Each element of numbers becomes one LabelInfo: issue becomes name,
                            // num becomes value and countryIssue becomes desc. getString throws on
                            // a missing key, which lands in the catch and posts 99.
                            for (int index = 0; index < numbers.length(); ++index) {
                                JSONObject number = numbers.getJSONObject(index);
                                LabelInfo label = new LabelInfo();
                                label.name = number.getString("issue");
                                label.value = number.getString("num");
                                label.desc = number.getString("countryIssue");
                                model.entries.add(label);
                            }//End for
                        }
                    }

                    if (!objIssueInfo.isNull("newest_version")) {
                        model.note = objIssueInfo.getString("newest_version");
                    }
                }

                m.what = 98;
                m.obj = model;
                uiHandler.sendMessage(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any network or JSON failure posts an empty 99, with no pageIndex in arg1.
            uiHandler.sendEmptyMessage(99);
        }
    }

    /**
     * okMsg and errorMsg let refresh (5) and load-more (8) share this request, and both pass 6 for
     * an exception. refreshPosts passes time "0", and loadMorePosts passes the last adapter item's
     * time as the cursor.
     */
    private void fetchRecordPage(String issue, String time, int okMsg, int errorMsg) {
        try {
            Message m = Message.obtain();

            JSONObject root = new JSONObject();
            root.put("upk", UserManager.getUserId());
            root.put("deviceType", "1");
            root.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            root.put("token", UserManager.getUserToken());
            root.put("predictItem", channelId);
            root.put("issue", issue);
            root.put("time", time);

            JSONObject response = HttpClient.request(ApiUrls.getItemPostListUrl(), "POST", root);
            // A missing "code" counts as failure here too, and both failure paths post 118.
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                //服务器故障
                m.what = 118;
                m.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(m);
                return;
            }

            JSONObject dataObj = new JSONObject(JsonParseUtils.optString(response,"ret", "{}"));
            String status = JsonParseUtils.optString(dataObj, "state", "0");
            if ("-1".equals(status)) {
                m.what = 118;
                m.obj = JsonParseUtils.optString(dataObj, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(m);
                return;
            }

            // A state other than "1" or "-1" still posts okMsg, with a null obj. Cases 5 and 8
            // then skip the data but still end the refresh or load-more state.
            HomeData2 model = null;
            if ("1".equals(status)) { //如果返回了数据
                JSONObject objResult = dataObj.getJSONObject("result");
                model = new HomeData2(objResult);
            }

            m.what = okMsg;
            m.obj = model;
            // arg1 carries the channel id parsed back from itemIdText, and case 5 passes it to
            // scrollToTop. If itemIdText were still empty, parseInt would throw and errorMsg would
            // be posted instead.
            m.arg1 = Integer.parseInt(itemIdText);
            uiHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(errorMsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The last view time is compared with REFRESH_INTERVAL_MS. When more time has passed, arg1
        // 2 makes code 98 reload the newest issue outright; otherwise arg1 stays 0 and code 98
        // decides from the badge state and the issue comparison.
        if (System.currentTimeMillis() - AppPrefs.getCircleLastViewTime() > REFRESH_INTERVAL_MS) { //半个小时后检测是否有新数据
            Message msg = Message.obtain();
            msg.arg1 = 2;
            msg.what = 97;
            uiHandler.sendMessage(msg);
        } else {
            Message m = Message.obtain();
            m.what = 97;
            uiHandler.sendMessage(m);
        }
        // Runs on every resume, whichever branch was taken above.
        refreshFavoriteState();
    }

    @Override
    protected void onPageChanged(final int pageSelect) {
        // A check already in flight makes this call a no-op. The issue and time sent are the max
        // values that case 5 stored for this channel, and they serve as the point the server
        // compares against.
        if (!isPageLoading) {
            isPageLoading = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchIssueInfo(AppPrefs.getCircleTagMaxIssue(itemIdText), AppPrefs.getCircleTagMaxTime(itemIdText), pageSelect);
                    // Cleared after the fetch even on failure, since fetchIssueInfo catches every
                    // exception itself.
                    isPageLoading = false;
                }
            });
        }
    } //End method

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        // Called right after rootView is set, so the current sortType is shown before any listener
        // exists.
        updateTabSelection();
        // Each of the six tab listeners works the same way: a tap on the tab that is already
        // current does nothing; otherwise it sets sortType, restyles the tabs, asks for a refresh
        // through sendRefreshMessage and reports the choice to NoOpHooks.
        view.findViewById(R.id.tv_circle_channel_sub_tag_all)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"0".equals(sortType)) {
                            sortType = "0";
                            updateTabSelection();
                            sendRefreshMessage();
                            NoOpHooks.onSubTagSelected(getActivity(), ChannelOtherFragment.this.channelName, sortType);
                        }
                    }
                });

        view.findViewById(R.id.tv_circle_channel_sub_tag_dashi)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SUB_TAG_DASHI.equals(sortType)) {
                            sortType = SUB_TAG_DASHI;
                            updateTabSelection();
                            sendRefreshMessage();
                            NoOpHooks.onSubTagSelected(getActivity(), ChannelOtherFragment.this.channelName, sortType);
                        }
                    }
                });

        view.findViewById(R.id.tv_circle_channel_sub_tag_guilv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"2".equals(sortType)) {
                            sortType = "2";
                            updateTabSelection();
                            sendRefreshMessage();
                            NoOpHooks.onSubTagSelected(getActivity(), ChannelOtherFragment.this.channelName, sortType);
                        }
                    }
                });

        view.findViewById(R.id.tv_circle_channel_sub_tag_tuzhi)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"3".equals(sortType)) {
                            sortType = "3";
                            updateTabSelection();
                            sendRefreshMessage();
                            NoOpHooks.onSubTagSelected(getActivity(), ChannelOtherFragment.this.channelName, sortType);
                        }
                    }
                });

        view.findViewById(R.id.tv_circle_channel_sub_tag_zan)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"101".equals(sortType)) {
                            sortType = "101";
                            updateTabSelection();
                            sendRefreshMessage();
                            NoOpHooks.onSubTagSelected(getActivity(), ChannelOtherFragment.this.channelName, sortType);
                        }
                    }
                });

        view.findViewById(R.id.tv_circle_channel_sub_tag_comment)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"102".equals(sortType)) {
                            sortType = "102";
                            updateTabSelection();
                            sendRefreshMessage();
                            NoOpHooks.onSubTagSelected(getActivity(), ChannelOtherFragment.this.channelName, sortType);
                        }
                    }
                });

        // The adapter gets uiHandler, which already exists because onCreate runs before
        // onViewCreated in the fragment lifecycle.
        postAdapter = new ChannelAdapter(getActivity(), (ViewGroup) rootView, uiHandler);
        postAdapter.setItemTagClickListener(itemTagClickListener);

        MRefreshListView2 refreshLayout = view.findViewById(R.id.refreshList);

        bindRefreshListView(refreshLayout);

        ListView listView = refreshLayout.getListView();
        listView.setAdapter(postAdapter);
        // The empty view is shown while the adapter holds no items.
        listView.setEmptyView(view.findViewById(R.id.empty_view));

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load more needs a login. Without one, the login dialog opens and the load-more
                // state ends without a request.
                if (!UserManager.isLoggedIn()) {
                    //用户没有登录打开登录界面
                    showLoginDialog();
                    finishLoadMore(false);
                    return;
                }
                // Code 7 makes the handler choose plain or tagged paging from sortType.
                uiHandler.sendEmptyMessage(7);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull to refresh is skipped when reloadNewestIfUpdated already sent a reload.
                if (reloadNewestIfUpdated()) {
                    return;
                }
                // With no reload sent, sendIssueMessage starts the refresh instead.
                sendIssueMessage();
            }
        });
    }

    @Override
    protected void refreshTaggedPosts(String issue) {
        // The query fields are written on the calling thread before the worker reads queryParams,
        // and isRequesting keeps a second call from overwriting them mid-request.
        if (!isRequesting) {
            isRequesting = true;
            // count and version reset to "0", so the tagged list starts from its beginning. For
            // example, sortType "101" gives isDashi "0" and subTag "101", while sortType "1" gives
            // isDashi "1" and subTag "".
            queryParams.count = "0";
            queryParams.version = "0";
            if (SUB_TAG_DASHI.equals(sortType)) {//1代表大神专区
                queryParams.isDashi = "1"; //1表示大神
                queryParams.subTag = "";
            } else {
                //2,3根据value规则设置字段
                queryParams.isDashi = "0"; //0表示非大神
                queryParams.subTag = sortType;
            }
            queryParams.issue = issue;
            // A channelId of 0 or below sends an empty type.
            if (channelId > 0) {
                queryParams.type = channelId + "";
            } else {
                queryParams.type = "";
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Reply code 72 is not matched in OtherChannelHandler and goes to the base
                    // handler.
                    loadPostList(queryParams, 72);
                    isRequesting = false;
                }
            });
        }
    }

    @Override
    protected void loadMoreTaggedPosts(String issue) {
        if (!isRequesting) {
            isRequesting = true;
            // version keeps its earlier value unless it is empty.
            if (TextUtils.isEmpty(queryParams.version)) {
                queryParams.version = "0";
            }
            // The post count is the offset: with 20 posts loaded, count is "20".
            queryParams.count = postAdapter.getPostCount() + "";
            queryParams.issue = issue;
            if (SUB_TAG_DASHI.equals(sortType)) { //1代表大神专区
                queryParams.isDashi = "1";//1表示大神
                queryParams.subTag = "";
            } else { //2,3根据value规则设置字段
                queryParams.isDashi = "0"; //0表示非大神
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
                    // Reply code 73 likewise goes to the base handler.
                    loadPostList(queryParams, 73);
                    isRequesting = false;
                }
            });
        }
    }

    @Override
    protected void loadMorePosts(final String issue) {
        if (!isRequesting) {
            isRequesting = true;
            String time = "0";
            // An empty list has no last item, so the cursor stays "0".
            if (postAdapter.items.size() != 0) {
                time = postAdapter.getLastTime();
            }
            // Copied into a final local so the Runnable can capture it.
            final String cursorTime = time;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchRecordPage(issue, cursorTime, 8, 6);
                    isRequesting = false;
                }
            });
        }
    }

    @Override
    protected void refreshPosts(final String issue) {
        if (!isRequesting) {
            isRequesting = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Time "0" with okMsg 5 makes case 5 replace the list rather than append to
                    // it.
                    fetchRecordPage(issue, "0", 5, 6);
                    isRequesting = false;
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once after super.onCreate, so a later change to channelId does not reach itemIdText.
        itemIdText = channelId + "";
        // Every message in this fragment, including those from the adapter, goes through this
        // handler.
        uiHandler = new OtherChannelHandler(this);
    } //End method

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the view itself.
        return inflater.inflate(R.layout.fragment_channel_other, container, false);
    }

    /**
     * Routes the worker replies and self-posted steps; the fragment comes from fragmentRef on each
     * message.
     */
    static class OtherChannelHandler extends UiHandler {
        protected OtherChannelHandler(final ChannelBaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // A cleared fragment reference drops the message, so late replies do nothing.
            ChannelBaseFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }

            switch (msg.what) {
                case 98: {
                    if (msg.obj != null) {
                        GroupInfo model = (GroupInfo) msg.obj;
                        // The newest issue is stored before any reload: case 4 reads it when obj
                        // is null, and case 5 compares the loaded issue against it.
                        AppPrefs.setCircleTagNewestIssue(fragment.channelId + "", model.statusText);
                        fragment.applyChannelInfo(model);
                        // arg1 carries the pageIndex given to fetchIssueInfo. Values 1 and 2 force
                        // a reload of the newest issue and hide the tab badge, skipping the
                        // checks below.
                        if (msg.arg1 == 1) {
                            // An empty message 4 has a null obj, so case 4 loads the newest issue
                            // saved just above.
                            fragment.uiHandler.sendEmptyMessage(4);
                            fragment. updateTabBadge(false);
                            break;
                        }

                        if (msg.arg1 == 2) {
                            fragment.uiHandler.sendEmptyMessage(4);
                            fragment. updateTabBadge(false);
                            break;
                        }

                        // dateText holds the result "state" from fetchIssueInfo. Any value other
                        // than "0" shows the tab badge.
                        if (!"0".equals(model.dateText)) {
                            fragment. updateTabBadge(true);
                        } else {
                            fragment. updateTabBadge(false);
                        }

                        // A reload is posted only when the list is empty or the shown issue text
                        // differs from the loaded issue. For example, with items loaded for issue
                        // "X" and getIssueText also "X", nothing is sent.
                        if ((fragment.postAdapter != null) && (fragment.postAdapter.items.size() == 0)) {
                            msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = fragment.getIssueText();
                            fragment.uiHandler.sendMessage(msg);
                        } else {
                            if (!fragment.getIssueText().equals(fragment.issue)) {
                                msg = Message.obtain();
                                msg.what = 4;
                                msg.obj = fragment.getIssueText();
                                fragment.uiHandler.sendMessage(msg);
                            }
                        }
                    } //End if

                    break;
                }

                case 97: {
                    // arg1 is 0 unless onResume set 2 after the 30 minute window.
                    fragment.onPageChanged(msg.arg1);
                    break;
                }

                case 4: {
                    // The dialog is skipped while a request runs, because the refresh below would
                    // then be dropped by isRequesting and no code 5 would come to dismiss it.
                    if (!((ChannelOtherFragment) fragment).isRequesting) {
                        LoadingDialogUtils.showProgressDialogById(fragment.getActivity(), R.string.progress_title, R.string.progress_message_dealing);
                    }
                    if (msg.obj != null) {
                        fragment.issue = (String) msg.obj;
                    } else {
                        fragment.issue = AppPrefs.getCircleTagNewestIssue(fragment.channelId + "");
                    }
                    fragment.applyIssue(fragment.issue);
                    // Every code 4 message built in this file leaves arg1 at 0, so these take
                    // refreshPosts. The tagged branch needs a sender that sets arg1 to 1 while
                    // sortType is not "0".
                    if ((msg.arg1 == 1) && !"0".equals(fragment.sortType)) {
                        fragment.refreshTaggedPosts(fragment.issue);
                    } else {
                        fragment.refreshPosts(fragment.issue);
                    }
                    break;
                }

                case 5: {
                    if (msg.obj != null) {
                        // The last view time is stamped only when data arrived. onResume measures
                        // its 30 minute window against it.
                        AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
                        HomeData2 model = (HomeData2) msg.obj;
                        // reserved takes the server's currentVersion from the page.
                        fragment.reserved = model.currentVersion;
                        fragment.postAdapter.setData(model);
                        // arg1 here is the channel id set in fetchRecordPage.
                        fragment.scrollToTop(msg.arg1);
                        // Max issue and max time advance only when the loaded issue is the newest
                        // one. They are taken from the first item, and they are what the next
                        // onPageChanged sends to the server.
                        if (AppPrefs.getCircleTagNewestIssue(fragment.channelId + "").equals(fragment.issue)) {
                            AppPrefs.setCircleTagMaxIssue(fragment.channelId + "", fragment.issue);
                            if ((fragment.postAdapter != null) && (fragment.postAdapter.items.size() > 0)) {
                                String time = fragment.postAdapter.items.get(0).time;
                                AppPrefs.setCircleTagMaxTime(fragment.channelId + "", time);
                            }
                            fragment. updateTabBadge(false);
                        }
                    }
                    // Also runs for a null model, so the refresh state and the dialog end even
                    // when no data came back.
                    fragment.finishRefresh();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                }

                case 7: {
                    // Loading more before any issue is set falls back to the stored newest issue.
                    if (TextUtils.isEmpty(fragment.issue)) {
                        fragment.issue = AppPrefs.getCircleTagNewestIssue(fragment.channelId + "");
                    }
                    if ("0".equals(fragment.sortType)) {
                        fragment.loadMorePosts(fragment.issue);
                    } else {
                        fragment.loadMoreTaggedPosts(fragment.issue);
                    }
                    break;
                }

                case 8: {
                    if (msg.obj != null) {
                        HomeData2 model = (HomeData2) msg.obj;
                        fragment.postAdapter.appendData(model);
                        // A page with no posts means the end was reached. finishLoadMore gets
                        // true in that case and false when posts were appended.
                        if ((model.posts == null) || (model.posts.size() == 0)) {
                            ToastUtils.showToast(fragment.getActivity(), R.string.str_caiyouquan_data_last);
                            fragment.finishLoadMore(true);
                        } else {
                            fragment.finishLoadMore(false);
                        }
                    } else {
                        fragment.finishLoadMore(false);
                    }

                    // Stamped even for a null model, unlike case 5, which stamps only when data
                    // arrived.
                    AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
                    break;
                }

                // Codes not matched here go to the base handler, among them 118, 119, 99 and 6
                // from the fetches and 72 and 73 from loadPostList.
                default:
                    super.handleMessage(msg);
                    break;
            }
        } //End method
    }
}
