/*
 * Shows one of two server-computed statistic lists over a chosen number of recent draws, and opens
 * a history screen for a tapped row. Two tab rows pick the mode (fine or combination) and the
 * count (4, 100 or 300). Each change calls load, which clears the list, shows the loading dialog
 * and runs request on the thread pool. request posts the user's credentials and the count, parses
 * the reply into Row objects and sends a message to TJHandler. On the main thread, TJHandler drops
 * any reply whose sequence number is stale; otherwise it fills RowAdapter or shows a dialog or
 * toast.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 长条统计: two lists over the last 4, 100 or 300 draws. "精细统计" (fine statistics, ct statics
 * basic path) lists each play's statistic of the current issue; a row opens its history
 * (ActChangtiaoTJItemHistory). "组合统计" (combination statistics, ct statics combine path) lists
 * the position combinations; a row opens its history (ActChangtiaoZuheTJItemHistory), from which
 * a combination is added to my combinations (ActWodeZuhe, the right menu). Callers pass
 * type="zhuhe" to open on the combination list.
 */
public class ActChangtiaoTJ extends BaseActivity {
    /**
     * Values double as indexes into modeTabs: tab 0 selects fine statistics and tab 1
     * combinations, and request and openRow branch on them.
     */
    static final int MODE_FINE = 0;
    static final int MODE_COMBINE = 1;
    /**
     * Counts offered by the three count tabs, in tab order, so countTabs[i] selects COUNTS[i].
     */
    private static final int[] COUNTS = {4, 100, 300};

    /**
     * Message codes sent by request to TJHandler. arg1 always carries the request sequence and
     * arg2 the mode the request was made for.
     */
    private static final int MSG_LOADED = 5;
    private static final int MSG_ERROR = 6;
    private static final int MSG_TO_VIP = 110;
    private static final int MSG_INVALID = 118;
    private static final int MSG_RELOGIN = 119;

    private int mode = MODE_FINE;
    /**
     * The screen opens on 100 draws, the middle count tab.
     */
    private int count = COUNTS[1];
    private TextView[] modeTabs;
    private TextView[] countTabs;
    private View emptyView;
    private RowAdapter adapter;
    /**
     * Created in onCreate before the first load, because request sends through it from the worker
     * thread.
     */
    private TJHandler handler;
    /** Request generation: a reply for an older mode or count is dropped. */
    private int requestSeq = 0;

