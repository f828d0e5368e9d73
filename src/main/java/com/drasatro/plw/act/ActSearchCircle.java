/*
 * Lists community users, first the hot masters and then search results, and lets the user follow
 * or unfollow each one. requestUsers and changeFollow run on a worker thread and go through
 * post(). post() turns every failed answer into a handler message and returns null, so callers
 * only test for null. On the main thread, SearchHandler fills the adapter (5), redraws after a
 * follow change (9), or shows errors and logs the user out. changeFollow changes the UserBean's
 * rel in place, so a redraw is enough. The loading flag limits list requests to one at a time;
 * follow changes are not gated by it.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.SearchRecommendAdapter;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 搜索彩友圈
 * <p>
 * Opens on the hot masters (热门大师) and searches users of the community by name. Each row can
 * follow the user or, once followed, unfollow him after a confirmation.
 */
public class ActSearchCircle extends BaseActivity {

    /**
     * Request code handed to the login check when a follow change needs a login.
     */
    private static final int REQUEST_LOGIN = 1;

    /** One row: a user and his return rate (回报率, in percent). */
    public static class RecommendItem {
        public UserBean user;
        public String returnRate;

        public RecommendItem(UserBean user, String returnRate) {
            this.user = user;
            // A null or empty rate is stored as "0", so a row never shows a blank rate.
            this.returnRate = TextUtils.isEmpty(returnRate) ? "0" : returnRate;
        }
    }

