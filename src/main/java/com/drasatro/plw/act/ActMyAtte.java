/*
 * Shows a paged pull-to-refresh list of users and lets each row follow or unfollow that user.
 * onCreate takes the title and empty text from protected hooks, and loadPage takes the list URL
 * from a third hook, so a subclass can override all three. loadPage fetches rows on
 * ThreadPoolUtils, and ListHandler shows them through showUsers. A row's button runs toggleFollow,
 * whose result comes back as MSG_FOLLOW to onFollowResult, which updates the bean's rel value and
 * redraws the list. The loading and following flags each allow one request of their kind at a
 * time, and adapter.items is both the row data and the paging offset.
 */
package com.drasatro.plw.act;

import android.content.Intent;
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

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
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
 * The users I follow (我的关注), loaded page by page from the follow list. Each row opens the
 * user's page and has a button to unfollow (or follow again). ActMyFans shows my fans the same
 * way from the fans list.
 */
public class ActMyAtte extends BaseActivity {
    /**
     * MSG_FOLLOW carries the UserBean in obj, success in arg1 and the attempted direction in arg2,
     * each as 1 or 0.
     */
    private static final int MSG_PAGE = 1, MSG_MORE = 2, MSG_FOLLOW = 10, MSG_FAIL = 6,
            MSG_INVALID = 118, MSG_LOGOUT = 119;

    PullToRefreshListView refreshList;
    UserAdapter adapter;
    TextView emptyText;
    ImageLoader headLoader;
    ListHandler handler;
    /**
     * Each flag is set on the main thread and cleared by its worker when it ends. While a flag is
     * set, a further follow tap is ignored and a further pull only closes its indicator.
     */
    boolean loading = false, following = false;

    /**
     * Static and holding only a WeakReference, so pending messages do not hold a closed screen;
     * messages that arrive after the screen finishes are dropped.
     */
    static class ListHandler extends Handler {
        final WeakReference<ActMyAtte> ref;