    /** A row of either list: the statistic of a play (fine) or a position combination. */
    static class Row {
        /**
         * The mode the row was parsed for, so openRow picks the matching history screen whatever
         * the tabs show.
         */
        int mode;
        String title;
        /**
         * Second line of the list item; RowAdapter hides that line when it is empty.
         */
        String content;
        // fine statistics
        String type, typeName, typeTag, typeTagDesc, issue, open;
        // combination statistics
        String item, qian, bai, shi, ge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changtiao_tj);
        handler = new TJHandler(this);
        // Any other or missing type keeps the fine list.
        if ("zhuhe".equals(getIntent().getStringExtra("type"))) {
            mode = MODE_COMBINE;
        }

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.title_changtiao_tj);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.menu_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActChangtiaoTJ.this, ActWodeZuhe.class));
            }
        });

        // A tab's index equals its mode constant, so a click sets mode to that index. Clicking the
        // already selected tab does nothing, so no repeated request is made.
        modeTabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_jingxi), (TextView) findViewById(R.id.tv_tab_zuhe)};
        for (int i = 0; i < modeTabs.length; i++) {
            final int which = i;
            modeTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode != which) {
                        mode = which;
                        updateTabs();
                        load();
                    }
                }
            });
        }
        countTabs = new TextView[]{(TextView) findViewById(R.id.tv_action0), (TextView) findViewById(R.id.tv_action1),
                (TextView) findViewById(R.id.tv_action2)};
        // COUNTS[i] is copied into a final local per tab, because the loop variable cannot be
        // captured by the listener.
        for (int i = 0; i < countTabs.length; i++) {
            final int value = COUNTS[i];
            countTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count != value) {
                        count = value;
                        updateTabs();
                        load();
                    }
                }
            });
        }

        emptyView = findViewById(R.id.view_empty);
        ListView listView = (ListView) findViewById(R.id.lv);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);

        // Tabs are styled before the first load, so the mode taken from the intent shows as
        // selected.
        updateTabs();
        load();
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "长条统计-ActChangtiaoTJ");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "长条统计-ActChangtiaoTJ");
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog left open by a request still running when the screen closes.
        LoadingDialogUtils.dismiss();
        super.onDestroy();
    }

    /**
     * Selects exactly one tab in each row, derived from mode and count. It must run after either
     * of them changes.
     */
    private void updateTabs() {
        for (int i = 0; i < modeTabs.length; i++) {
            modeTabs[i].setSelected(i == mode);
        }
        for (int i = 0; i < countTabs.length; i++) {
            countTabs[i].setSelected(COUNTS[i] == count);
        }
    }

    private void load() {
        // Snapshots seq, mode and count on the main thread, so the worker uses the values of this
        // click. Incrementing requestSeq makes every earlier reply stale.
        final int seq = ++requestSeq;
        final int m = mode;
        final int c = count;
        // The list is emptied at once, so rows of the old mode or count never show under the new
        // tab.
        adapter.setItems(null);
        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                request(seq, m, c);
            }
        });
    }

    /** Runs on a worker thread and posts the rows or an error for request seq. */
    private void request(int seq, int m, int c) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("upk", UserManager.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserManager.getUserToken());
            postData.put("count", String.valueOf(c));
            String url = m == MODE_FINE ? ApiUrls.getStaticsBasicUrl() : ApiUrls.getStaticsCombineUrl();
            JSONObject jobj = HttpClient.request(url, "POST", postData);

            // A transport code other than 200, or a missing one (read as -1), is reported as an
            // invalid request.
            if (!"200".equals(JsonParseUtils.optString(jobj, "code", "-1"))) {
                handler.sendMessage(handler.obtainMessage(MSG_INVALID, seq, m, getString(R.string.msg_invalid_request)));
                return;
            }
            // The payload is a JSON string under ret. A missing ret parses as an empty object,
            // whose default state 0 falls through to MSG_ERROR.
            JSONObject ret = new JSONObject(JsonParseUtils.optString(jobj, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            // State -1 means the login expired; the handler logs the user out with the server's
            // message.
            if ("-1".equals(state)) {
                handler.sendMessage(handler.obtainMessage(MSG_RELOGIN, seq, m,
                        JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error))));
                return;
            }
            if ("2".equals(state)) {
                // These statistics are for VIPs: guide the user to log in or to upgrade.
                handler.sendMessage(handler.obtainMessage(MSG_TO_VIP, seq, m));
                return;
            }
            if (!"1".equals(state)) {
                handler.sendMessage(handler.obtainMessage(MSG_ERROR, seq, m,
                        JsonParseUtils.optString(ret, "rspMsg", getString(R.string.request_failed_2))));
                return;
            }
            // Some replies wrap the fields in result and others put them in ret itself; both are
            // read the same way.
            JSONObject result = ret.optJSONObject("result");
            if (result == null) {
                result = ret;
            }
            // The top-level issue and open serve as defaults for rows that lack their own.
            String issue = JsonParseUtils.optString(result, "issue", "");
            String open = JsonParseUtils.optString(result, "open", "");
            ArrayList<Row> rows = new ArrayList<Row>();
            JSONArray data = result.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    Row row = new Row();
                    row.mode = m;
                    if (m == MODE_FINE) {
                        row.type = JsonParseUtils.optString(o, "type", "");
                        row.typeName = JsonParseUtils.optString(o, "typeName", "");
                        row.typeTag = JsonParseUtils.optString(o, "typeTag", "");
                        row.typeTagDesc = JsonParseUtils.optString(o, "typeTagDesc", "");
                        row.issue = JsonParseUtils.optString(o, "issue", issue);
                        row.open = JsonParseUtils.optString(o, "open", open);
                        // For example, typeName "A" and typeTagDesc "B" give the title "A B",
                        // while an empty typeName leaves just "B".
                        row.title = TextUtils.isEmpty(row.typeName) ? row.typeTagDesc : row.typeName + " " + row.typeTagDesc;
                        row.content = JsonParseUtils.optString(o, "content", "");
                    } else {
                        row.item = JsonParseUtils.optString(o, "item", "");
                        // The title falls back to name, then to an empty string.
                        row.title = JsonParseUtils.optString(o, "title", JsonParseUtils.optString(o, "name", ""));
                        row.qian = JsonParseUtils.optString(o, "qian", "");
                        row.bai = JsonParseUtils.optString(o, "bai", "");
                        row.shi = JsonParseUtils.optString(o, "shi", "");
                        row.ge = JsonParseUtils.optString(o, "ge", "");
                        row.content = joinPositions(row);
                    }
                    rows.add(row);
                }
            }
            // A null data array still sends an empty list, so the handler shows the empty view.
            handler.sendMessage(handler.obtainMessage(MSG_LOADED, seq, m, rows));
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(MSG_ERROR, seq, m));
        }
    }

    /** The non-empty position values, one a line, e.g. "千位: 1,3,8". */
    private static String joinPositions(Row row) {
        StringBuilder sb = new StringBuilder();
        // Values are joined in the order qian, bai, shi, ge, each appended as received. For
        // example, qian "1,3", bai "" and shi "5" give "1,3\n5". If all are empty the result is
        // "", and the content line is hidden.
        for (String v : new String[]{row.qian, row.bai, row.shi, row.ge}) {
            if (!TextUtils.isEmpty(v)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * Passes the row's own fields plus the current count. The fine history also gets issue and
     * open of the draw; the combination history gets the four positions and showAdd set to true.
     */
    private void openRow(Row row) {
        Intent intent = new Intent();
        if (row.mode == MODE_FINE) {
            intent.setClass(this, ActChangtiaoTJItemHistory.class);
            intent.putExtra("title", row.title);
            intent.putExtra("typeTag", row.typeTag);
            intent.putExtra("type", row.type);
            intent.putExtra("typeTagDesc", row.typeTagDesc);
            intent.putExtra("typeName", row.typeName);
            intent.putExtra("count", count);
            intent.putExtra("issue", row.issue);
            intent.putExtra("open", row.open);
            intent.putExtra("dataSortType", 0);
        } else {
            intent.setClass(this, ActChangtiaoZuheTJItemHistory.class);
            intent.putExtra("title", row.title);
            intent.putExtra("item", row.item);
            intent.putExtra("qian", row.qian);
            intent.putExtra("bai", row.bai);
            intent.putExtra("shi", row.shi);
            intent.putExtra("ge", row.ge);
            intent.putExtra("count", count);
            intent.putExtra("showAdd", true);
        }
        startActivity(intent);
    }

    /**
     * Guests get a prompt that opens ActLogin. Logged-in users get a mode-specific upgrade prompt
     * that opens ActVip with targetLevel "2". Neither dialog passes a listener for its dismiss
     * button.
     */
    private void showVipDialog(int forMode) {
        if (!UserManager.isLoggedIn()) {
            DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.str_changtiao_to_login_tips,
                    R.string.dlg_btn_to_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ActChangtiaoTJ.this, ActLogin.class));
                        }
                    }, R.string.cancel, null);
            return;
        }
        int message = forMode == MODE_COMBINE ? R.string.str_changtiaotj_zuhe_be_vip_tips : R.string.str_changtiao_be_vip_tips2;
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips, message, R.string.dlg_btn_to_be_vip,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ActChangtiaoTJ.this, ActVip.class);
                        intent.putExtra("targetLevel", "2");
                        startActivity(intent);
                    }
                }, R.string.str_cuoguo, null);
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the activity
     * alive.
     */
    static class TJHandler extends Handler {
        private final WeakReference<ActChangtiaoTJ> ref;

        TJHandler(ActChangtiaoTJ act) {
            ref = new WeakReference<ActChangtiaoTJ>(act);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            ActChangtiaoTJ act = ref.get();
            // arg1 carries the request generation: replies to a superseded request are dropped.
            if (act == null || msg.arg1 != act.requestSeq) {
                return;
            }
            // Only the reply to the latest request closes the loading dialog, so the dialog stays
            // up while a newer request runs.
            LoadingDialogUtils.dismiss();
            switch (msg.what) {
                case MSG_LOADED:
                    act.adapter.setItems((ArrayList<Row>) msg.obj);
                    break;
                case MSG_TO_VIP:
                    act.showVipDialog(msg.arg2);
                    break;
                case MSG_ERROR:
                    ToastUtils.showToast(act, msg.obj != null ? (String) msg.obj : act.getString(R.string.system_busy));
                    break;
                case MSG_INVALID:
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case MSG_RELOGIN:
                    UserManager.logoutWithMessage(act, msg);
                    break;
            }
            // Recomputed after every handled message. Error replies leave the list that load
            // emptied, so the empty view appears.
            act.emptyView.setVisibility(act.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    class RowAdapter extends BaseAdapter {
        private final ArrayList<Row> items = new ArrayList<Row>();

        /**
         * A null list just clears the rows; load relies on this before each request.
         */
        void setItems(ArrayList<Row> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Row getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are rebound completely, including the click listener, so a row never
            // opens a previous row's data.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(ActChangtiaoTJ.this).inflate(R.layout.act_changtiao_tj_item, parent, false);
            final Row row = getItem(position);
            ((TextView) view.findViewById(R.id.name)).setText(row.title);
            TextView content = (TextView) view.findViewById(R.id.content);
            content.setText(row.content);
            content.setVisibility(TextUtils.isEmpty(row.content) ? View.GONE : View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRow(row);
                }
            });
            return view;
        }
    }
}
