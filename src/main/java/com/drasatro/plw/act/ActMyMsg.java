/*
 * Shows a paged message list that is fetched on a worker thread and handed back to the UI thread
 * through MsgHandler, which then fills MsgAdapter. loadPage builds the request with a time cursor,
 * posts it, parses result.data into MessageInfo rows and sends MSG_PAGE or MSG_MORE. showMessages
 * then either replaces the rows or appends to them. The loading flag lets only one request run at
 * a time. The protected getters and onFirstPageLoaded are the points a subclass can override to
 * change the endpoint, the texts, the page name and what happens after the first page.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.MessageInfo;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.WebPageLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My messages (我的消息): the comments and mentions addressed to me (user/v3/get/msg/atme/list),
 * newest first. Pulling down reloads the first page, pulling up appends older ones (the oldest
 * shown message's time is the cursor). Loading the first page clears the unread count and stores
 * the newest time. A message with a link opens it in the in-app browser.
 * ActXiaomishu shows the assistant's messages the same way from its own list.
 */
public class ActMyMsg extends BaseActivity {
    /**
     * MSG_PAGE and MSG_MORE carry the parsed list in obj. The failure codes may carry a text in
     * obj; for MSG_FAIL and MSG_INVALID a null obj falls back to the system-busy string.
     */
    private static final int MSG_PAGE = 1, MSG_MORE = 2, MSG_FAIL = 6, MSG_INVALID = 118, MSG_LOGOUT = 119;

    PullToRefreshListView refreshList;
    MsgAdapter adapter;
    TextView emptyText;
    MsgHandler handler;
    /**
     * Set before a request is queued and cleared by the worker when it ends. A pull made while a
     * request is in flight only closes its own spinner.
     */
    boolean loading = false;

    /**
     * Holds the activity weakly, so a queued message does not keep a closed screen alive. Messages
     * are dropped once the activity is gone or finishing.
     */
    static class MsgHandler extends Handler {
        final WeakReference<ActMyMsg> ref;