    /** Follow button of a user not yet followed; the row's view carries the UserBean as its tag. */
    public abstract static class OnFollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view whose tag is not a UserBean ignores the tap.
            if (v.getTag() instanceof UserBean) {
                onFollowClick((UserBean) v.getTag());
            }
        }

        public abstract void onFollowClick(UserBean user);
    }

    /** Button of a user already followed; the row's view carries the UserBean as its tag. */
    public abstract static class OnFollowedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof UserBean) {
                onFollowedClick((UserBean) v.getTag());
            }
        }

        public abstract void onFollowedClick(UserBean user);
    }

    /**
     * Created at field initialisation, so it binds to the looper of the thread that constructs the
     * activity.
     */
    private final SearchHandler handler = new SearchHandler(this);

    private SearchRecommendAdapter adapter;

    private EditText searchInput;

    private TextView listTitle;

    private View emptyView;

    /**
     * Volatile because the worker's finally block writes it while the main thread reads it.
     */
    private volatile boolean loading;

    private static class SearchHandler extends Handler {
        final WeakReference<ActSearchCircle> activityRef;

        SearchHandler(ActSearchCircle activity) {
            activityRef = new WeakReference<ActSearchCircle>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActSearchCircle activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 5 shows a list (arg1 1 = search results, 0 = hot masters), 9 follow state changed,
            // 6 request error, 118 invalid request, 119 login timeout.
            switch (msg.what) {
                case 5:
                    // Also cleared here, so the flag is down by the time the rows are shown.
                    activity.loading = false;
                    LoadingDialogUtils.dismiss();
                    activity.showItems((ArrayList<RecommendItem>) msg.obj, msg.arg1 == 1);
                    break;
                case 9:
                    LoadingDialogUtils.dismiss();
                    // The worker has already changed user.rel, so redrawing is all that is left to
                    // do.
                    activity.adapter.notifyDataSetChanged();
                    ToastUtils.showToast(activity, msg.arg1 == 1 ? R.string.att_action_att_success : R.string.att_action_un_att_success);
                    break;
                case 6:
                    LoadingDialogUtils.dismiss();
                    // requestUsers' catch sends 6 with a null obj; TextUtils.isEmpty(null) is
                    // true, so the busy text is shown.
                    ToastUtils.showToast(activity, TextUtils.isEmpty((String) msg.obj) ? activity.getString(R.string.system_busy) : (String) msg.obj);
                    break;
                case 118:
                    LoadingDialogUtils.dismiss();
                    // post always sends this code with the invalid-request text, so obj is never
                    // null here.
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 119:
                    LoadingDialogUtils.dismiss();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
        }
    }

    /**
     * Every request here carries these four fields, with deviceType fixed at "1".
     */
    private JSONObject baseParams() throws Exception {
        JSONObject params = new JSONObject();
        params.put("upk", UserManager.getUserId());
        params.put("deviceType", "1");
        params.put("deviceId", DeviceUtils.getDeviceId(this));
        params.put("token", UserManager.getUserToken());
        return params;
    }

    /** The "ret" object of a successful answer, or null after sending the matching message. */
    private JSONObject post(String url, JSONObject params) throws Exception {
        // Example: code "500" sends 118. Code "200" with ret {"state":"-1"} sends 119 with rspMsg,
        // or with the login-error text when rspMsg is absent. Any other state sends 6.
        JSONObject ret = HttpClient.request(url, "POST", params);
        if (!"200".equals(JsonParseUtils.optString(ret, "code", "-1"))) {
            Message msg = Message.obtain();
            msg.what = 118;
            msg.obj = getString(R.string.msg_invalid_request);
            handler.sendMessage(msg);
            return null;
        }
        // "ret" arrives as a JSON string. When it is missing it parses as {}, whose state defaults
        // to "0", which counts as a failure.
        JSONObject rsp = new JSONObject(JsonParseUtils.optString(ret, "ret", "{}"));
        String state = JsonParseUtils.optString(rsp, "state", "0");
        if ("1".equals(state)) {
            return rsp;
        }
        Message msg = Message.obtain();
        msg.what = "-1".equals(state) ? 119 : 6;
        msg.obj = JsonParseUtils.optString(rsp, "rspMsg", getString("-1".equals(state) ? R.string.login_code_error : R.string.request_failed_2));
        handler.sendMessage(msg);
        return null;
    }

    /**
     * Reads the user rows of "data" (in "result" or at the top). A row is a user object, or holds
     * one under "userinfo" with the rate beside it.
     */
    private static ArrayList<RecommendItem> parseItems(JSONObject rsp) throws Exception {
        // Example: {"userinfo":{...},"returnRate":"12"} builds the user from the inner object with
        // rate "12". A flat user row is used as it is, with the user's own returnRate. An entry
        // that is not an object throws, and requestUsers then sends 6.
        JSONObject result = rsp.optJSONObject("result");
        JSONArray data = result != null ? result.optJSONArray("data") : null;
        if (data == null) {
            data = rsp.optJSONArray("data");
        }
        ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject row = data.getJSONObject(i);
            JSONObject info = row.optJSONObject("userinfo");
            UserBean user = new UserBean(info != null ? info : row);
            items.add(new RecommendItem(user, row.optString("returnRate", user.returnRate)));
        }
        return items;
    }

    /** keyword null loads the hot masters, otherwise the users whose names match. */
    private void requestUsers(final String keyword) {
        // A request made while another runs is dropped, not queued, so a keyword typed during a
        // load is ignored.
        if (loading) {
            return;
        }
        loading = true;
        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = baseParams();
                    // Starts with the hot-masters endpoint and switches to the search endpoint
                    // only when a keyword is given.
                    String url = ApiUrls.getRecommendHotDashiUrl();
                    if (keyword != null) {
                        params.put("keyword", keyword);
                        url = ApiUrls.getSearchUserUrl();
                    }
                    JSONObject rsp = post(url, params);
                    if (rsp != null) {
                        Message msg = Message.obtain();
                        msg.what = 5;
                        msg.arg1 = keyword != null ? 1 : 0;
                        msg.obj = parseItems(rsp);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                } finally {
                    // Runs after a null answer or an exception too, so a failure never leaves
                    // searching blocked.
                    loading = false;
                }
            }
        });
    }

    /** 关注 (actionType "1") or 取消关注 (actionType "0") through user/v2/modify/atts. */
    private void changeFollow(final UserBean user, final boolean follow) {
        // A true result abandons the change without any request.
        if (UserManager.checkLoginOrRedirect(this, REQUEST_LOGIN)) {
            return;
        }
        String self = UserManager.getUserId();
        // Compares the current id with both upk and uid, because a UserBean may carry either one.
        if (self != null && (self.equals(user.upk) || self.equals(user.uid))) {
            ToastUtils.showToast(this, R.string.msg_not_self_att);
            return;
        }
        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = baseParams();
                    // Falls back to uid when upk is empty.
                    params.put("toUpk", TextUtils.isEmpty(user.upk) ? user.uid : user.upk);
                    params.put("actionType", follow ? "1" : "0");
                    if (post(ApiUrls.getModifyAttsUrl(), params) != null) {
                        // Set before the message is sent, so the redraw on the main thread already
                        // sees the new state.
                        user.rel = follow ? "1" : "0";
                        Message msg = Message.obtain();
                        msg.what = 9;
                        msg.arg1 = follow ? 1 : 0;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 6;
                    // Any exception reports the follow-action failure text instead of the generic
                    // busy text.
                    msg.obj = getString(R.string.att_action_fail);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void showItems(ArrayList<RecommendItem> items, boolean searched) {
        // The list title shows search results or hot masters depending on how the rows were
        // fetched.
        listTitle.setText(searched ? R.string.str_search_circle_result : R.string.str_search_circle_hot);
        adapter.clearItems();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void search() {
        // Trimmed first, so input of only spaces reloads the hot masters instead of searching for
        // blanks.
        String keyword = searchInput.getText().toString().trim();
        if (keyword.length() == 0) {
            requestUsers(null);
        } else {
            requestUsers(keyword);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_circle);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_search_circle_title);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listTitle = (TextView) findViewById(R.id.tv_list_title);
        emptyView = findViewById(R.id.tv_empty);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search. Other editor actions fall
                // through to the default handling.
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

        adapter = new SearchRecommendAdapter(this);
        adapter.setOnFollowClickListener(new OnFollowClickListener() {
            @Override
            public void onFollowClick(UserBean user) {
                changeFollow(user, true);
            }
        });
        adapter.setOnFollowedClickListener(new OnFollowedClickListener() {
            @Override
            public void onFollowedClick(final UserBean user) {
                // Unfollowing asks for confirmation first, with the user's name in the text;
                // following does not.
                DialogUtils.showConfirmDialog(ActSearchCircle.this, R.string.dialog_tips,
                        getString(R.string.format_search_circle_unfollow, user.name), R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeFollow(user, false);
                            }
                        }, R.string.cancel, null);
            }
        });
        // A user's photo opens his page.
        adapter.setOnHeadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the UserBean from the tag_data_first tag, so the adapter must set that tag
                // on the photo view.
                UserBean user = (UserBean) v.getTag(R.id.tag_data_first);
                startActivity(new android.content.Intent(ActSearchCircle.this, ActViewUser.class).putExtra("upk", user.upk));
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_users);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The screen opens on the hot masters before any keyword is entered.
        requestUsers(null);
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "搜索彩友圈-ActSearchCircle");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "搜索彩友圈-ActSearchCircle");
    }
}
