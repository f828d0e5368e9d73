/*
 * Shows how many times one master has appeared on a ranking board, as a pull-to-refresh list, and
 * lets the viewer follow that master. Network work runs off the UI thread in loadHistory, which
 * reports back through BangHistoryHandler messages. The handler then either fills the list with
 * the first page and the profile header, appends a later page, or shows an error. The loading flag
 * is set on the UI thread before a request and cleared in the handler, so only one page request is
 * in flight at a time. Following a master is a separate AsyncTask that updates the same follow
 * button.
 */
package com.drasatro.plw.act.dashi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDashiBangHistory extends BaseActivity {

    /**
     * Holds the activity only weakly, so a reply that arrives after the activity is collected is
     * dropped rather than keeping the activity alive.
     */
    static class BangHistoryHandler extends Handler {
        WeakReference<ActDashiBangHistory> activityRef;

        BangHistoryHandler(ActDashiBangHistory activity) {
            activityRef = new WeakReference<ActDashiBangHistory>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActDashiBangHistory activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // 4/7 start loading the first/next page, 5/8 deliver the loaded page
            if (msg.what == 5 || msg.what == 6 || msg.what == 8 || msg.what == 118 || msg.what == 119) {
                activity.loading = false;
            }
            switch (msg.what) {
                case 4:
                    activity.requestPage(5);
                    break;
                case 5:
                    activity.refreshList.onRefreshComplete();
                    activity.showList((ArrayList<HistoryItem>) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 7:
                    activity.requestPage(8);
                    break;
                case 8:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    activity.appendList((ArrayList<HistoryItem>) msg.obj);
                    break;
                case 34:
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    activity.refreshList.onRefreshComplete();
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    PullToRefreshListView refreshList;
    ListView listView;
    HistoryAdapter adapter;
    TextView attendButton;
    TextView tipsText;
    TextView nameText;
    ImageView darenIcon;
    CircleHeadImageWithVipTag headImage;

    String userName;
    String toUpk;
    String type;
    String typeDesc;
    String bangType;
    String avatarUrl;
    String avatarEtag;

    /**
     * isVip, isDaren, attended and totalCount are written by loadHistory on the worker thread
     * before it sends its message. They are read in showList once that message is handled.
     */
    private boolean isVip;
    private boolean isDaren;
    private boolean attended;
    private boolean loading = false;

    int totalCount;

    BangHistoryHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.actdashibanghistory);

        handler = new BangHistoryHandler(this);
        userName = getIntent().getStringExtra("name");
        toUpk = getIntent().getStringExtra("upk");
        type = getIntent().getStringExtra("type");
        typeDesc = getIntent().getStringExtra("typeDesc");
        bangType = getIntent().getStringExtra("bangType");
        avatarUrl = getIntent().getStringExtra("img");
        avatarEtag = getIntent().getStringExtra("etag");
        // When the caller passed no description, it is looked up from the type code so the tips
        // line still has a label.
        if (TextUtils.isEmpty(typeDesc)) {
            DashiType dashiType = DashiType.findByCode(this.type);
            typeDesc = dashiType.label;
        }

        findViewById(R.id.menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameText = (TextView) findViewById(R.id.name);
        nameText.setText(userName);
        headImage = (CircleHeadImageWithVipTag) findViewById(R.id.imgHead);
        ImageLoader imageLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);

        // Uses the etag passed with the intent, presumably as a cache key, and falls back to the
        // default head drawable.
        imageLoader.display(avatarUrl,
                headImage,
                imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, avatarEtag)
        );
        headImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(ActDashiBangHistory.this, ActViewUser.class);
                intent.putExtra("upk", ActDashiBangHistory.this.toUpk);
                ActDashiBangHistory.this.startActivity(intent);
            }
        });
        darenIcon = (ImageView) findViewById(R.id.isdaren);
        attendButton = (TextView) findViewById(R.id.atte);
        // Starts in the selected (not yet followed) look until the first page reports the real
        // relation.
        attendButton.setSelected(true);
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attend(toUpk);
            }
        });
        tipsText = (TextView) findViewById(R.id.tips);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv);
        listView = refreshList.getRefreshableView();
        listView.setAdapter(adapter = new HistoryAdapter());
        // Only the footer pull is wired, so pulling at the bottom loads the next page. No header
        // refresh re-reads the first page.
        refreshList.setFooterOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                handler.sendEmptyMessage(7);
            }
        });

        // Starts the first-page load. At this point the adapter is empty, so the request offset is
        // 0.
        handler.sendEmptyMessage(4);
    }

    @Override
    protected void onPause() {
        // The same tag string is passed to saveLastPauseTime and to showAdIfExpired in onResume,
        // so the two calls refer to the same screen.
        ActivityHelper.saveLastPauseTime(this, "大师上榜次数-ActDashiBangHistory");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "大师上榜次数-ActDashiBangHistory");
    }

    /**
     * Runs on the UI thread. If a request is already in flight, the call is dropped: no new dialog
     * appears and onRefreshComplete is not called here.
     */
    private void requestPage(final int what) {
        if (loading) {
            return;
        }

        loading = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        // The current row count is read on the UI thread and sent as the server offset. With 20
        // rows loaded, a footer pull asks for items from 20 onward. The first load sends 0.
        final int count = adapter.getCount();
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                // The handler clears the loading flag on the UI thread when it handles the reply.
                loadHistory(count, what);
            }
        });
    }

    /**
     * Runs on a pool thread and always ends by sending one message. That is 119 when the session
     * is rejected (state -1), the given what with the parsed list on state 1, 6 for any other
     * state or an exception, and 118 when the HTTP code is not 200.
     */
    private void loadHistory(int count, int what) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("upk", UserManager.getUserId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonObject.put("token", UserManager.getUserToken());
            jsonObject.put("toUpk", toUpk);
            jsonObject.put("type", type);
            jsonObject.put("bangType", bangType);
            jsonObject.put("count", count + "");

            JSONObject response = HttpClient.request(ApiUrls.getDashiCishuHistoryUrl(), "POST", jsonObject);
            // A missing code defaults to "-1", so a response without one goes to the 118 branch.
            if ("200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                JSONObject ret = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
                String stateStr = JsonParseUtils.optString(ret, "state", "0");
                if ("-1".equals(stateStr)) {
                    Message message = Message.obtain();

                    message.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
                    message.what = 119;
                    handler.sendMessage(message);
                } else if ("1".equals(stateStr)) {
                    // If result is missing, the next line throws a NullPointerException. The catch
                    // block turns that into message 6 with the system-busy text.
                    JSONObject result = ret.optJSONObject("result");
                    JSONObject userInfo = result.optJSONObject("userinfo");
                    // The user info block is optional. When it is absent, the previous header
                    // values stay as they were.
                    if (userInfo != null) {
                        isVip = "1".equals(userInfo.optString("isVIP"));
                        isDaren = "1".equals(userInfo.optString("isDaren"));
                        String rel = userInfo.optString("rel");
                        // Both relation values 1 and 2 count as already following.
                        attended = "1".equals(rel) || "2".equals(rel);
                    }
                    // A non-numeric totalCount makes parseInt throw, which also ends in message 6.
                    totalCount = Integer.parseInt(JsonParseUtils.optString(result, "totalCount", "0"));
                    JSONArray array = result.optJSONArray("data");
                    ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
                    // A missing data array yields an empty list. That empty list is still
                    // delivered, so the first page shows no rows instead of an error.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            list.add(new HistoryItem(item));
                        }
                    }

                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } else {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.request_failed_2));
                    handler.sendMessage(message);
                }
            } else {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 6;
            message.obj = getString(R.string.system_busy);
            handler.sendMessage(message);
        }
    }

    /**
     * Called only for the first page. Header state such as VIP colour, daren badge, follow button
     * and tips text is refreshed here and not on appended pages.
     */
    private void showList(ArrayList<HistoryItem> list) {
        // The VIP styling is only applied, never reverted. The "vip" tag is what
        // CircleHeadImageWithVipTag is redrawn with.
        if (isVip) {
            nameText.setTextColor(getResources().getColor(R.color.color_vip));
            headImage.setTag("vip");
            headImage.postInvalidate();
        }
        darenIcon.setVisibility(isDaren ? View.VISIBLE : View.GONE);
        // When already following, the button is hidden instead of disabled. AttentionTask instead
        // keeps it visible and disables it.
        attendButton.setSelected(!attended);
        attendButton.setVisibility(attended ? View.INVISIBLE : View.VISIBLE);
        tipsText.setText(getString(R.string.format_dashibanghistory_tips, typeDesc, totalCount + ""));
        tipsText.setVisibility(View.VISIBLE);

        adapter.replaceItems(list);
    }

    private void appendList(ArrayList<HistoryItem> list) {
        adapter.append(list);
    }

    /**
     * Not logged in leads to the login prompt. Following yourself shows a toast. Any other id
     * starts the follow request.
     */
    private void attend(String upk) {
        if (!UserManager.isLoggedIn()) {
            showLoginDialog();
            return;
        }

        if (UserManager.getUserId().equals(upk)) {
            ToastUtils.showToast(this, R.string.msg_not_self_att);
        } else {
            new AttentionTask().execute(upk);
        }
    }

    private void showLoginDialog() {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                R.string.dlg_to_login_tips,
                R.string.dlg_btn_to_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(ActDashiBangHistory.this, ActLogin.class);
                        ActDashiBangHistory.this.startActivity(intent);
                    }
                },
                R.string.cancel, null);

    }

    /**
     * Sends a follow request (actionType "1") for the given user id. doInBackground returns null
     * when the HTTP code is not 200, "1" when state is "1", and "0" otherwise or on any exception.
     */
    private class AttentionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonParams = new JSONObject();
            try {

                jsonParams.put("upk", UserManager.getUserId());
                jsonParams.put("deviceType", "1");
                jsonParams.put("deviceId", DeviceUtils.getDeviceId(ActDashiBangHistory.this));
                jsonParams.put("token", UserManager.getUserToken());
                jsonParams.put("toUpk", params[0]);
                jsonParams.put("actionType", "1");

                JSONObject response = HttpClient.request(ApiUrls.getModifyAttsUrl(), "POST", jsonParams);

                // The "{}" default can never equal "200", so a missing code returns null.
                // onPostExecute treats null as a failure.
                if (!"200".equals(JsonParseUtils.optString(response, "code", "{}"))) {
                    return null;
                }
                String ret = JsonParseUtils.optString(response, "ret", "{}");
                JSONObject retObject = new JSONObject(ret);
                // getString throws if state is missing. The exception is caught and the method
                // falls through to "0".
                if ("1".equals(retObject.getString("state"))) {
                    return "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "0";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LoadingDialogUtils.showProgressDialogById(ActDashiBangHistory.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        @Override
        protected void onPostExecute(String result) {

            LoadingDialogUtils.dismissProgressDialog();

            // Any result other than "1" or "2", including null, shows the failure toast and leaves
            // the button unchanged.
            if ("1".equals(result) || "2".equals(result)) {
                NoOpHooks.trackEvent(ActDashiBangHistory.this, "关注");
                ToastUtils.showToast(ActDashiBangHistory.this, R.string.att_action_att_success);

                // attended is updated so later header refreshes in showList hide the button. For
                // now it is kept visible, disabled and relabelled as already followed.
                attended = true;
                attendButton.setEnabled(false);
                attendButton.setSelected(false);
                attendButton.setText(R.string.search_result_item_add_already_atte);


            } else {
                ToastUtils.showToast(ActDashiBangHistory.this, R.string.att_action_fail);
            }
        }

    }

    /**
     * Backs the list with an in-memory list of HistoryItem. replaceItems is used for the first
     * page and append for later pages. Its size is also the offset sent in the next request.
     */
    class HistoryAdapter extends BaseAdapter {
        /**
         * One listener is shared by all rows. It finds the clicked item through the view tag set
         * in getView and opens the detail screen with the item id and this master's profile
         * extras.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryItem item = (HistoryItem) v.getTag(R.id.tag_data_first);
                Intent intent = new Intent();
                intent.setClass(ActDashiBangHistory.this, ActDashiBangHistoryDetail.class);
                intent.putExtra("id", item.id);
                intent.putExtra("name", userName);
                intent.putExtra("upk", toUpk);
                intent.putExtra("type", type);
                intent.putExtra("img", avatarUrl);
                intent.putExtra("etag", avatarEtag);
                ActDashiBangHistory.this.startActivity(intent);
            }
        };

        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

        public void append(ArrayList<HistoryItem> list) {
            items.addAll(list);
            notifyDataSetChanged();
        }

        public void replaceItems(ArrayList<HistoryItem> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HistoryItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Always 0, so row ids cannot tell items apart. Clicks rely on the view tag instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given. All fields and the tag are rebound below,
            // so a recycled row never shows or opens its old item.
            if (view == null) {
                view = LayoutInflater.from(ActDashiBangHistory.this).inflate(R.layout.dashibang_cishu_history_item, viewGroup, false);
            }
            HistoryItem item = getItem(i);
            TextView seq = (TextView) view.findViewById(R.id.sort);
            TextView issue = (TextView) view.findViewById(R.id.issue);
            TextView qiling = (TextView) view.findViewById(R.id.qiling);

            // The number shown comes from the position, not the data. Position 0 shows "1", and
            // after appending rows the numbering continues, for example 21 for position 20.
            seq.setText(String.valueOf(i + 1));
            issue.setText(getString(R.string.format_start_end_issue, item.startIssue, item.endIssue));
            qiling.setText(getString(R.string.format_qiling, item.issueAge));

            view.setTag(R.id.tag_data_first, item);
            view.setOnClickListener(itemClickListener);
            return view;
        }
    }

    /**
     * One board appearance, parsed from a single element of the response's data array.
     */
    class HistoryItem {
        String id;
        String startIssue;
        String endIssue;
        String issueAge;

        /**
         * optString gives an empty string for a missing key, so absent fields show as blanks
         * instead of throwing.
         */
        HistoryItem(JSONObject item) {
            id = item.optString("id");
            startIssue = item.optString("startIssue");
            endIssue = item.optString("endIssue");
            issueAge = item.optString("issueAge");
        }
    }
}
