/*
 * Shows another user's public profile and their posts, and lets the signed-in user follow, tip or
 * block that user. Each network request runs on ThreadPoolUtils and returns its result as a
 * Message to ViewUserHandler, so every view change happens on the main thread. The user request
 * and the first posts request start together in onCreate. After a successful follow or unfollow,
 * the user info is requested again, which refreshes the counts and re-reads the relation. The
 * three loading flags are set on the main thread and cleared on the worker, so a repeated tap or
 * pull is dropped while its request is still running.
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
import android.widget.ImageView;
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
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActDashiDetailV3;
import com.drasatro.plw.adapter.ChannelAdapter;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Another user's page, opened with the extra "upk": the user's public info (head, name, post,
 * fan and follow counts), a follow / unfollow button, the way to the user's record page, and the
 * user's posts, loaded page by page (pull the footer for more). Tapping a post opens its comments.
 */
public class ActViewUser extends BaseActivity {
    /**
     * These are the "what" codes the handler switches on. MSG_INVALID is handled like MSG_FAIL,
     * while MSG_LOGOUT hands the whole message to UserManager.logoutWithMessage.
     */
    private static final int MSG_USER = 1, MSG_POSTS = 2, MSG_MORE_POSTS = 3, MSG_FAIL = 6,
            MSG_FOLLOW = 10, MSG_BLACKLIST = 11, MSG_INVALID = 118, MSG_LOGOUT = 119;


    /**
     * Id of the viewed user, sent as "toUpk" with every request. It is compared with the signed-in
     * id to hide the follow, tip and blacklist buttons on one's own page.
     */
    String toUpk;
    /**
     * Stays null until the first MSG_USER arrives, so the tip and record intents fall back to an
     * empty name and no image.
     */
    UserBean user;
    /**
     * Set from the server relation in showUser and from a successful toggle in onFollowResult.
     */
    boolean followed = false;
    /**
     * Each flag drops a second request of the same kind while the first is in flight.
     */
    boolean loadingUser = false, loadingPosts = false, following = false;

    CircleHeadImageWithVipTag headImage;
    TextView nameText, descText, postCountText, fansCountText, atteCountText, followButton, emptyText;
    ImageView darenIcon;
    PullToRefreshListView refreshList;
    PostAdapter adapter;
    ImageLoader headLoader;
    ViewUserHandler handler;

    /**
     * Holds the activity weakly and ignores messages once it is gone or finishing, so a late reply
     * never touches the views of a closed page.
     */
    static class ViewUserHandler extends Handler {
        final WeakReference<ActViewUser> ref;

