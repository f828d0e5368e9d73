/*
 * Displays one post above a pull-to-refresh list of its comments and runs every network action of
 * the screen on the thread pool. Each worker builds baseParams and calls post, which checks the
 * transport code and the reply state and reports failures itself. On success the worker sends a
 * message code to CommentHandler, which on the main thread updates the adapter or the header, or
 * shows a toast. The post comes from the postinfo extra or is fetched by requestPost, after which
 * the comment list is refreshed. Paging uses the time cursor of the last loaded comment, and the
 * loading and sending flags allow one list request and one send at a time.
 */
package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.components.CommentDialog;
import com.drasatro.common.components.face.FaceManager;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.MessageWrapper;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.biz.post.PostFavoriteUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 帖子评论
 * <p>
 * Shows one post and its comments, newest page first, and lets a logged-in user comment on it,
 * reply to a comment, like a comment, report a comment or delete one of his own.
 * The post comes as JSON in the "postinfo" extra (IssueInfo.toJson); callers that only know the
 * post id pass "rid" instead and the post is loaded first. "backDesc" labels the back button.
 * A comment that was sent returns RESULT_OK with the updated "postinfo".
 */
public class ActComment extends BaseActivity {

    /**
     * Request code passed to checkLoginOrRedirect whenever an action needs a logged-in user.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * Created with the activity so workers can send to it; it refers to the activity only weakly.
     */
    private final CommentHandler handler = new CommentHandler(this);

    private PullToRefreshListView pullListView;

    private CommentAdapter adapter;

    private View headerView;

    private EditText inputView;

    /**
     * Null until the extra is parsed or requestPost replies. showPost and sendComment depend on
     * it.
     */
    private IssueInfo postInfo;

    /**
     * Sent as rid with every request; refreshing and paging do nothing while it is null.
     */
    private String postId;

    /** The comment being replied to, or null for a comment on the post itself. */
    private MessageWrapper replyTo;

    /** Set on the main thread, cleared when the running request returns. */
    private volatile boolean loading;

    /**
     * Blocks a second send until the worker's finally block clears it.
     */
    private boolean sending;

    private static class CommentHandler extends Handler {
        final WeakReference<ActComment> activityRef;

        CommentHandler(ActComment activity) {
            this.activityRef = new WeakReference<ActComment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActComment activity = activityRef.get();
            // Messages arriving after finish are dropped, so no view of a closing screen is
            // touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 3 post loaded, 4 refresh, 7 load more, 5 replaces the list, 8 appends to it,
            // 9 comment sent, 10 like done, 11 report done, 12 delete done, 13 post favourited,
            // 6 request error, 118 invalid request, 119 login timeout.
            switch (msg.what) {
                // The fetched post replaces postInfo and is drawn before the first comment page is
                // requested.
                case 3:
                    activity.postInfo = (IssueInfo) msg.obj;
                    activity.showPost();
                    activity.refreshComments();
                    break;
                case 4:
                    activity.refreshComments();
                    break;
                case 7:
                    activity.loadMoreComments();
                    break;
                // Both list results end the pull gesture and close any loading dialog.
                case 5:
                    activity.adapter.setItems((ArrayList<MessageWrapper>) msg.obj);
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    break;
                case 8:
                    activity.adapter.appendItems((ArrayList<MessageWrapper>) msg.obj);
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    break;
                case 9:
                    LoadingDialogUtils.dismiss();
                    activity.onCommentSent();
                    break;
                case 10:
                    activity.onCommentLiked((MessageWrapper) msg.obj);
                    break;
                case 11:
                    LoadingDialogUtils.dismiss();
                    ToastUtils.showToast(activity, R.string.str_comment_report_success);
                    break;
                case 13:
                    LoadingDialogUtils.dismiss();
                    // The local favourite list is changed only after the server accepted the
                    // change.
                    PostFavoriteUtils.addFavorite(activity.postInfo);
                    ToastUtils.showToast(activity, R.string.str_shoucang_success);
                    break;
                case 12:
                    LoadingDialogUtils.dismiss();
                    activity.adapter.remove((MessageWrapper) msg.obj);
                    ToastUtils.showToast(activity, R.string.str_comment_delete_success);
                    break;
                // Worker exceptions send 6 with no text, so the system-busy toast is used instead.
                case 6:
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        ToastUtils.showToast(activity, R.string.system_busy);
                    } else {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 118:
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 119:
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
        }
    }

