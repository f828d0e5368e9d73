/*
 * Shows the signed-in user's blacklist and lets them take users off it. onCreate wires a
 * pull-to-refresh list whose header reloads from the start and whose footer appends. loadPage and
 * remove each run a request on a pool thread through AccountApi, then post the result to
 * BlacklistHandler, which updates the adapter on the main thread. The loading and removing flags
 * stop a second request of the same kind from starting while one is running. Every handler case
 * dismisses the shared progress dialog, so each path that shows it must end in a posted message.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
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
 * My blacklist (黑名单), from the settings screen or a message action: the users I blocked
 * (circle/v2/get/blacklist/list), page by page, each with a button that takes them off the list
 * (circle/v2/blacklist/remove). The optional "name" extra is a user the message was about; that row
 * is shown in bold.
 */
public class ActBlacklist extends BaseActivity {
    /**
     * MSG_FAIL, MSG_INVALID and MSG_LOGOUT keep the values of AccountApi's constants (6, 118,
     * 119), because AccountApi.unwrap posts its own failures to this handler with those codes.
     */
    private static final int MSG_PAGE = 1, MSG_MORE = 2, MSG_REMOVED = 10, MSG_FAIL = 6,
            MSG_INVALID = 118, MSG_LOGOUT = 119;

    PullToRefreshListView refreshList;
    UserAdapter adapter;
    TextView emptyText;
    ImageLoader headLoader;
    BlacklistHandler handler;
    String highlightName;
    volatile boolean loading = false, removing = false;

    /**
     * Static with a WeakReference, so a request still running on a worker does not keep a closed
     * activity alive.
     */
    static class BlacklistHandler extends Handler {
        final WeakReference<ActBlacklist> ref;