        MsgHandler(ActMyMsg activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActMyMsg activity = ref.get();
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_PAGE:
                case MSG_MORE:
                    // Every outcome dismisses the dialog and ends the refresh spinner, whichever
                    // end of the list started the pull.
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    // The message code alone decides the mode: MSG_MORE appends to the rows,
                    // MSG_PAGE replaces them.
                    activity.showMessages((ArrayList<MessageInfo>) msg.obj, msg.what == MSG_MORE);
                    break;
                case MSG_FAIL:
                case MSG_INVALID:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    // Rechecks the empty text after a failure, so a failed first load with no rows
                    // still shows it.
                    activity.updateEmpty();
                    ToastUtils.showToast(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.system_busy));
                    break;
                case MSG_LOGOUT:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                default:
                    break;
            }
        }
    }

    protected String getListUrl() {
        return ApiUrls.getAtmeMsgListUrl();
    }

    protected int getTitleRes() {
        return R.string.mymsg_title;
    }

    protected int getEmptyRes() {
        return R.string.mymsg_empty;
    }

    protected String getPageName() {
        return "我的消息-ActMyMsg";
    }

    /** The first page has arrived: the messages are read now. */
    protected void onFirstPageLoaded(ArrayList<MessageInfo> list) {
        // The stored tips are read, changed and written back as a whole JSON string. Only
        // atMeCount changes; the other counts stay as they were.
        MessageCount counts = UserManager.getUserMsgTips();
        counts.atMeCount = "0";
        UserManager.setUserMsgTips(counts.toJson());
        // An empty first page leaves the stored load time unchanged. Otherwise row 0 is the
        // newest, because the list comes newest first.
        if (!list.isEmpty()) {
            UserManager.setMyMsgLoadTime(list.get(0).time);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_list);
        // Created before the first loadPage, because the worker posts its result to this handler.
        handler = new MsgHandler(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(getTitleRes());
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setText(getEmptyRes());

        refreshList = (PullToRefreshListView) findViewById(R.id.lv);
        ListView listView = refreshList.getRefreshableView();
        adapter = new MsgAdapter();
        listView.setAdapter(adapter);
        // The header pull reloads page one and the footer pull asks for older rows. Both go
        // through loadPage, so both respect the loading guard.
        refreshList.setHeaderOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(false);
            }
        });
        refreshList.setFooterOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(true);
            }
        });

        // The blocking dialog is shown only for the opening load. Later pulls rely on the list's
        // own refresh indicator.
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        loadPage(false);
    }

    /** "time" is "0" for the first page, else the time of the oldest message shown. */
    void loadPage(final boolean more) {
        // Ends the spinner that this pull started, so the list does not stay in its refreshing
        // state while the earlier request finishes.
        if (loading) {
            refreshList.onRefreshComplete();
            return;
        }
        loading = true;
        // With rows whose times are "300", "200" and "100", a footer pull sends "100". With no
        // rows it sends "0", so it fetches page one but delivers it as MSG_MORE and skips
        // onFirstPageLoaded.
        final String cursor = more && adapter.getCount() > 0 ? adapter.getItem(adapter.getCount() - 1).time : "0";
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = AccountApi.baseParams(ActMyMsg.this);
                    para.put("time", cursor);
                    JSONObject ret = AccountApi.post(ActMyMsg.this, handler, getListUrl(), para);
                    // A null answer sends no list message from here, and the rows stay as they
                    // were.
                    if (ret != null) {
                        ArrayList<MessageInfo> list = new ArrayList<>();
                        JSONObject result = ret.optJSONObject("result");
                        // A missing result or data gives an empty list, which still reaches
                        // showMessages. Entries that are not objects are skipped.
                        JSONArray data = result == null ? null : result.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                if (item != null) {
                                    list.add(new MessageInfo(item));
                                }
                            }
                        }
                        handler.sendMessage(handler.obtainMessage(more ? MSG_MORE : MSG_PAGE, list));
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown while building a MessageInfo, becomes
                    // MSG_FAIL with the busy text.
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                // Reset on every path: success, null answer or exception.
                loading = false;
            }
        });
    }

    void showMessages(ArrayList<MessageInfo> list, boolean append) {
        // A replace clears the old rows first. Then the first-page hook marks the messages read.
        if (!append) {
            adapter.items.clear();
            onFirstPageLoaded(list);
        }
        adapter.items.addAll(list);
        adapter.notifyDataSetChanged();
        updateEmpty();
    }

    void updateEmpty() {
        // The empty text shows only when the adapter holds no rows.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** The first action that carries a link, or null. */
    static MessageInfo.MessageAction linkOf(MessageInfo info) {
        if (info.actions != null) {
            for (MessageInfo.MessageAction action : info.actions) {
                if (!TextUtils.isEmpty(action.msgUrl)) {
                    return action;
                }
            }
        }
        return null;
    }

    void openLink(MessageInfo info) {
        MessageInfo.MessageAction action = linkOf(info);
        if (action == null) return;
        // A msgUrl of page becomes page?upk=ID, while page?p=1 becomes page?p=1&upk=ID.
        String url = action.msgUrl + (action.msgUrl.contains("?") ? "&" : "?") + "upk=" + UserManager.getUserId();
        // The action's own title is used when set; otherwise the message title.
        WebPageLauncher.openWebPage(this, url, TextUtils.isEmpty(action.msgTitle) ? info.title : action.msgTitle);
    }

    /**
     * The time is parsed as a long and formatted with the given pattern. A non-numeric time is
     * shown as received, and a null time as an empty string.
     */
    static String formatTime(String time) {
        try {
            return DateUtils.formatMillis(Long.parseLong(time), "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            return time == null ? "" : time;
        }
    }

    /**
     * Reuses convertView when given. A tap on a row without a link does nothing, because openLink
     * returns early.
     */
    class MsgAdapter extends AccountApi.ItemsAdapter<MessageInfo> {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ActMyMsg.this).inflate(R.layout.account_msg_item, parent, false);
            }
            final MessageInfo info = getItem(position);
            ((TextView) view.findViewById(R.id.title)).setText(info.title);
            ((TextView) view.findViewById(R.id.time)).setText(formatTime(info.time));
            ((TextView) view.findViewById(R.id.desc)).setText(info.content);
            MessageInfo.MessageAction action = linkOf(info);
            TextView link = (TextView) view.findViewById(R.id.link);
            if (action != null) {
                link.setVisibility(View.VISIBLE);
                // Falls back to the generic open-link label when the action has no title.
                link.setText(TextUtils.isEmpty(action.msgTitle) ? getString(R.string.message_open_link) : action.msgTitle);
            } else {
                link.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(info);
                }
            });
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog here so it does not outlive the activity when the screen closes
        // mid-load.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The pause time and the ad check use the same page name, so a subclass that overrides
        // getPageName gets its own timing.
        ActivityHelper.saveLastPauseTime(this, getPageName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, getPageName());
    }
}