    /**
     * Pull-down and pull-up only send a message, so the request starts on the main thread, where
     * the loading flag is checked.
     */
    private final PullToRefreshBase.OnRefreshListener headerRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(4);
        }
    };

    private final PullToRefreshBase.OnRefreshListener footerRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(7);
        }
    };

    /** The fields every request of this screen carries. */
    private JSONObject baseParams() throws Exception {
        JSONObject params = new JSONObject();
        params.put("upk", UserManager.getUserId());
        params.put("deviceType", "1");
        params.put("deviceId", DeviceUtils.getDeviceId(this));
        params.put("token", UserManager.getUserToken());
        // Every action of the screen is tied to the post through rid.
        params.put("rid", postId);
        return params;
    }

    /**
     * Posts to url and returns the "ret" object when its state is "1". Otherwise the matching
     * message (119 login timeout, 6 server error, 118 invalid request) is sent and null returned.
     */
    private JSONObject post(String url, JSONObject params) throws Exception {
        // Because failures are reported here, callers act only on a non-null result and handle
        // nothing else but exceptions.
        JSONObject ret = HttpClient.request(url, "POST", params);
        if (!"200".equals(JsonParseUtils.optString(ret, "code", "-1"))) {
            Message msg = Message.obtain();
            msg.what = 118;
            msg.obj = getString(R.string.msg_invalid_request);
            handler.sendMessage(msg);
            return null;
        }
        // A missing ret parses to an empty object, whose default state 0 leads to message 6.
        JSONObject rsp = new JSONObject(JsonParseUtils.optString(ret, "ret", "{}"));
        String state = JsonParseUtils.optString(rsp, "state", "0");
        if ("1".equals(state)) {
            return rsp;
        }
        Message msg = Message.obtain();
        if ("-1".equals(state)) {
            msg.what = 119;
            msg.obj = JsonParseUtils.optString(rsp, "rspMsg", getString(R.string.login_code_error));
        } else {
            msg.what = 6;
            msg.obj = JsonParseUtils.optString(rsp, "rspMsg", getString(R.string.request_failed_2));
        }
        handler.sendMessage(msg);
        return null;
    }

    /** Loads the post by its id, for callers that pass only "rid". */
    private void requestPost() {
        try {
            JSONObject rsp = post(ApiUrls.getPostItemUrl(), baseParams());
            if (rsp == null) {
                return;
            }
            // result must be present: getJSONObject throws otherwise, and the catch sends message
            // 6.
            JSONObject result = rsp.getJSONObject("result");
            IssueInfo item = new IssueInfo();
            // Appended posts are parsed only together with postinfo. A reply without postinfo
            // still yields a post holding just the user and the id.
            if (!result.isNull("postinfo")) {
                item.parse(result.getJSONObject("postinfo"));
                if (!result.isNull("postappend")) {
                    item.parsePostAppend(result.getJSONArray("postappend"));
                }
            }
            if (!result.isNull("userinfo")) {
                item.userBean = new UserBean(result.getJSONObject("userinfo"));
            }
            // Falls back to the requested id so that later requests and the returned post keep it.
            if (TextUtils.isEmpty(item.rid)) {
                item.rid = postId;
            }
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = item;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Copies the fields that are present into a Sender bound to wrapper. floor is stored in time
     * and createTime in status, and getView reads them back as the floor label and the date.
     */
    private static MessageWrapper.Sender parseSender(MessageWrapper wrapper, JSONObject obj) throws Exception {
        MessageWrapper.Sender sender = wrapper.new Sender();
        if (!obj.isNull("cid")) {
            sender.id = obj.getString("cid");
        }
        if (!obj.isNull("comment")) {
            sender.text = obj.getString("comment");
        }
        if (!obj.isNull("floor")) {
            sender.time = obj.getString("floor");
        }
        if (!obj.isNull("userinfo")) {
            sender.user = new UserBean(obj.getJSONObject("userinfo"));
        }
        if (!obj.isNull("createTime")) {
            sender.status = obj.getString("createTime");
        }
        return sender;
    }

    /**
     * 请求评论列表. Each entry holds "info" (the comment), optionally "atinfo" (the comment it
     * replies to), "time" (the paging cursor) and "goodtimes" (likes).
     */
    private void requestComments(String startTime, int what) {
        try {
            JSONObject params = baseParams();
            // An empty cursor is sent as "0", the same value the refresh path passes to get the
            // newest page.
            params.put("time", TextUtils.isEmpty(startTime) ? "0" : startTime);
            JSONObject rsp = post(ApiUrls.getPostCommentListUrl(), params);
            if (rsp == null) {
                return;
            }
            ArrayList<MessageWrapper> list = new ArrayList<MessageWrapper>();
            JSONArray data = rsp.optJSONArray("data");
            // A missing data array gives an empty page. When loading more, the adapter then
            // reports that everything is shown.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                MessageWrapper wrapper = new MessageWrapper();
                // key keeps this entry's time as the cursor for requesting the next page.
                if (!item.isNull("time")) {
                    wrapper.key = item.getString("time");
                }
                // goodtimes is the like count, kept as text in label; a missing count is "0".
                wrapper.label = item.isNull("goodtimes") ? "0" : item.getString("goodtimes");
                // Entries without info are skipped, so every listed wrapper has a non-null entry,
                // which the adapter and the click handlers rely on.
                if (item.isNull("info")) {
                    continue;
                }
                wrapper.entry = parseSender(wrapper, item.getJSONObject("info"));
                if (!item.isNull("atinfo")) {
                    wrapper.extra = parseSender(wrapper, item.getJSONObject("atinfo"));
                }
                list.add(wrapper);
            }
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = list;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Requests the first page with cursor "0" and replaces the list through message 5. The worker
     * clears loading after requestComments returns, whatever the outcome, because that method
     * catches its own exceptions.
     */
    private void refreshComments() {
        if (loading || postId == null) {
            return;
        }
        loading = true;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestComments("0", 5);
                loading = false;
            }
        });
    }

    private void loadMoreComments() {
        // A pull-up that cannot start ends the footer gesture here, because no message will do it.
        if (loading || postId == null) {
            pullListView.onRefreshComplete();
            return;
        }
        loading = true;
        // Read on the main thread: the adapter may change while the request runs.
        final String lastTime = adapter.getCount() > 0 ? adapter.getItem(adapter.getCount() - 1).key : "0";
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestComments(lastTime, 8);
                loading = false;
            }
        });
    }

    /** 发表评论: a comment on the post, or with "atCid" a reply to another comment. */
    private void sendComment() {
        // Checks run in order: post loaded, comments open, user logged in, rules seen, text not
        // empty. Each failing check returns without sending.
        if (postInfo == null || sending) {
            return;
        }
        if (!postInfo.commentable) {
            ToastUtils.showToast(this, R.string.str_comment_closed);
            return;
        }
        if (UserManager.checkLoginOrRedirect(this, REQUEST_LOGIN)) {
            return;
        }
        // The comment rules are shown once per warning version, before the first comment.
        String version = getString(R.string.last_comment_warning_version_value);
        if (!version.equals(PreferenceUtils.getSystemString(getString(R.string.last_comment_warning_version_key), ""))) {
            // This branch does not send; sending needs another tap once the stored version
            // matches.
            new CommentDialog(this).show();
            return;
        }
        final String text = inputView.getText().toString().trim();
        if (text.length() == 0) {
            ToastUtils.showToast(this, R.string.str_comment_empty);
            return;
        }
        // replyTo is copied, so choosing another target while the request runs does not change
        // this comment.
        final MessageWrapper target = replyTo;
        sending = true;
        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = baseParams();
                    params.put("comment", text);
                    // If the target has no id, the reply goes out as a plain comment on the post.
                    if (target != null && target.entry != null && target.entry.id != null) {
                        params.put("atCid", target.entry.id);
                    }
                    // toUpk names the post's author.
                    if (postInfo.userBean != null) {
                        params.put("toUpk", postInfo.userBean.upk);
                    }
                    if (post(ApiUrls.getSetPostCommentUrl(), params) != null) {
                        handler.sendEmptyMessage(9);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                } finally {
                    // Cleared on failure too, so the user can retry.
                    sending = false;
                }
            }
        });
    }

    /**
     * Clears the input and the reply target, then raises the local comment count. A missing or
     * non-numeric count counts as 0, so "" becomes "1". The updated post is set as the result for
     * the caller, and the first page is reloaded.
     */
    private void onCommentSent() {
        ToastUtils.showToast(this, R.string.str_comment_success);
        inputView.setText("");
        setReplyTo(null);
        int count = 0;
        try {
            count = Integer.parseInt(postInfo.commentTimes);
        } catch (Exception e) {
            // no count yet
        }
        postInfo.commentTimes = String.valueOf(count + 1);
        showCommentCount();
        Intent data = new Intent();
        data.putExtra("postinfo", postInfo.toJson());
        setResult(RESULT_OK, data);
        refreshComments();
    }

    /** 点赞评论 */
    private void likeComment(final MessageWrapper item) {
        if (UserManager.checkLoginOrRedirect(this, REQUEST_LOGIN)) {
            return;
        }
        // A local flag per comment id stops repeated likes. It is set only in onCommentLiked,
        // after the server accepted the like.
        if ("1".equals(UserManager.getPostSocialAction(ACTION_COMMENT_ZAN, item.entry.id))) {
            ToastUtils.showToast(this, R.string.str_comment_zan_already);
            return;
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = baseParams();
                    params.put("cid", item.entry.id);
                    if (post(ApiUrls.getSetCommentZanUrl(), params) != null) {
                        Message msg = Message.obtain();
                        msg.what = 10;
                        msg.obj = item;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    /** Key of the local "liked" flag, beside the post actions kept by UserManager. */
    private static final int ACTION_COMMENT_ZAN = 100;

    private void onCommentLiked(MessageWrapper item) {
        UserManager.setPostSocialActionOn(ACTION_COMMENT_ZAN, item.entry.id);
        int count = 0;
        try {
            // For example, label "4" becomes "5", and a missing or non-numeric label becomes "1".
            // The item is the adapter's own object, so notifying redraws its count.
            count = Integer.parseInt(item.label);
        } catch (Exception e) {
            // no count yet
        }
        item.label = String.valueOf(count + 1);
        adapter.notifyDataSetChanged();
    }

    /** Report (举报) a comment, or delete it when it is the user's own. */
    private void showCommentMenu(final MessageWrapper item) {
        // own is true when the comment's author is the logged-in user, compared by upk.
        final boolean own = item.entry.user != null && UserManager.isLoggedIn()
                && UserManager.getUserId().equals(item.entry.user.upk);
        // The first action is always reply; the second is delete for one's own comments and report
        // for others'.
        String[] actions = own
                ? new String[]{getString(R.string.str_comment_reply), getString(R.string.str_comment_delete)}
                : new String[]{getString(R.string.str_comment_reply), getString(R.string.str_comment_report)};
        new AlertDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    setReplyTo(item);
                } else if (!UserManager.checkLoginOrRedirect(ActComment.this, REQUEST_LOGIN)) {
                    changeComment(item, own ? ApiUrls.getDeletePostCommentUrl() : ApiUrls.getReportPostCommentUrl(), own ? 12 : 11);
                }
            }
        }).show();
    }

    /** 收藏 (status "1") or 举报 the post itself. */
    private void changePost(final String url, final int what) {
        if (UserManager.checkLoginOrRedirect(this, REQUEST_LOGIN)) {
            return;
        }
        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = baseParams();
                    // status "1" is sent to both the favourite URL and the report URL.
                    params.put("status", "1");
                    if (post(url, params) != null) {
                        handler.sendEmptyMessage(what);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * On success the item rides in the message, so the handler can remove it (12) or just confirm
     * the report (11).
     */
    private void changeComment(final MessageWrapper item, final String url, final int what) {
        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = baseParams();
                    params.put("cid", item.entry.id);
                    if (post(url, params) != null) {
                        Message msg = Message.obtain();
                        msg.what = what;
                        msg.obj = item;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * A target without a user still becomes replyTo but keeps the plain hint.
     */
    private void setReplyTo(MessageWrapper item) {
        replyTo = item;
        if (item != null && item.entry.user != null) {
            inputView.setHint(getString(R.string.format_comment_reply_hint, item.entry.user.name));
            inputView.requestFocus();
        } else {
            inputView.setHint(R.string.str_comment_hint);
        }
    }

    private void openUser(UserBean user) {
        if (user == null) {
            return;
        }
        Intent intent = new Intent(this, ActViewUser.class);
        // upk is preferred, and uid is used when upk is empty.
        intent.putExtra("upk", TextUtils.isEmpty(user.upk) ? user.uid : user.upk);
        startActivity(intent);
    }

    /** 查看某人在本帖的全部评论 */
    private void openUserComments(UserBean user) {
        if (user == null || postId == null) {
            return;
        }
        Intent intent = new Intent(this, ActMoreComment.class);
        intent.putExtra("rid", postId);
        intent.putExtra("upk", TextUtils.isEmpty(user.upk) ? user.uid : user.upk);
        startActivity(intent);
    }

    /**
     * Requires postInfo. It binds the header actions, fills the header, and hides the input when
     * comments are closed.
     */
    private void showPost() {
        TextView nameView = (TextView) headerView.findViewById(R.id.tv_post_user);
        TextView timeView = (TextView) headerView.findViewById(R.id.tv_post_time);
        TextView contentView = (TextView) headerView.findViewById(R.id.tv_post_content);
        headerView.findViewById(R.id.tv_post_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePost(ApiUrls.getChangeFavoriteStatusUrl(), 13);
            }
        });
        headerView.findViewById(R.id.tv_post_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePost(ApiUrls.getReportPostUrl(), 11);
            }
        });
        if (postInfo.userBean != null) {
            nameView.setText(postInfo.userBean.name);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUser(postInfo.userBean);
                }
            });
        }
        // pubTime is shown when present, otherwise time.
        timeView.setText(TextUtils.isEmpty(postInfo.pubTime) ? postInfo.time : postInfo.pubTime);
        String content = postInfo.content;
        if (!TextUtils.isEmpty(postInfo.extContent)) {
            // For example, content "a" and extContent "b" give "a\nb"; either one alone is shown
            // by itself.
            content = TextUtils.isEmpty(content) ? postInfo.extContent : content + "\n" + postInfo.extContent;
        }
        contentView.setText(FaceManager.getInstance().getFaceSpannable(this, content == null ? "" : content));
        showCommentCount();
        boolean open = postInfo.commentable;
        findViewById(R.id.layout_comment_input).setVisibility(open ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_comment_closed).setVisibility(open ? View.GONE : View.VISIBLE);
    }

    private void showCommentCount() {
        TextView countView = (TextView) headerView.findViewById(R.id.tv_comment_count);
        // An empty count is shown as "0".
        String count = TextUtils.isEmpty(postInfo.commentTimes) ? "0" : postInfo.commentTimes;
        countView.setText(getString(R.string.format_comment_count, count));
    }

    /**
     * 评论列表Adapter
     */
    class CommentAdapter extends BaseAdapter {
        /**
         * VIP names use vipColor, and other names are coloured by sex: "2" is female, anything
         * else male. vipColor also marks the quoted name in a reply.
         */
        final int vipColor;
        final int maleColor;
        final int femaleColor;
        final ArrayList<MessageWrapper> items = new ArrayList<MessageWrapper>();
        final LayoutInflater inflater = LayoutInflater.from(ActComment.this);

        CommentAdapter() {
            vipColor = getResources().getColor(R.color.vip_orange_color);
            maleColor = getResources().getColor(R.color.color_male);
            femaleColor = getResources().getColor(R.color.color_female);
        }

        /** The empty text lies under the post: the list (and the post, its header) stays shown. */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            findViewById(R.id.tv_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }

        /**
         * list must not be null; message 5 always carries a list.
         */
        void setItems(ArrayList<MessageWrapper> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        void appendItems(ArrayList<MessageWrapper> list) {
            // A page may repeat entries when comments were added meanwhile: those are skipped.
            for (MessageWrapper item : list) {
                // Comments without an id are always added; others are skipped when equal to one
                // already listed.
                if (item.entry.id == null || !items.contains(item)) {
                    items.add(item);
                }
            }
            notifyDataSetChanged();
            // An empty page means the end of the comments was reached.
            if (list.size() == 0) {
                ToastUtils.showToast(ActComment.this, R.string.str_more_comment_show_all_bottom_tips);
            }
        }

        void remove(MessageWrapper item) {
            items.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MessageWrapper getItem(int position) {
            // An out-of-range position returns null instead of throwing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.actcomment_item, parent, false);
            }
            final MessageWrapper item = getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            TextView floorView = (TextView) convertView.findViewById(R.id.tv_floor);
            TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
            TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);
            TextView zanView = (TextView) convertView.findViewById(R.id.tv_zan);
            TextView moreView = (TextView) convertView.findViewById(R.id.tv_more);
            final UserBean user = item.entry.user;
            if (user != null) {
                nameView.setText(user.name);
                if ("1".equals(user.isVIP)) {
                    nameView.setTextColor(vipColor);
                } else {
                    nameView.setTextColor("2".equals(user.sex) ? femaleColor : maleColor);
                }
            } else {
                nameView.setText("");
            }
            // entry.time holds the floor, so "3" shows as "(3楼)".
            floorView.setText(TextUtils.isEmpty(item.entry.time) ? "" : "(" + item.entry.time + "楼)");
            timeView.setText(item.entry.status == null ? "" : item.entry.status);
            contentView.setText(FaceManager.getInstance().getFaceSpannable(ActComment.this, item.entry.text == null ? "" : item.entry.text));
            // A reply quotes the comment it answers: "//@name(n楼)text".
            if (item.extra != null) {
                String atName = item.extra.user == null ? "" : item.extra.user.name;
                SpannableString at = new SpannableString("//@" + atName);
                at.setSpan(new ForegroundColorSpan(vipColor), 0, at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.append(at);
                contentView.append("(" + item.extra.time + "楼)");
                contentView.append(FaceManager.getInstance().getFaceSpannable(ActComment.this, item.extra.text == null ? "" : item.extra.text));
            }
            zanView.setText(TextUtils.isEmpty(item.label) ? "0" : item.label);
            // The like view is selected when a like for this comment id is already recorded.
            zanView.setSelected("1".equals(UserManager.getPostSocialAction(ACTION_COMMENT_ZAN, item.entry.id)));
            zanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeComment(item);
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUser(user);
                }
            });
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserComments(user);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actcomment);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_comment_title);
        TextView back = (TextView) findViewById(R.id.btnMenuLeft);
        String backDesc = getIntent().getStringExtra("backDesc");
        if (!TextUtils.isEmpty(backDesc)) {
            back.setText("< " + backDesc);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullListView = (PullToRefreshListView) findViewById(R.id.lv);
        pullListView.setHeaderOnRefreshListener(headerRefreshListener);
        pullListView.setFooterOnRefreshListener(footerRefreshListener);
        ListView listView = pullListView.getRefreshableView();
        // The post is a header with null data. getItemAtPosition therefore returns null for it,
        // and the instanceof checks below ignore taps on the post.
        headerView = LayoutInflater.from(this).inflate(R.layout.actcomment_header, listView, false);
        listView.addHeaderView(headerView, null, false);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MessageWrapper) {
                    setReplyTo((MessageWrapper) item);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MessageWrapper) {
                    showCommentMenu((MessageWrapper) item);
                    return true;
                }
                return false;
            }
        });

        inputView = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        // A malformed extra is logged and treated as absent, so the screen falls back to rid.
        String json = getIntent().getStringExtra("postinfo");
        if (!TextUtils.isEmpty(json)) {
            try {
                IssueInfo info = new IssueInfo();
                info.parse(new JSONObject(json));
                postInfo = info;
                postId = info.rid;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (postInfo != null) {
            showPost();
            // The first page is requested through the handler, the same way as a pull-down.
            handler.sendEmptyMessage(4);
        } else {
            postId = getIntent().getStringExtra("rid");
            // Without a post or an id there is nothing to show, so the screen closes.
            if (TextUtils.isEmpty(postId)) {
                finish();
                return;
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestPost();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "帖子评论-ActComment");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "帖子评论-ActComment");
    }
}