        BlacklistHandler(ActBlacklist activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActBlacklist activity = ref.get();
            // A reply that arrives after the screen closed or began finishing is dropped.
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_PAGE:
                case MSG_MORE:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    // The header pull (MSG_PAGE) replaces the rows and the footer pull (MSG_MORE)
                    // appends them.
                    activity.showUsers((ArrayList<UserBean>) msg.obj, msg.what == MSG_MORE);
                    break;
                case MSG_REMOVED:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.onRemoved((UserBean) msg.obj);
                    break;
                case MSG_FAIL:
                case MSG_INVALID:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    activity.updateEmpty();
                    // Uses the server's rspMsg or local text when the message carries one, and the
                    // system_busy text otherwise.
                    ToastUtils.showToast(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.system_busy));
                    break;
                case MSG_LOGOUT:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    // msg.obj holds the rspMsg that unwrap took from the state "-1" reply.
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
        setContentView(R.layout.account_list);
        handler = new BlacklistHandler(this);
        // The user named here, if any, gets a bold row; an intent without the extra leaves it null
        // and nothing is bold.
        highlightName = getIntent().getStringExtra("name");
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.blacklist_title);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setText(R.string.blacklist_empty);
        headLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv);
        ListView listView = refreshList.getRefreshableView();
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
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

        // This dialog is dismissed by whichever handler case answers the first load.
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        loadPage(false);
    }

    /**
     * "count" is the number of users already shown, 0 for the first page. Each entry is a user, or
     * an object with the user under "userinfo".
     */
    void loadPage(final boolean more) {
        // While a load is running, a second pull only stops its spinner and starts no request.
        if (loading) {
            refreshList.onRefreshComplete();
            return;
        }
        loading = true;
        // The footer asks for the users after those already shown. For example, with 20 rows shown
        // it sends count "20", and the header always sends "0".
        final int offset = more ? adapter.getCount() : 0;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = AccountApi.baseParams(ActBlacklist.this);
                    para.put("count", String.valueOf(offset));
                    JSONObject ret = AccountApi.post(ActBlacklist.this, handler, ApiUrls.getBlacklistListUrl(), para);
                    if (ret != null) {
                        ArrayList<UserBean> list = new ArrayList<>();
                        JSONObject result = ret.optJSONObject("result");
                        JSONArray data = result == null ? null : result.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                if (item != null) {
                                    JSONObject info = item.optJSONObject("userinfo");
                                    // Falls back to the entry itself when it has no "userinfo"
                                    // object.
                                    list.add(new UserBean(info != null ? info : item));
                                }
                            }
                        }
                        // Cleared before posting, and again after the try block so the flag is
                        // also reset when unwrap returned null and had already posted its own
                        // failure.
                        loading = false;
                        handler.sendMessage(handler.obtainMessage(more ? MSG_MORE : MSG_PAGE, list));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                loading = false;
            }
        });
    }

    /**
     * A page with no users still clears the rows when not appending, so an empty reload shows the
     * empty text.
     */
    void showUsers(ArrayList<UserBean> list, boolean append) {
        if (!append) {
            adapter.items.clear();
        }
        adapter.items.addAll(list);
        adapter.notifyDataSetChanged();
        updateEmpty();
    }

    void updateEmpty() {
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The confirmation names the user. Cancel has no listener, so only "sure" leads to remove.
     */
    void confirmRemove(final UserBean bean) {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                getString(R.string.blacklist_remove_confirm, bean.name), R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(bean);
                    }
                }, R.string.cancel, null);
    }

    private void remove(final UserBean bean) {
        // Ignores a second tap while a removal is in flight. The flag is cleared at the end of the
        // worker on every path.
        if (removing) return;
        removing = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = AccountApi.baseParams(ActBlacklist.this);
                    // Sends upk, but uid when upk is empty or "0". For example, upk "0" with uid
                    // "123" sends "123".
                    para.put("toUpk", TextUtils.isEmpty(bean.upk) || "0".equals(bean.upk) ? bean.uid : bean.upk);
                    JSONObject ret = AccountApi.post(ActBlacklist.this, handler, ApiUrls.getBlacklistRemoveUrl(), para);
                    if (ret != null) {
                        // The same bean object goes back to the main thread so onRemoved can take
                        // that row out.
                        handler.sendMessage(handler.obtainMessage(MSG_REMOVED, bean));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                removing = false;
            }
        });
    }

    void onRemoved(UserBean bean) {
        // Removes the row locally instead of reloading, so the other rows and their order stay as
        // they were.
        adapter.items.remove(bean);
        adapter.notifyDataSetChanged();
        updateEmpty();
        ToastUtils.showToast(this, R.string.blacklist_removed);
    }

    class UserAdapter extends AccountApi.ItemsAdapter<UserBean> {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ActBlacklist.this).inflate(R.layout.account_user_item, parent, false);
            }
            final UserBean bean = getItem(position);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(bean.name);
            // Bold only on an exact name match with a non-empty "name" extra.
            boolean highlighted = !TextUtils.isEmpty(highlightName) && highlightName.equals(bean.name);
            // Sets NORMAL explicitly because a recycled row may still be bold from an earlier
            // user.
            name.setTypeface(null, highlighted ? Typeface.BOLD : Typeface.NORMAL);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            desc.setText(bean.remark);
            // Rows without a remark hide the line instead of leaving a blank gap.
            desc.setVisibility(TextUtils.isEmpty(bean.remark) ? View.GONE : View.VISIBLE);
            ImageView head = (ImageView) view.findViewById(R.id.head);
            // Loads the avatar only when there is a thumbnail URL, passing its etag to the loader.
            // Otherwise it puts back the default head, so a recycled row does not keep a stale
            // picture.
            if (bean.ossThumb != null && !TextUtils.isEmpty(bean.ossThumb.url)) {
                headLoader.display(bean.ossThumb.url, head,
                        headLoader.new DisplayOptions(R.drawable.default_head, -1, -1, bean.ossThumb.etag));
            } else {
                head.setImageResource(R.drawable.default_head);
            }
            // Rebound on every getView, so a recycled row's button acts on the user now shown in
            // it.
            view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemove(bean);
                }
            });
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared progress dialog so it does not outlive the screen when the activity
        // closes mid-request.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Records when the screen was left, under this screen's label, so onResume can decide
        // whether to show an ad.
        ActivityHelper.saveLastPauseTime(this, "黑名单-ActBlacklist");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "黑名单-ActBlacklist");
    }
}
