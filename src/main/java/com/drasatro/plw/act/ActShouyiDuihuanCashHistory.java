/*
 * Shows the user's cash exchange history as a pull-to-refresh list that loads from the server page
 * by page. Each load starts with a message to CashHistoryHandler, which calls loadHistory or
 * loadMoreHistory on the UI thread. These run requestHistory on a worker thread. It parses the
 * JSON reply into StringQuad records and posts the records or an error code back to the same
 * handler. The handler then replaces or appends the adapter's items, ends the refresh animation
 * and closes the progress dialog. The loading flag is set on the UI thread and cleared on the
 * worker, so a second load cannot start while one is running.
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

import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.lottery.bean.StringQuad;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActShouyiDuihuanCashHistory extends BaseActivity {


    private ListView listView;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Created in onCreate on the UI thread, so every message a worker posts is handled there. It
     * must be set before any load starts, because requestHistory reports only through it.
     */
    CashHistoryHandler handler;
    private CashHistoryAdapter adapter;
    /**
     * True from the moment a load is accepted until its worker has finished requestHistory. While
     * it is set, both load methods return without doing anything.
     */
    boolean loading = false;

    /**
     * Runs on a worker thread and reports only through handler, never touching views. A code other
     * than "200" posts 118. Otherwise state decides the outcome: "-1" posts 119 so the user is
     * logged out, "1" posts the parsed records under msg_type, and any other state posts 6 with
     * the rspMsg text. Any exception, such as a missing result or data key, posts 6 with a generic
     * message. time is "0" for the first page or the time of the last shown record for later
     * pages.
     */
    private void requestHistory(String time, int msg_type) {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("upk", UserManager.getUserId());
            requestObj.put("deviceType", "1");
            requestObj.put("deviceId", DeviceUtils.getDeviceId(this));
            requestObj.put("token", UserManager.getUserToken());
            requestObj.put("time", time);

            JSONObject retObj = HttpClient.request(ApiUrls.getTixianRecordUrl(), "POST", requestObj);
            String code = JsonParseUtils.optString(retObj, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            // The ret value is a JSON string of its own, so it is parsed again here into the
            // object whose state is checked below.
            JSONObject response = new JSONObject(JsonParseUtils.optString(retObj, "ret", "{}"));

            String state = JsonParseUtils.optString(response, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = getResources().getString(R.string.login_code_error);
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                // Each element of result.data becomes one StringQuad: first holds the time, second
                // the exchanged earnings, third the tax and fourth the final amount, and getView
                // depends on this order. An empty array still posts an empty list, which clears
                // the list on a first-page load.
                JSONArray resultArr = response.getJSONObject("result").getJSONArray("data");
                ArrayList<StringQuad> records = new ArrayList<StringQuad>();
                for (int i = 0; i < resultArr.length(); i++) {
                    StringQuad record = new StringQuad();
                    JSONObject order = resultArr.getJSONObject(i);
                    record.first = JsonParseUtils.optString(order, "time", "");
                    record.second = JsonParseUtils.optString(order, "shouyi", "");
                    record.third = JsonParseUtils.optString(order, "tax", "");
                    record.fourth = JsonParseUtils.optString(order, "finalAmount", "");
                    records.add(record);
                }

                Message msg = Message.obtain();
                // msg_type tells the handler whether these records replace the list (5) or are
                // appended to it (8).
                msg.what = msg_type;
                msg.obj = records;
                handler.sendMessage(msg);
                return;
            }

            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = JsonParseUtils.optString(response, "rspMsg", getString(R.string.request_failed_2));
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getResources().getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
    }

    /**
     * Starts a first-page load unless one is already running. It shows the progress dialog, then
     * requests with time "0" on the thread pool, and the result arrives as message 5 so the
     * adapter's items are replaced.
     */
    private void loadHistory() {
        if (!loading) {
            loading = true;
            LoadingDialogUtils.showProgressDialogById(ActShouyiDuihuanCashHistory.this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestHistory("0", 5);
                    // Cleared only after requestHistory returns, which is after its result message
                    // has been posted.
                    loading = false;
                }
            });
        }
    }

    /**
     * Loads the page after the records already shown and delivers it as message 8, which appends
     * to the adapter instead of replacing.
     */
    private void loadMoreHistory() {
        if (!loading) {
            loading = true;
            LoadingDialogUtils.showProgressDialogById(ActShouyiDuihuanCashHistory.this, R.string.progress_title, R.string.progress_message_dealing);

            // the next page starts after the time of the last loaded record
            final String lastTime;
            // With an empty list the count 0 becomes the string "0", the same value loadHistory
            // sends. Otherwise the last item's first field is used; for example, with three
            // records shown, item 2's time is sent.
            if (adapter.getCount() == 0) {
                lastTime = String.valueOf(adapter.getCount());
            } else {
                StringQuad lastRecord = adapter.getItem(adapter.getCount() - 1);
                lastTime = lastRecord.first;
            }
            // lastTime is computed on the UI thread before the worker starts, because the
            // adapter's list is changed only from the handler on that thread.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestHistory(lastTime, 8);
                    loading = false;
                }
            });
        }
    }

    /**
     * Builds the title bar, the list with its empty view and both refresh listeners, then posts
     * message 4 so the first load begins after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actshouyiduihuancashhisotry);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_duihuanjilu);

        handler = new CashHistoryHandler(this);
        adapter = new CashHistoryAdapter();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);
        listView = pullToRefreshListView.getRefreshableView();
        // The list is passed only for layout params. The view is added beside the list, and
        // setEmptyView toggles it.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_duihuanhistory, listView, false);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        // Pulling the header reloads from the first page through message 4; pulling the footer
        // loads the next page through message 7.
        pullToRefreshListView.setHeaderOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadingDialogUtils.showProgressDialogById(ActShouyiDuihuanCashHistory.this, R.string.progress_title, R.string.progress_message_dealing);
                handler.sendEmptyMessage(4);
            }
        });
        pullToRefreshListView.setFooterOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadingDialogUtils.showProgressDialogById(ActShouyiDuihuanCashHistory.this, R.string.progress_title, R.string.progress_message_dealing);
                handler.sendEmptyMessage(7);
            }
        });

        // Stays invisible until a successful result (message 5 or 8) makes it visible; messages 6,
        // 118 and 119 leave it as it is.
        pullToRefreshListView.setVisibility(View.INVISIBLE);


        listView.setAdapter(adapter);

        handler.sendEmptyMessage(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the pause time under this screen's label; onResume passes the same label to
        // showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "兑换记录-ActShouyiDuihuanCashHistory");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "兑换记录-ActShouyiDuihuanCashHistory");
    }

    /**
     * Holds the records shown in the list. In this file its items are changed only through
     * appendItems and replaceItems, and each of these calls notifyDataSetChanged so the ListView
     * redraws.
     */
    class CashHistoryAdapter extends BaseAdapter {
        ArrayList<StringQuad> items = new ArrayList<StringQuad>();
        LayoutInflater inflater = LayoutInflater.from(ActShouyiDuihuanCashHistory.this);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public StringQuad getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so an id matches a record only until the list
            // changes.
            return i;
        }

        public void appendItems(ArrayList<StringQuad> pageItems) {
            items.addAll(pageItems);
            notifyDataSetChanged();
        }

        /**
         * Clears before adding, so a reload shows only the new page. An empty page leaves the list
         * empty, which lets the empty view show.
         */
        public void replaceItems(ArrayList<StringQuad> pageItems) {
            items.clear();
            items.addAll(pageItems);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is supplied; the four TextViews are
            // looked up on every call either way.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.act_shouyi_duihuan_cash_history_item, viewGroup, false);
            }
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvDuihuanShouyi = (TextView) convertView.findViewById(R.id.tv_duihuishouyi);
            TextView tv_daijiaogeshui = (TextView) convertView.findViewById(R.id.tv_daijiaogeshui);
            TextView tv_zuizhongsuode = (TextView) convertView.findViewById(R.id.tv_zuizhongsuode);

            StringQuad item = getItem(i);
            // first is parsed as a long, so a record time must be a decimal number string; the
            // result is formatted with the given pattern.
            tvTime.setText(DateUtils.formatMillis(Long.parseLong(item.first), "yyyy-MM-dd HH:mm:ss"));
            // The other three fields go into their format strings as they are, with no numeric
            // parsing.
            tvDuihuanShouyi.setText(getString(R.string.format_duihuanshouyi, item.second));
            tv_daijiaogeshui.setText(getString(R.string.format_daijiaogeshui, item.third));
            tv_zuizhongsuode.setText(getString(R.string.format_zuizhongsuode, item.fourth));

            return convertView;
        }
    }

    /**
     * Receives every message of this screen on the UI thread. Messages 4 and 7 start loads, and 5
     * and 8 show records. Messages 6, 118 and 119 end the refresh and close the dialog; 6 and 118
     * show the text in obj, and 119 logs the user out. Through the weak reference, messages that
     * arrive after the activity has been collected are skipped.
     */
    class CashHistoryHandler extends Handler {
        WeakReference<ActShouyiDuihuanCashHistory> activityRef;

        CashHistoryHandler(ActShouyiDuihuanCashHistory activity) {
            this.activityRef = new WeakReference<ActShouyiDuihuanCashHistory>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActShouyiDuihuanCashHistory activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 4:
                    ActShouyiDuihuanCashHistory.this.loadHistory();
                    break;
                case 7:
                    ActShouyiDuihuanCashHistory.this.loadMoreHistory();
                    break;
                case 5:
                    activity.pullToRefreshListView.setVisibility(View.VISIBLE);
                    activity.pullToRefreshListView.onRefreshComplete();

                    // requestHistory is the only sender of 5 and 8 in this file, and it always
                    // puts an ArrayList of StringQuad in obj, so the cast holds.
                    activity.adapter.replaceItems((ArrayList<StringQuad>) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 8:
                    activity.pullToRefreshListView.setVisibility(View.VISIBLE);
                    activity.pullToRefreshListView.onRefreshComplete();

                    activity.adapter.appendItems((ArrayList<StringQuad>) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 118:
                    activity.pullToRefreshListView.onRefreshComplete();
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 6:
                    activity.pullToRefreshListView.onRefreshComplete();
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 119:
                    activity.pullToRefreshListView.onRefreshComplete();
                    LoadingDialogUtils.dismissProgressDialog();
                    // The whole message is passed on; requestHistory put the login error text in
                    // its obj.
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
        }
    }
}
