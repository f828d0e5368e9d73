/*
 * Searches for a user to receive a gift and returns the chosen one to the caller. search checks
 * the keyword and the searching flag, shows a progress dialog and runs requestUsers on a
 * ThreadPoolUtils worker. requestUsers sends one Message per search to SearchHandler, which on the
 * main thread dismisses the dialog and then fills UserAdapter, shows the empty text and a toast,
 * or logs the user out. A tap on a row goes through selectUser, which refuses the signed-in user
 * and otherwise finishes with the result.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择赠送对象: searches users by name or id (user/v2/search) and hands the tapped one back to the
 * gift screens (ActVip, ActDashibaoshi, ActDashiCikaInfo) as RESULT_OK with extra "userinfo", the
 * user's JSON (UserBean.toJson). The purchase itself stays with the caller.
 */
public class ActUserSearchForVip extends BaseActivity {

    /**
     * Created in onCreate and used by the worker thread to report back to the main thread.
     */
    private SearchHandler handler;
    private UserAdapter adapter;
    private EditText searchInput;
    private TextView emptyView;
    /**
     * Keeps searches from overlapping; set on the main thread before the worker starts and cleared
     * by the worker once requestUsers returns.
     */
    private boolean searching = false;

    /**
     * 5 shows a result list, 6 a failure text, 118 an invalid response, 119 a rejected session.
     */
    private static class SearchHandler extends Handler {
        /**
         * Holds the activity weakly so a reply arriving after the activity is gone does not keep
         * it alive.
         */
        final WeakReference<ActUserSearchForVip> activityRef;

        SearchHandler(ActUserSearchForVip activity) {
            activityRef = new WeakReference<ActUserSearchForVip>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the reply is then dropped.
            ActUserSearchForVip activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Dismissed for every message, including unknown codes, so the dialog never outlives
            // the request.
            LoadingDialogUtils.dismissProgressDialog();
            switch (msg.what) {
                case 5:
                    activity.showUsers((ArrayList<UserBean>) msg.obj);
                    break;
                case 6:
                case 118:
                    // On failure the earlier results stay listed; the empty text appears only when
                    // the list holds nothing, for example when the first search fails.
                    activity.emptyView.setVisibility(activity.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 119:
                    // 119 comes from a "-1" state in requestUsers; UserManager handles the logout
                    // using the message text.
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_search_for_vip);
        handler = new SearchHandler(this);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_select_send_user);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key does the same as the button; other editor actions get
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        adapter = new UserAdapter();
        ListView listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectUser(adapter.getItem(position));
            }
        });
    }

    private void search() {
        // Trimmed first, so a keyword of only spaces counts as empty and shows a toast without
        // sending a request.
        String keyword = searchInput.getText().toString().trim();
        if (keyword.length() == 0) {
            ToastUtils.showToast(this, R.string.str_search_user_keyword_empty);
            return;
        }
        // A second search while one is running is ignored; the empty check comes first so it still
        // shows its toast.
        if (searching) {
            return;
        }
        searching = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestUsers(keyword);
                // Reached after every outcome, because requestUsers catches its own exceptions.
                searching = false;
            }
        });
    }

    /** Runs on a worker thread; every outcome goes to the handler. */
    private void requestUsers(String keyword) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("keyword", keyword);
            JSONObject response = HttpClient.request(ApiUrls.getSearchUserUrl(), "POST", params);
            // A missing code reads as "-1", so any reply without code "200" reports 118 with the
            // invalid-request text.
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // "ret" holds a JSON string that is parsed again; a missing ret becomes "{}", whose
            // state defaults to "0" and so ends in the failure branch with request_failed_2.
            JSONObject ret = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            // State "-1" is a rejected session, "1" a success, and any other value a failure
            // carrying the server's rspMsg.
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
            // The rows sit in "data", inside "result" or at the top; a row is a user or holds one
            // under "userinfo".
            JSONObject result = ret.optJSONObject("result");
            // With {"result":{"data":[...]}} the inner array is used; the top-level "data" is read
            // only when result has none.
            JSONArray data = result != null ? result.optJSONArray("data") : null;
            if (data == null) {
                data = ret.optJSONArray("data");
            }
            ArrayList<UserBean> users = new ArrayList<UserBean>();
            // A reply with no data array gives an empty list, which showUsers turns into the empty
            // text.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                JSONObject info = row.optJSONObject("userinfo");
                // A row {"userinfo":{...}} uses the inner object; a row without it is read as the
                // user itself.
                users.add(new UserBean(info != null ? info : row));
            }
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = users;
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
     * Replaces the whole list, so a new search never mixes with older results.
     */
    private void showUsers(ArrayList<UserBean> users) {
        adapter.setItems(users);
        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void selectUser(UserBean user) {
        String self = UserManager.getUserId();
        // Skipped when no user id is stored; a row whose upk differs from the signed-in id goes
        // back to the caller.
        if (!TextUtils.isEmpty(self) && self.equals(user.upk)) {
            ToastUtils.showToast(this, R.string.str_send_to_self_not_allowed);
            return;
        }
        Intent data = new Intent();
        // Callers read the choice back from this JSON, so its shape is what they parse.
        data.putExtra("userinfo", user.toJson());
        setResult(RESULT_OK, data);
        finish();
    }

    class UserAdapter extends BaseAdapter {
        private final ArrayList<UserBean> items = new ArrayList<UserBean>();
        private final LayoutInflater inflater = LayoutInflater.from(ActUserSearchForVip.this);
        private final ImageLoader imageLoader = new ImageLoader(ActUserSearchForVip.this, AppConstants.CacheType.HEAD_CACHE);

        /**
         * Copies the rows into the adapter's own list and redraws, so later changes to the passed
         * list do not reach the screen.
         */
        void setItems(ArrayList<UserBean> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UserBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; every field below is set again so a reused row keeps nothing from
            // the previous user.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vip_user_search_item, parent, false);
            }
            UserBean user = getItem(position);
            CircleHeadImageWithVipTag head = (CircleHeadImageWithVipTag) convertView.findViewById(R.id.user_head);
            TextView name = (TextView) convertView.findViewById(R.id.nickname);
            TextView uid = (TextView) convertView.findViewById(R.id.tv_uid);
            name.setText(user.name);
            // Shows uid, or upk when uid is empty.
            uid.setText(getString(R.string.format_user_search_uid, TextUtils.isEmpty(user.uid) ? user.upk : user.uid));
            // The tag is "vip" only when isVIP is "1" and cleared otherwise, so a recycled row
            // does not keep an earlier user's tag.
            head.setTag("1".equals(user.isVIP) ? "vip" : null);
            if (user.ossThumb != null && !TextUtils.isEmpty(user.ossThumb.url)) {
                imageLoader.display(user.ossThumb.url, head,
                        imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, user.ossThumb.etag));
            } else {
                // Without a thumbnail url the default head replaces any picture left from a
                // recycled row.
                head.setImageResource(R.drawable.default_head);
            }
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        // Records the pause under the same label that onResume passes to showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "选择赠送对象-ActUserSearchForVip");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "选择赠送对象-ActUserSearchForVip");
    }
}
