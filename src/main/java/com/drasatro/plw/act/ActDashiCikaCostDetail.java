/*
 * Shows the user's per-use card history in a pull-to-refresh list, paged from the server. The
 * header pull and onCreate post message 4 (reload from offset "0"), and the footer pull posts 7
 * (load from the current row count), both handled on the main thread by RecordHandler. load marks
 * a request in flight and runs requestRecords on a pool thread. requestRecords turns the reply
 * into one result message that RecordHandler applies to the adapter, the list and the progress
 * dialog. The loading flag is shared by both paths and is cleared only by a result message.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 次卡使用明细: the user's master per-use card records (bought, given, used on a post), paged from
 * user/v3/huode/dashika/cishu/record like the matches records of ActEggChangeDetail.
 */
public class ActDashiCikaCostDetail extends BaseActivity {

    /**
     * Created in onCreate before the listeners can fire and before the first message 4 is posted,
     * so every message path can rely on it.
     */
    private RecordHandler handler;
    private RecordAdapter adapter;
    private PullToRefreshListView pullListView;
    private View emptyView;
    /** One list request at a time, for reload and load-more alike. */
    private boolean loading = false;

    /**
     * Posts 4 instead of calling load directly, so a pulled reload takes the same handler path as
     * the first load in onCreate.
     */
    private final PullToRefreshBase.OnRefreshListener reloadListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(4);
        }
    };
    /**
     * Posts 7, whose offset is the number of rows already in the adapter when the message is
     * handled.
     */
    private final PullToRefreshBase.OnRefreshListener loadMoreListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(7);
        }
    };

    /** 4 reload, 5 replace, 7 load more, 8 append, 6/118 failure text, 119 rejected session. */
    private static class RecordHandler extends Handler {
        /**
         * Weak, so messages still queued after the screen closes don't hold it; handleMessage
         * drops them once the activity is gone.
         */
        final WeakReference<ActDashiCikaCostDetail> activityRef;

        RecordHandler(ActDashiCikaCostDetail activity) {
            activityRef = new WeakReference<ActDashiCikaCostDetail>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            ActDashiCikaCostDetail activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 4:
                    activity.load("0");
                    break;
                case 7:
                    // The offset is the row count, e.g. 20 rows on screen sends "20" as the
                    // request's count.
                    activity.load("" + activity.adapter.getCount());
                    break;
                case 5:
                case 8:
                    // Cleared first so the next pull can start a request; without this, load would
                    // ignore every later call.
                    activity.loading = false;
                    if (msg.what == 5) {
                        // Only a reload (5) clears; a load-more (8) adds its rows after those
                        // already shown.
                        activity.adapter.items.clear();
                    }
                    activity.adapter.items.addAll((ArrayList<RecordItem>) msg.obj);
                    activity.adapter.notifyDataSetChanged();
                    activity.pullListView.onRefreshComplete();
                    // The tips text stays invisible until the first reply, so an empty list shows
                    // no message while loading; after any reply, an empty list shows it.
                    activity.emptyView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 6:
                case 118:
                    activity.loading = false;
                    activity.pullListView.onRefreshComplete();
                    activity.emptyView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                    LoadingDialogUtils.dismissProgressDialog();
                    // Failure messages built in requestRecords always carry text, but the check
                    // keeps a message with no text from showing a toast.
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                // Session rejected by the server (state "-1"); msg.obj holds the server's rspMsg
                // or the default login text for UserManager to show.
                case 119:
                    activity.loading = false;
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_egg_change_detail);
        // Must come before the listeners are set and before the initial message 4 is posted.
        handler = new RecordHandler(this);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.title_dashicika_cost_detail);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new RecordAdapter();
        pullListView = (PullToRefreshListView) findViewById(R.id.lv);
        pullListView.setHeaderOnRefreshListener(reloadListener);
        pullListView.setFooterOnRefreshListener(loadMoreListener);
        ListView listView = pullListView.getRefreshableView();
        // Added to the list's parent, because setEmptyView only toggles visibility and the view
        // must already be in the layout to appear in place of the list.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_common, null, false);
        emptyView.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        handler.sendEmptyMessage(4);
    }

    private void load(final String start) {
        // A request made while another is running is dropped, not queued, so a pull during a load
        // starts no second request.
        if (loading) {
            return;
        }
        loading = true;
        // Dismissed by RecordHandler on each outcome: 5, 8, 6, 118 and 119.
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestRecords(start);
            }
        });
    }

    /** Runs on a worker thread. start is the offset sent as "count": "0" replaces the list. */
    private void requestRecords(String start) {
        // Any exception, including a missing "data" array or a network error, ends as message 6
        // with the generic failure text.
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("count", start);
            JSONObject response = HttpClient.request(ApiUrls.getDashikaCishuRecordUrl(), "POST", params);
            // The outer envelope must have code "200"; a missing code defaults to "-1" and is
            // treated as an invalid request (118).
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // "ret" is read as a string and parsed again; when it is absent, "{}" gives state "0",
            // which falls through to failure 6.
            JSONObject ret = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            // State "-1" means the user's session was refused; only "1" counts as success.
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            if (!"1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.request_failed_2));
                handler.sendMessage(msg);
                return;
            }
            // Throws when "data" is absent, which the catch turns into message 6.
            JSONArray data = ret.getJSONArray("data");
            ArrayList<RecordItem> items = new ArrayList<RecordItem>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                RecordItem item = new RecordItem();
                item.desc = JsonParseUtils.optString(row, "desc", "");
                item.time = JsonParseUtils.optString(row, "time", "");
                item.change = JsonParseUtils.optString(row, "change", "");
                items.add(item);
            }
            Message msg = Message.obtain();
            // Chosen by the offset string, not by the result size: "0" gives 5 (replace), anything
            // else gives 8 (append), even when no rows came back.
            msg.what = "0".equals(start) ? 5 : 8;
            msg.obj = items;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
    }

    /**
     * Each field is the empty string when its row lacks the key, so getView never sets null text.
     */
    static class RecordItem {
        String desc;
        String time;
        String change;
    }

    class RecordAdapter extends BaseAdapter {
        final ArrayList<RecordItem> items = new ArrayList<RecordItem>();
        final LayoutInflater inflater = LayoutInflater.from(ActDashiCikaCostDetail.this);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RecordItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, so each row view is inflated only once.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.egg_change_detail_item, parent, false);
            }
            RecordItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.desc)).setText(item.desc);
            ((TextView) convertView.findViewById(R.id.time)).setText(item.time);
            ((TextView) convertView.findViewById(R.id.count)).setText(item.change);
            // The row layout is shared with the eggs change detail screen; its arrow is hidden on
            // every row here.
            convertView.findViewById(R.id.next).setVisibility(View.INVISIBLE);
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        // The same screen tag string is passed in onPause and onResume, so ActivityHelper pairs
        // the pause time with the later resume.
        ActivityHelper.saveLastPauseTime(this, "次卡使用明细-ActDashiCikaCostDetail");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "次卡使用明细-ActDashiCikaCostDetail");
    }
}
