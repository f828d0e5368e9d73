/*
 * Shows the user's system messages in a pull-to-refresh list, backed by a copy cached in a SQLite
 * table under a per-user tag. All work flows through the main-thread handler: on create it first
 * loads the cache (2, then the loader posts 3, which replaces the list), and after a short delay
 * it shows a progress dialog and asks for a refresh (4). A refresh fetches the newest page on a
 * pool thread, rewrites the cache and posts 5, which reloads from the cache, so refreshed data
 * reaches the list by way of the cache. Pulling the footer (7) fetches messages older than the
 * last shown row and appends them directly (8), without caching them. The refreshing and
 * loadingMore flags drop a new request of the same kind while one is still running.
 */
package com.drasatro.plw.act;

import android.content.ContentValues;
import android.database.Cursor;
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

import com.drasatro.common.components.SystemMsgLinearLayout;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.MessageInfo;
import com.drasatro.plw.biz.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSystemMsg extends BaseActivity {
    MessageAdapter adapter;
    private ListView listView;
    private PullToRefreshListView pullListView;

    /**
     * Entered only from handler case 4, so on the main thread. The flag is set before the task is
     * queued and cleared only after fetchFromServer returns on the pool thread. A header pull or
     * the delayed startup refresh that arrives meanwhile is dropped, and the running request's
     * result message ends the pull animation.
     */
    private void requestRefresh() {
        if (!refreshing) {
            refreshing = true;
            ThreadPoolUtils.execute(new Runnable() {
                public void run() {
                    ActSystemMsg.this.fetchFromServer();
                    // Cleared on the pool thread after the request has fully finished and its
                    // result message has been posted.
                    refreshing = false;
                }
            });
        }
    }

    /**
     * The oldest shown message is read here on the main thread, where the adapter's list is
     * changed, before the task is queued. With an empty list getItem(-1) returns null, and
     * fetchOlderMessages turns that straight into message 8 with no payload, which only ends the
     * footer animation.
     */
    private void requestLoadMore() {
        if (!loadingMore) {
            loadingMore = true;
            final MessageInfo oldestMessage = ActSystemMsg.this.adapter.getItem(ActSystemMsg.this.adapter.getCount() - 1);
            ThreadPoolUtils.execute(new Runnable() {
                public void run() {
                    ActSystemMsg.this.fetchOlderMessages(oldestMessage);
                    loadingMore = false;
                }
            });
        }
    }

    /**
     * Runs on a pool thread and reports only through handler messages; the time "0" asks for the
     * newest page. A transport code other than "200" leads to 118, state "-1" to 119 (logout), and
     * state "1" to a cache rewrite followed by 5. Any other state, including a missing one that
     * defaults to "0", leads to 6, and so does any exception.
     */
    protected void fetchFromServer() {
        try {
            JSONObject reqLogin = new JSONObject();
            reqLogin.put("upk", UserManager.getUserId());
            reqLogin.put("deviceType", "1");
            reqLogin.put("deviceId", DeviceUtils.getDeviceId(this));
            reqLogin.put("token", UserManager.getUserToken());
            reqLogin.put("time", "0");
            JSONObject rspObj = HttpClient.request(ApiUrls.getSystemMsgListUrl(), "POST", reqLogin);

            // The envelope code is checked before ret is parsed; a missing code defaults to "-1"
            // and so also takes this branch.
            if (!"200".equals(JsonParseUtils.optString(rspObj, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.handler.sendMessage(msg);
                return;
            }
            // ret arrives as a JSON string inside the envelope and is parsed a second time. When
            // it is absent the default "{}" gives an empty object whose state defaults to "0",
            // which ends in message 6.
            JSONObject ret = new JSONObject(JsonParseUtils.optString(rspObj, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
                this.handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                // getJSONObject and getJSONArray throw JSONException when the key is missing or
                // has the wrong type, and the catch below turns that into message 6.
                JSONObject result = ret.getJSONObject("result");
                JSONArray msgArray = result.getJSONArray("data");
                if (msgArray != null) {
                    SqliteManager mySqliteManager = SqliteManager.getInstance();
                    // The cache is replaced, not appended: the old row, chosen by its tag with the
                    // user id as a bound parameter, is deleted first. For example, user 42 is
                    // stored under tag system_msg_v1_42.
                    mySqliteManager.delete("table_summary_tag", "[tag]=?", new String[]{"system_msg_v1_" + UserManager.getUserId()});
                    // The whole page is stored as one JSON string in a single row; LocalMsgLoader
                    // parses it back into MessageInfo objects.
                    ContentValues values = new ContentValues();
                    values.put("tag", new StringBuilder("system_msg_v1_").append(UserManager.getUserId()).toString());
                    values.put("data", msgArray.toString());
                    mySqliteManager.insert("table_summary_tag", values);
                    // Clear system msg tips
                    MessageCount counts = UserManager.getUserMsgTips();
                    // The stored system count is reset only after a page has been cached, so a
                    // failed refresh leaves it as it was.
                    counts.systemCount = "0";
                    UserManager.setUserMsgTips(counts.toJson());
                }
                // The handler reloads the list from the cache instead of taking this response, so
                // the list shows exactly what was just written.
                this.handler.sendEmptyMessage(5);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.request_failed_2));
                this.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building, sending or parsing ends the refresh with the generic
            // failure toast.
            this.handler.sendEmptyMessage(6);
        }
    }

    /**
     * Asks for messages before the oldest one shown by sending that item's time as the cursor
     * instead of "0". The results are parsed straight into MessageInfo objects and posted as 8,
     * and they are never written to the cache. An exception posts 8 with no payload rather than 6,
     * so a failed load-more only stops the footer animation and shows no toast.
     */
    protected void fetchOlderMessages(MessageInfo oldestMessage) {
        if (oldestMessage == null) {
            this.handler.sendEmptyMessage(8);
            return;
        }
        try {
            JSONObject reqLogin = new JSONObject();
            reqLogin.put("upk", UserManager.getUserId());
            reqLogin.put("deviceType", "1");
            reqLogin.put("deviceId", DeviceUtils.getDeviceId(this));
            reqLogin.put("token", UserManager.getUserToken());
            // Sent exactly as stored on the item; getView parses the same field as epoch
            // milliseconds.
            reqLogin.put("time", oldestMessage.time);
            JSONObject rspObj = HttpClient.request(ApiUrls.getSystemMsgListUrl(), "POST", reqLogin);

            if (!"200".equals(JsonParseUtils.optString(rspObj, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.handler.sendMessage(msg);
                return;
            }
            JSONObject ret = new JSONObject(JsonParseUtils.optString(rspObj, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
                this.handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                // Created even when the page is empty, so message 8 then carries an empty list:
                // the append path and its short scroll still run, but no rows are added.
                ArrayList<MessageInfo> items = new ArrayList();
                JSONObject result = ret.getJSONObject("result");
                JSONArray msgArray = result.getJSONArray("data");
                if (msgArray != null) {
                    int len = msgArray.length();
                    int a = 0;
                    // Items keep server order and go after the current last row. If any element
                    // fails to parse, the catch discards the whole page and posts 8 with no
                    // payload.
                    while (a < len) {
                        JSONObject json = msgArray.getJSONObject(a);
                        MessageInfo msgInfo = new MessageInfo(json);
                        items.add(msgInfo);
                        a++;
                    }
                }
                Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = items;
                this.handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.request_failed_2));
                this.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.sendEmptyMessage(8);
        }
    }

    protected void loadLocalMessages() {
        // The loader is given code 3, so its result replaces the adapter's contents rather than
        // being appended.
        ThreadPoolUtils.execute(new LocalMsgLoader(3));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.systemmsg);
        // title
        TextView title = (TextView) findViewById(R.id.menu_title);
        title.setText(R.string.message_system_name);
        // left
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActSystemMsg.this.finish();
            }
        });

        this.adapter = new MessageAdapter();
        this.pullListView = (PullToRefreshListView) findViewById(R.id.lv);
        this.pullListView.setHeaderOnRefreshListener(this.headerRefreshListener);
        this.pullListView.setFooterOnRefreshListener(this.footerRefreshListener);
        this.listView = this.pullListView.getRefreshableView();
        View emptyView = LayoutInflater.from(this).inflate(R.layout.actsystemmsg_empty, null, false);
        // The empty view is added inside the pull container so the ListView can show it whenever
        // the adapter has no rows, which includes the time before the cache has loaded.
        this.pullListView.addView(emptyView);
        this.listView.setEmptyView(emptyView);
        this.listView.setAdapter(this.adapter);
        this.handler.sendEmptyMessage(2);
        // after 0.5s show the progress dialog and refresh from the server
        this.handler.postDelayed(new Runnable() {
            public void run() {
                // If the screen is closed within the delay, neither the dialog nor the refresh is
                // started.
                if (!ActSystemMsg.this.isFinishing()) {
                    LoadingDialogUtils.showProgressDialogById(ActSystemMsg.this, R.string.progress_title, R.string.progress_message_dealing);
                    ActSystemMsg.this.handler.sendEmptyMessage(4);
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog in case the screen is destroyed while a request it started
        // has not yet reported back.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "系统消息-ActSystemMsg");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "系统消息-ActSystemMsg");
    }

    /**
     * Its list is changed only through addItems and replaceItems, which the handler calls on the
     * main thread; each call then notifies the list view.
     */
    class MessageAdapter extends BaseAdapter {
        ArrayList<MessageInfo> messages = new ArrayList();
        LayoutInflater inflater = LayoutInflater.from(ActSystemMsg.this);

        MessageAdapter() {
        }

        public void addItems(ArrayList<MessageInfo> items) {
            this.messages.addAll(items);
            notifyDataSetChanged();
        }

        public void replaceItems(ArrayList<MessageInfo> items) {
            this.messages.clear();
            this.messages.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public MessageInfo getItem(final int position) {
            if (position >= this.messages.size() || position < 0) {
                return null;
            }
            return this.messages.get(position);
        }

        @Override
        public int getCount() {
            return this.messages.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageInfo messageInfo = this.messages.get(position);
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.systemmsg_item, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView desc = (TextView) convertView.findViewById(R.id.desc);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            SystemMsgLinearLayout attachLinearLayout = (SystemMsgLinearLayout) convertView.findViewById(R.id.attach_tag);
            title.setText(messageInfo.title);
            desc.setText(messageInfo.content);
            time.setText(DateUtils.formatMillis(Long.parseLong(messageInfo.time), "yyyy-MM-dd HH:mm"));
            attachLinearLayout.setData(messageInfo.actions);
            convertView.setTag(messageInfo);
            return convertView;
        }
    }

    /**
     * Reads the current user's cached row, using the same tag that fetchFromServer writes, and
     * posts the parsed list under the code given at construction. No row, a null value or an empty
     * string gives an empty list. A JSON error stops parsing at the bad element and posts the
     * items parsed before it.
     */
    private class LocalMsgLoader implements Runnable {
        private int messageWhat;

        LocalMsgLoader(int msgWhat) {
            this.messageWhat = msgWhat;
        }

        public void run() {
            JSONArray result;
            int a;
            String query = "select [data] from table_summary_tag where [tag]=?";
            ArrayList<MessageInfo> items = new ArrayList();
            Cursor cursor = SqliteManager.getInstance().query(query, new String[]{"system_msg_v1_" + UserManager.getUserId()});
            String resultString = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Only the first row is read; fetchFromServer deletes the old row before
                    // inserting, so normally there is only one.
                    cursor.moveToFirst();
                    resultString = cursor.getString(0);
                }
                cursor.close();
            }
            if (!TextUtils.isEmpty(resultString)) {
                try {
                    result = new JSONArray(resultString);
                    int len = result.length();
                    a = 0;
                    while (a < len) {
                        JSONObject json = result.getJSONObject(a);
                        MessageInfo msgInfo = new MessageInfo(json);
                        items.add(msgInfo);
                        a++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Message msg = Message.obtain();
            msg.what = this.messageWhat;
            msg.obj = items;
            ActSystemMsg.this.handler.sendMessage(msg);
        }
    }

    /**
     * Created on the main thread by the field initializer, so every case runs there and may touch
     * views and the adapter. Codes: 2 loads the cache, 3 applies it, 4 and 7 start requests, 5 is
     * a successful refresh, 6 a failure, 8 an older page or none, 118 a bad transport code, 119 a
     * rejected session.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    ActSystemMsg.this.loadLocalMessages();
                    return;
                case 3:
                    ActSystemMsg.this.pullListView.onRefreshComplete();
                    ActSystemMsg.this.adapter.replaceItems((ArrayList) msg.obj);
                    return;
                case 4:
                    ActSystemMsg.this.requestRefresh();
                    return;
                case 5:
                    // The list is reloaded from the cache instead of being updated from the
                    // response; the pull header is completed later, when case 3 runs.
                    ActSystemMsg.this.handler.sendEmptyMessage(2);
                    LoadingDialogUtils.dismissProgressDialog();
                    return;
                case 6:
                    ActSystemMsg.this.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(ActSystemMsg.this, R.string.request_failed);
                    return;
                case 7:
                    ActSystemMsg.this.requestLoadMore();
                    return;
                case 8:
                    // obj is null when the request was skipped or failed. A list is appended and
                    // followed by a 200-pixel scroll over 100 ms so that the new rows come into
                    // view.
                    if (msg.obj != null) {
                        ArrayList<MessageInfo> addedItems = (ArrayList) msg.obj;
                        ActSystemMsg.this.adapter.addItems(addedItems);
                        ActSystemMsg.this.listView.smoothScrollBy(200, 100);
                    }
                    ActSystemMsg.this.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismissProgressDialog();
                    return;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ActSystemMsg.this.pullListView.onRefreshComplete();
                    ToastUtils.showToast(ActSystemMsg.this, (String) msg.obj);
                    return;
                case 119:
                    // Receives the whole Message, whose obj holds the server text or the fallback
                    // login-error string.
                    UserManager.logoutWithMessage(ActSystemMsg.this, msg);
                    ActSystemMsg.this.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismissProgressDialog();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Both listeners only post to the handler, so requestRefresh and requestLoadMore are entered
     * on the main thread.
     */
    private PullToRefreshBase.OnRefreshListener headerRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ActSystemMsg.this.handler.sendEmptyMessage(4);
        }
    };
    private PullToRefreshBase.OnRefreshListener footerRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ActSystemMsg.this.handler.sendEmptyMessage(7);
        }
    };
    /**
     * Volatile because both flags are set on the main thread and cleared on a pool thread.
     */
    private volatile boolean refreshing = false;
    protected volatile boolean loadingMore = false;
}
