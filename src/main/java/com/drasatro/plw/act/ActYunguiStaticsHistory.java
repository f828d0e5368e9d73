/*
 * Shows the statistics history for one rule, chosen by the regularId passed in the Intent along
 * with groupName and groupSubDesc. About 300 ms after creation a delayed message starts the load:
 * a progress dialog appears and a POST runs on a pool thread. The worker turns each outcome into a
 * Message with a numeric code, and StaticsHandler on the main thread reads it to fill the list,
 * show a toast or log the user out. The loading flag stops a second request from starting while
 * one is running. Tapping a row that has a regularId opens a detail screen with the whole list and
 * the tapped index.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.lottery.bean.ResultItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计历史
 */
public class ActYunguiStaticsHistory extends BaseActivity {

    /**
     * The handler is created in onCreate and used by the worker thread to post results back, so it
     * must exist before message 4 triggers the load.
     */
    StaticsAdapter adapter;
    ListView listView;
    StaticsHandler handler;
    String groupName;
    String groupSubDesc;
    String regularId;
    /**
     * Set on the main thread in startLoading and cleared on the pool thread once loadStatics
     * returns.
     */
    private boolean loading = false;

    /**
     * Runs on a pool thread and sends Message objects to the handler instead of touching views;
     * code 5 carries the parsed list, while 6, 118 and 119 carry a String for a toast or logout.
     */
    private void loadStatics() {
        try {
            JSONObject param = new JSONObject();
            param.put("upk", UserManager.getUserId());
            param.put("deviceType", "1");
            param.put("deviceId", DeviceUtils.getDeviceId(this));
            param.put("token", UserManager.getUserToken());
            param.put("regularId", regularId);
            JSONObject response = HttpClient.request(ApiUrls.getYunguiDetailHistoryStaticsUrl(), "POST", param);
            // The code is compared as a string, and a missing code falls back to "-1", so an empty
            // or malformed response becomes message 118 with the invalid-request text.
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // The payload under "ret" is itself a JSON string that is parsed a second time. If it
            // is absent, "{}" yields state "0" and the system-busy path.
            String ret = JsonParseUtils.optString(response, "ret", "{}");
            JSONObject retJson = new JSONObject(ret);
            String state = JsonParseUtils.optString(retJson, "state", "0");
            // State "-1" goes to case 119, which passes the message to
            // UserManager.logoutWithMessage together with rspMsg or the login error text.
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(retJson, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            if ("0".equals(state)) {
                ret = JsonParseUtils.optString(retJson, "rspMsg", getResources().getString(R.string.system_busy));
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = ret;
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                // 成功
                JSONObject result = retJson.getJSONObject("result");
                ArrayList<ResultItem> lst = new ArrayList<ResultItem>();
                JSONArray data = result.getJSONArray("data");
                for (int k = 0; k < data.length(); k++) {
                    JSONObject itemJson = data.getJSONObject(k);
                    ResultItem item = new ResultItem();
                    item.parse(itemJson);
                    // Overwrites whatever the item parsed with the group name from the Intent;
                    // getView prints it as the prefix of each row's content.
                    item.regionName = groupName;
                    lst.add(item);
                }
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = lst;
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String ret = getResources().getString(R.string.system_busy);
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = ret;
            handler.sendMessage(msg);
        }
    }

    /**
     * Called by the handler for message 4 on the main thread; if a load is already running, the
     * call does nothing.
     */
    private void startLoading() {
        if (!loading) {
            loading = true;
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    loadStatics();
                    loading = false;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_yungui_statics_history);
        Intent it = getIntent();
        groupName = it.getStringExtra("groupName");
        groupSubDesc = it.getStringExtra("groupSubDesc");
        regularId = it.getStringExtra("regularId");
        handler = new StaticsHandler(this);
        // The title and tracking call need both extras to be non-empty; otherwise the title from
        // the layout stays.
        if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(groupSubDesc)) {
            ((TextView) findViewById(R.id.menu_title)).setText(groupName + "-" + groupSubDesc);
            NoOpHooks.trackGroup(this, groupName, groupSubDesc);
        }
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv);
        adapter = new StaticsAdapter();
        listView.setAdapter(adapter);
        // Loading starts from a delayed message rather than directly.
        handler.sendEmptyMessageDelayed(4, 300);
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a pending delayed message
     * does not keep a finished activity alive; if the activity has been collected, the message is
     * dropped.
     */
    private static class StaticsHandler extends Handler {

        WeakReference<ActYunguiStaticsHistory> activityRef;

        StaticsHandler(ActYunguiStaticsHistory activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActYunguiStaticsHistory activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 4 starts loading, 5 delivers the list, 6/34/118 show msg.obj as a toast, and 119
            // logs out. Every case except 4 dismisses the progress dialog.
            switch (msg.what) {
                case 4:
                    activity.startLoading();
                    break;
                case 5:
                    if (msg.obj != null && activity.adapter != null) {
                        activity.adapter.setItems((ArrayList<ResultItem>) msg.obj);
                        // Scrolls to the end of the freshly loaded list.
                        activity.listView.smoothScrollToPosition(activity.adapter.getCount());
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 6:
                case 34:
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Non-static inner class so it can call getString and startActivity on the enclosing activity.
     */
    class StaticsAdapter extends BaseAdapter {

        ArrayList<ResultItem> items = new ArrayList<ResultItem>();

        /**
         * Replaces the contents rather than appending. lst must not be null because addAll would
         * throw; the handler checks msg.obj before calling this.
         */
        protected void setItems(ArrayList<ResultItem> lst) {
            if (items == null) {
                items = new ArrayList<ResultItem>();
            }
            items.clear();
            items.addAll(lst);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ResultItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Reuses the recycled view when one is given. Each field below is set on every call,
            // so a reused row never shows another row's data.
            if (v == null) {
                v = LayoutInflater.from(ActYunguiStaticsHistory.this).inflate(R.layout.item_yungui_statics_history,
                        parent, false);
            }
            TextView issue = (TextView) v.findViewById(R.id.issue);
            TextView num = (TextView) v.findViewById(R.id.num);
            TextView content = (TextView) v.findViewById(R.id.content);
            ImageView ismatch = (ImageView) v.findViewById(R.id.ismatch);
            ImageView next = (ImageView) v.findViewById(R.id.next);
            issue.setText(getString(R.string.format_issue, getItem(position).countryIssue));
            num.setText(getItem(position).num);
            // hit "1" shows the right icon and "0" the delete icon; any other value, including
            // null, shows the info icon.
            if ("1".equals(getItem(position).hit)) {
                ismatch.setImageResource(R.drawable.icon_right);
            } else if ("0".equals(getItem(position).hit)) {
                ismatch.setImageResource(R.drawable.icon_delete);
            } else {
                ismatch.setImageResource(R.drawable.icon_info);
            }
            // Builds HTML: each character of result is painted red when it also occurs in
            // hitCodes. With result "123" and hitCodes "2", the text ends ":1<font
            // color='#fd3d44'>2</font>3".
            String s = getItem(position).regionName + "-" + getItem(position).groupSubDesc + ":";
            for (int k = 0; k < getItem(position).result.length(); k++) {
                String st = getItem(position).result.substring(k, k + 1);
                // An empty hitCodes highlights nothing. contains() matches the single character
                // anywhere, so hitCodes "12" paints every "1" and every "2".
                if (!TextUtils.isEmpty(getItem(position).hitCodes) && getItem(position).hitCodes.contains(st)) {
                    s = s + "<font color='#fd3d44'>" + st + "</font>";
                } else {
                    s = s + st;
                }
            }
            content.setText(Html.fromHtml(s));
            // INVISIBLE rather than GONE keeps the arrow's space, so rows stay aligned whether or
            // not they can be opened.
            if (!TextUtils.isEmpty(getItem(position).regularId)) {
                next.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.INVISIBLE);
            }
            // The item and position are stored on the view so the click listener reads the row
            // currently bound to a recycled view, not the one it was first made for.
            v.setTag(R.id.tag_data_first, getItem(position));
            v.setTag(R.id.tag_data_second, position);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ResultItem item = (ResultItem) v.getTag(R.id.tag_data_first);
                    int pos = (Integer) v.getTag(R.id.tag_data_second);
                    if (!TextUtils.isEmpty(item.regularId)) {
                        Intent it = new Intent();
                        // Passes the adapter's whole list plus the tapped position, not just the
                        // single item.
                        it.putExtra("lst", items);
                        it.putExtra("index", pos);
                        it.setClass(ActYunguiStaticsHistory.this, ActYunguiStaticsHistoryDetail.class);
                        startActivity(it);
                    }
                }
            });
            return v;
        }
    }

    @Override
    protected void onPause() {
        // The same key string is passed to showAdIfExpired in onResume, pairing the saved pause
        // time with this screen.
        ActivityHelper.saveLastPauseTime(this, "云规-历史详情-ActYunguiStaticsHistory");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "云规-历史详情-ActYunguiStaticsHistory");
    }
}