        ViewUserHandler(ActViewUser activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActViewUser activity = ref.get();
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_USER:
                    activity.showUser((UserBean) msg.obj);
                    break;
                case MSG_POSTS:
                case MSG_MORE_POSTS:
                    // Stops the footer spinner before the list changes; empty pages go through
                    // here too.
                    activity.refreshList.onRefreshComplete();
                    // MSG_MORE_POSTS appends to the shown posts, while MSG_POSTS replaces them.
                    activity.showPosts((ArrayList<IssueInfo>) msg.obj, msg.what == MSG_MORE_POSTS);
                    break;
                case MSG_FOLLOW:
                    // Closes the progress dialog that toggleFollow opened.
                    LoadingDialogUtils.dismissProgressDialog();
                    // arg1 carries success and arg2 the direction that was requested, so a failed
                    // unfollow leaves followed unchanged.
                    activity.onFollowResult(msg.arg1 == 1, msg.arg2 == 1);
                    break;
                case MSG_BLACKLIST:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.view_user_blacklisted);
                    break;
                case MSG_FAIL:
                case MSG_INVALID:
                    // Every failure path closes any dialog, stops the spinner and re-checks the
                    // empty text. addBlacklist sends MSG_FAIL with no text, so the toast then
                    // falls back to system_busy.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_user);
        handler = new ViewUserHandler(this);
        toUpk = getIntent().getStringExtra("upk");
        // Without a user id there is nothing to load, so the page closes before any view is wired.
        if (TextUtils.isEmpty(toUpk)) {
            finish();
            return;
        }

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.title_view_user);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv);
        ListView listView = refreshList.getRefreshableView();
        View header = LayoutInflater.from(this).inflate(R.layout.view_user_header, listView, false);
        // The profile header is added as a non-selectable list header, so it scrolls with the
        // posts.
        listView.addHeaderView(header, null, false);
        headImage = (CircleHeadImageWithVipTag) header.findViewById(R.id.imgHead);
        nameText = (TextView) header.findViewById(R.id.name);
        descText = (TextView) header.findViewById(R.id.desc);
        darenIcon = (ImageView) header.findViewById(R.id.isdaren);
        postCountText = (TextView) header.findViewById(R.id.tv_post_count);
        fansCountText = (TextView) header.findViewById(R.id.tv_fans_count);
        atteCountText = (TextView) header.findViewById(R.id.tv_atte_count);
        emptyText = (TextView) header.findViewById(R.id.tv_empty);
        followButton = (TextView) header.findViewById(R.id.atte);
        // The button is hidden on one's own page. setSelected(true) matches the not-followed look
        // that updateFollowButton gives when followed is false.
        followButton.setVisibility(toUpk.equals(UserManager.getUserId()) ? View.GONE : View.VISIBLE);
        followButton.setSelected(true);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        header.findViewById(R.id.tv_zhanji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecord();
            }
        });
        View tipButton = header.findViewById(R.id.tv_dashang);
        tipButton.setVisibility(toUpk.equals(UserManager.getUserId()) ? View.GONE : View.VISIBLE);
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActViewUser.this, ActDashangAmountSelect.class);
                intent.putExtra("toUpk", toUpk);
                // If the user info has not loaded yet, the tip page gets an empty name.
                intent.putExtra("toName", user != null ? user.name : "");
                startActivity(intent);
            }
        });
        View blacklistButton = header.findViewById(R.id.tv_blacklist);
        blacklistButton.setVisibility(toUpk.equals(UserManager.getUserId()) ? View.GONE : View.VISIBLE);
        blacklistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBlacklist();
            }
        });
        headLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);

        adapter = new PostAdapter();
        listView.setAdapter(adapter);
        // Only the footer pull is wired; it asks for the next page.
        refreshList.setFooterOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPosts(true);
            }
        });

        // The two requests run in parallel, and each is handled by its own message.
        loadUser();
        loadPosts(false);
    }

    /**
     * Every request on this page starts from these parameters, so each one names the viewed user.
     */
    private JSONObject baseParams() throws Exception {
        JSONObject para = AccountApi.baseParams(this);
        para.put("toUpk", toUpk);
        return para;
    }

    /**
     * Unwraps the reply envelope: the "ret" object on state "1"; otherwise posts 118, 119 or 6 and
     * returns null.
     */
    private JSONObject unwrap(JSONObject reply) throws Exception {
        return AccountApi.unwrap(this, handler, reply);
    }

    private void loadUser() {
        // A follow toggle calls this again; if a load is still running, that call is dropped.
        if (loadingUser) return;
        loadingUser = true;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ret = unwrap(HttpClient.request(ApiUrls.getPublicUserInfoUrl(), "POST", baseParams()));
                    if (ret != null) {
                        JSONObject result = ret.optJSONObject("result");
                        // The server may nest the info under "userinfo" or send it directly. For
                        // example, {"userinfo":{...}} and {"name":...} both become a UserBean,
                        // while a missing result sends nothing.
                        JSONObject info = result == null ? null
                                : result.has("userinfo") ? result.optJSONObject("userinfo") : result;
                        if (info != null) {
                            handler.sendMessage(handler.obtainMessage(MSG_USER, new UserBean(info)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown request or parse error shows the busy toast. A null from unwrap
                    // sends nothing more here, because unwrap has already posted.
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                loadingUser = false;
            }
        });
    }

    /**
     * The server pages by offset: "count" is the number of posts already shown (0 for the first
     * page).
     */
    private void loadPosts(final boolean more) {
        if (loadingPosts) return;
        loadingPosts = true;
        // Read on the main thread before the worker starts, so it matches the shown list. For
        // example, 20 shown posts send count "20"; a first load sends "0".
        final int offset = more ? adapter.getCount() : 0;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = baseParams();
                    para.put("count", String.valueOf(offset));
                    JSONObject ret = unwrap(HttpClient.request(ApiUrls.getUserPostUrl(), "POST", para));
                    if (ret != null) {
                        ArrayList<IssueInfo> list = new ArrayList<>();
                        JSONObject result = ret.optJSONObject("result");
                        JSONArray data = result == null ? null : result.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                IssueInfo info = new IssueInfo();
                                // The author is optional; openPost fills in the page's user when
                                // it is missing.
                                info.userBean = !item.isNull("userinfo") ? new UserBean(item.getJSONObject("userinfo")) : null;
                                // Items without "postinfo" are skipped, so a page can show fewer
                                // posts than the server returned.
                                if (!item.isNull("postinfo")) {
                                    info.parse(item.getJSONObject("postinfo"));
                                    if (!item.isNull("postappend")) {
                                        info.parsePostAppend(item.getJSONArray("postappend"));
                                    }
                                    list.add(info);
                                }
                            }
                        }
                        // An empty list is still sent, so the spinner stops and the empty text is
                        // updated.
                        handler.sendMessage(handler.obtainMessage(more ? MSG_MORE_POSTS : MSG_POSTS, list));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                loadingPosts = false;
            }
        });
    }

    void showUser(UserBean bean) {
        user = bean;
        nameText.setText(bean.name);
        // The remark wins over joinDesc. When both are empty, the line is hidden.
        String desc = !TextUtils.isEmpty(bean.remark) ? bean.remark : bean.joinDesc;
        descText.setText(desc);
        descText.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        postCountText.setText(getString(R.string.format_view_user_post, bean.post));
        fansCountText.setText(getString(R.string.format_view_user_fans, bean.fans));
        atteCountText.setText(getString(R.string.format_view_user_atte, bean.atte));
        darenIcon.setVisibility("1".equals(bean.isDaren) ? View.VISIBLE : View.GONE);
        // For VIP users the name is tinted, the head view is tagged "vip", and postInvalidate asks
        // it to redraw with that tag.
        if ("1".equals(bean.isVIP)) {
            nameText.setTextColor(getResources().getColor(R.color.color_vip));
            headImage.setTag("vip");
            headImage.postInvalidate();
        }
        // The etag goes into the loader options with default_head as the placeholder. With no
        // thumb, the head view is left as it is.
        if (bean.ossThumb != null) {
            headLoader.display(bean.ossThumb.url, headImage,
                    headLoader.new DisplayOptions(R.drawable.default_head, -1, -1, bean.ossThumb.etag));
        }
        // Relation "1" or "2" counts as followed; any other value, null included, does not.
        followed = "1".equals(bean.rel) || "2".equals(bean.rel);
        updateFollowButton();
    }

    void showPosts(ArrayList<IssueInfo> list, boolean append) {
        if (append) {
            adapter.items.addAll(list);
        } else {
            adapter.items.clear();
            adapter.items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        updateEmpty();
    }

    void updateEmpty() {
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void updateFollowButton() {
        // Selected is the follow-me look, so a followed user gets an unselected button with the
        // already-followed text.
        followButton.setSelected(!followed);
        followButton.setText(followed ? R.string.search_result_item_add_already_atte : R.string.str_guanzhu);
    }

    private void toggleFollow() {
        // When this returns true, the login redirect has taken over and nothing is sent.
        if (UserManager.checkLoginOrRedirect(this, 0)) {
            return;
        }
        // Checked again here even though the button is hidden on one's own page.
        if (toUpk.equals(UserManager.getUserId())) {
            ToastUtils.showToast(this, R.string.msg_not_self_att);
            return;
        }
        if (following) return;
        following = true;
        // Fixed before the request so the result applies the requested state, even if followed
        // changes meanwhile.
        final boolean follow = !followed;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject para = baseParams();
                    // "1" follows, "0" unfollows.
                    para.put("actionType", follow ? "1" : "0");
                    JSONObject reply = HttpClient.request(ApiUrls.getModifyAttsUrl(), "POST", para);
                    // This reply does not go through unwrap. Success needs code "200" and a "ret"
                    // whose state is "1". Any parse error or missing key leaves ok false.
                    if ("200".equals(JsonParseUtils.optString(reply, "code", "-1"))) {
                        JSONObject ret = new JSONObject(JsonParseUtils.optString(reply, "ret", "{}"));
                        ok = "1".equals(JsonParseUtils.optString(ret, "state", "0"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always posted, even after an exception, so the progress dialog always closes.
                handler.sendMessage(handler.obtainMessage(MSG_FOLLOW, ok ? 1 : 0, follow ? 1 : 0));
                following = false;
            }
        });
    }

    /** 拉黑: circle/v2/add/blacklist; ActBlacklist lists and removes them. */
    private void addBlacklist() {
        if (UserManager.checkLoginOrRedirect(this, 0)) {
            return;
        }
        // The dialog is closed by MSG_BLACKLIST on success, by MSG_FAIL on an exception, or by
        // whatever unwrap posts when it returns null.
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (unwrap(HttpClient.request(ApiUrls.getAddBlacklistUrl(), "POST", baseParams())) != null) {
                        handler.sendEmptyMessage(MSG_BLACKLIST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAIL);
                }
            }
        });
    }

    void onFollowResult(boolean ok, boolean follow) {
        if (!ok) {
            ToastUtils.showToast(this, R.string.att_action_fail);
            return;
        }
        // followed changes only after the server confirms the toggle.
        followed = follow;
        ToastUtils.showToast(this, follow ? R.string.att_action_att_success : R.string.att_action_un_att_success);
        updateFollowButton();
        loadUser();   // his fans count changed
    }

    private void openRecord() {
        Intent intent = new Intent(this, ActDashiDetailV3.class);
        intent.putExtra("upk", toUpk);
        // The image and etag extras are added only when a thumb is known.
        intent.putExtra("name", user != null ? user.name : "");
        if (user != null && user.ossThumb != null) {
            intent.putExtra("img", user.ossThumb.url);
            intent.putExtra("etag", user.ossThumb.etag);
        }
        startActivity(intent);
    }

    private void openPost(IssueInfo info) {
        // Fills the author into the shown item itself, so the comment page always gets one once
        // the user has loaded.
        if (info.userBean == null) {
            info.userBean = user;
        }
        Intent intent = new Intent(this, ActComment.class);
        Bundle bundle = new Bundle();
        // The post travels as its JSON form under "postinfo".
        bundle.putString("postinfo", info.toJson());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Rows hold no view holder; each bind looks up its views and replaces the click listener, so a
     * recycled row opens its current post.
     */
    class PostAdapter extends AccountApi.ItemsAdapter<IssueInfo> {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ActViewUser.this).inflate(R.layout.item_view_user_post, parent, false);
            }
            final IssueInfo info = getItem(position);
            TextView issue = (TextView) view.findViewById(R.id.issue);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView content = (TextView) view.findViewById(R.id.content);
            // An empty countryIssue leaves the issue line blank instead of formatting an empty
            // value.
            issue.setText(TextUtils.isEmpty(info.countryIssue) ? "" : getString(R.string.format_view_user_issue, info.countryIssue));
            // A post with a "time" value shows it through ChannelAdapter.formatTime; otherwise the
            // raw pubTime is shown.
            time.setText(TextUtils.isEmpty(info.time) ? info.pubTime : ChannelAdapter.formatTime(info.time));
            // A prepared span is shown when one exists; otherwise the plain content is shown.
            if (info.contentSpan != null) {
                content.setText(info.contentSpan);
            } else {
                content.setText(info.content);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPost(info);
                }
            });
            return view;
        }
    }
}