        ListHandler(ActMyAtte activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActMyAtte activity = ref.get();
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_PAGE:
                case MSG_MORE:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    // A footer pull appends; the first load and header pulls replace the rows.
                    activity.showUsers((ArrayList<UserBean>) msg.obj, msg.what == MSG_MORE);
                    break;
                case MSG_FOLLOW:
                    LoadingDialogUtils.dismissProgressDialog();
                    // Unlike the other cases, this one leaves the refresh indicator alone, since
                    // toggleFollow is its only sender.
                    activity.onFollowResult((UserBean) msg.obj, msg.arg1 == 1, msg.arg2 == 1);
                    break;
                case MSG_FAIL:
                case MSG_INVALID:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    activity.updateEmpty();
                    ToastUtils.showToast(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.system_busy));
                    break;
                case MSG_LOGOUT:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
        }
    }

    /** The list this screen shows. */
    protected String getListUrl() {
        return ApiUrls.getAttsListUrl();
    }

    /**
     * Read once in onCreate for the title bar, as getEmptyRes is for the empty text; getListUrl is
     * read again on each loadPage.
     */
    protected int getTitleRes() {
        return R.string.title_my_atte;
    }

    protected int getEmptyRes() {
        return R.string.str_my_atte_empty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_list);
        handler = new ListHandler(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(getTitleRes());
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setText(getEmptyRes());
        // Head thumbnails are loaded through an ImageLoader that uses the head cache.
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

        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        loadPage(false);
    }

    /**
     * "count" is the number of users already shown, 0 for the first page. Each entry is a user,
     * or an object with the user under "userinfo".
     */
    private void loadPage(final boolean more) {
        // A pull during a running load just closes its indicator.
        if (loading) {
            refreshList.onRefreshComplete();
            return;
        }
        loading = true;
        // Example: with 15 users shown, a footer pull sends count "15"; a header pull sends "0".
        final int offset = more ? adapter.getCount() : 0;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = AccountApi.baseParams(ActMyAtte.this);
                    para.put("count", String.valueOf(offset));
                    JSONObject ret = AccountApi.post(ActMyAtte.this, handler, getListUrl(), para);
                    if (ret != null) {
                        ArrayList<UserBean> list = new ArrayList<>();
                        JSONObject result = ret.optJSONObject("result");
                        JSONArray data = result == null ? null : result.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                // getJSONObject throws on an entry that is not an object, which
                                // fails the whole page with MSG_FAIL instead of skipping that
                                // entry.
                                JSONObject item = data.getJSONObject(i);
                                JSONObject info = item.optJSONObject("userinfo");
                                // Example: an entry {"userinfo":{...}} is read from its userinfo
                                // object, while a plain user object is read as it is.
                                list.add(new UserBean(info != null ? info : item));
                            }
                        }
                        handler.sendMessage(handler.obtainMessage(more ? MSG_MORE : MSG_PAGE, list));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                // Cleared after the page or failure message is queued, and also when a null reply
                // posted nothing here.
                loading = false;
            }
        });
    }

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

    static boolean isFollowed(UserBean bean) {
        // rel "1" or "2" counts as followed; any other value, null included, counts as not
        // followed.
        return "1".equals(bean.rel) || "2".equals(bean.rel);
    }

    private void toggleFollow(final UserBean bean) {
        if (following) return;
        following = true;
        // The direction is fixed from the bean's state at the time of the tap, and it travels back
        // in arg2.
        final boolean follow = !isFollowed(bean);
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject para = AccountApi.baseParams(ActMyAtte.this);
                    para.put("toUpk", bean.upk);
                    // "1" follows, "0" unfollows.
                    para.put("actionType", follow ? "1" : "0");
                    // Calls HttpClient directly instead of AccountApi.post, so a state of "-1"
                    // here is reported as a plain failure, not a logout.
                    JSONObject reply = HttpClient.request(ApiUrls.getModifyAttsUrl(), "POST", para);
                    if ("200".equals(JsonParseUtils.optString(reply, "code", "-1"))) {
                        JSONObject ret = new JSONObject(JsonParseUtils.optString(reply, "ret", "{}"));
                        // ok is true only for code "200" with state "1"; a thrown exception leaves
                        // it false.
                        ok = "1".equals(JsonParseUtils.optString(ret, "state", "0"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on every path (success, failure or exception) before following is cleared.
                handler.sendMessage(handler.obtainMessage(MSG_FOLLOW, ok ? 1 : 0, follow ? 1 : 0, bean));
                following = false;
            }
        });
    }

    void onFollowResult(UserBean bean, boolean ok, boolean follow) {
        if (!ok) {
            ToastUtils.showToast(this, R.string.att_action_fail);
            return;
        }
        // Only a success changes the bean: rel becomes "1" after a follow and "0" after an
        // unfollow, so the next redraw flips the button.
        bean.rel = follow ? "1" : "0";
        ToastUtils.showToast(this, follow ? R.string.att_action_att_success : R.string.att_action_un_att_success);
        // Redrawing rebinds the visible rows, so the changed bean's button text and selection
        // follow its new rel.
        adapter.notifyDataSetChanged();
    }

    class UserAdapter extends AccountApi.ItemsAdapter<UserBean> {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ActMyAtte.this).inflate(R.layout.item_user_att, parent, false);
            }
            final UserBean bean = getItem(position);
            CircleHeadImageWithVipTag head = (CircleHeadImageWithVipTag) view.findViewById(R.id.imgHead);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            TextView atte = (TextView) view.findViewById(R.id.atte);
            name.setText(bean.name);
            // isVIP "1" gives the name the VIP colour and tags the head view with "vip"; any other
            // value clears the tag, which matters when rows are reused.
            name.setTextColor(getResources().getColor("1".equals(bean.isVIP) ? R.color.color_vip : R.color.text_color_level_1));
            head.setTag("1".equals(bean.isVIP) ? "vip" : null);
            // The remark is preferred over joinDesc; when both are empty the line is hidden.
            String text = !TextUtils.isEmpty(bean.remark) ? bean.remark : bean.joinDesc;
            desc.setText(text);
            desc.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            // A user with no ossThumb gets default_head set directly. Otherwise the thumbnail url
            // and its etag go to headLoader, with default_head in the display options.
            if (bean.ossThumb != null) {
                headLoader.display(bean.ossThumb.url, head,
                        headLoader.new DisplayOptions(R.drawable.default_head, -1, -1, bean.ossThumb.etag));
            } else {
                head.setImageResource(R.drawable.default_head);
            }
            boolean followed = isFollowed(bean);
            // The button is selected while the user is not followed and then shows str_guanzhu;
            // once the user is followed it is unselected and shows the already-followed text.
            atte.setSelected(!followed);
            atte.setText(followed ? R.string.search_result_item_add_already_atte : R.string.str_guanzhu);
            atte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow(bean);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActMyAtte.this, ActViewUser.class);
                    // Only the user's upk is passed to the user page.
                    intent.putExtra("upk", bean.upk);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
