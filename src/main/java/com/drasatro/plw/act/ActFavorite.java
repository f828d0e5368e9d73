/*
 * Shows the signed-in user's favourite posts in a pull-to-refresh list and lets the user remove
 * one. onCreate wires up the list, shows a progress dialog and calls loadPage. loadPage and remove
 * each run their request on ThreadPoolUtils and report back only through FavoriteHandler, which
 * changes views on the main thread through showPosts, onRemoved or updateEmpty. The loading and
 * removing flags let one list request and one removal run at a time. adapter.items is the only
 * copy of the rows, and its size is the paging offset. A row tap goes to openPost, and a long
 * press goes to confirmRemove and then remove.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.biz.post.PostFavoriteUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My favourite posts (收藏的帖子), from my collections: the posts I marked as favourite
 * (circle/v2/get/favorite/post/list), page by page. A tap opens the post with its comments; a long
 * press offers to remove it from the favourites (circle/v2/change/post/favorite/status with status
 * "0"), on the server and in the local favourite table.
 */
public class ActFavorite extends BaseActivity {
    /**
     * Message codes sent to FavoriteHandler. MSG_PAGE and MSG_MORE carry an ArrayList<IssueInfo>,
     * MSG_REMOVED carries the removed IssueInfo, and MSG_FAIL and MSG_INVALID carry an optional
     * text for the toast.
     */
    private static final int MSG_PAGE = 1, MSG_MORE = 2, MSG_REMOVED = 10, MSG_FAIL = 6,
            MSG_INVALID = 118, MSG_LOGOUT = 119;

    PullToRefreshListView refreshList;
    PostAdapter adapter;
    TextView emptyText;
    FavoriteHandler handler;
    /**
     * Each flag is set on the main thread before its worker starts and cleared by that worker when
     * it ends, so a second pull or removal while one is running is turned away.
     */
    boolean loading = false, removing = false;

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a closed screen
     * alive; messages that arrive after the activity is gone or finishing are dropped.
     */
    static class FavoriteHandler extends Handler {
        final WeakReference<ActFavorite> ref;

        FavoriteHandler(ActFavorite activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActFavorite activity = ref.get();
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_PAGE:
                case MSG_MORE:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    // The first load and header pulls replace the rows; only a footer pull
                    // appends.
                    activity.showPosts((ArrayList<IssueInfo>) msg.obj, msg.what == MSG_MORE);
                    break;
                case MSG_REMOVED:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.onRemoved((IssueInfo) msg.obj);
                    break;
                case MSG_FAIL:
                case MSG_INVALID:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    activity.updateEmpty();
                    // Falls back to the system_busy text when the message carries none.
                    ToastUtils.showToast(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.system_busy));
                    break;
                case MSG_LOGOUT:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshList.onRefreshComplete();
                    // Unlike the failure cases, this case leaves the empty text as it was.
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
        handler = new FavoriteHandler(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.favorite_title);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setText(R.string.favorite_empty);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv);
        ListView listView = refreshList.getRefreshableView();
        adapter = new PostAdapter();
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

        // The page, failure and logout cases of FavoriteHandler dismiss this dialog.
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        loadPage(false);
    }

    /** "count" is the number of posts already shown, 0 for the first page. */
    void loadPage(final boolean more) {
        // A pull that arrives while a load is running only closes its refresh indicator, so the
        // list does not stay stuck in the refreshing state.
        if (loading) {
            refreshList.onRefreshComplete();
            return;
        }
        loading = true;
        // Example: with 20 posts shown, a footer pull sends count "20"; a header pull always sends
        // "0", and its rows later replace the list.
        final int offset = more ? adapter.getCount() : 0;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = AccountApi.baseParams(ActFavorite.this);
                    para.put("count", String.valueOf(offset));
                    JSONObject ret = AccountApi.post(ActFavorite.this, handler, ApiUrls.getFavoritePostListUrl(), para);
                    // Only a non-null reply becomes a page message here; the handler is also
                    // passed to AccountApi.post.
                    if (ret != null) {
                        ArrayList<IssueInfo> list = new ArrayList<>();
                        JSONObject result = ret.optJSONObject("result");
                        // A missing result or data array gives an empty list. On a first page or
                        // header pull, that empties the rows and shows the empty text.
                        JSONArray data = result == null ? null : result.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                // Entries that are not JSON objects are skipped instead of failing
                                // the whole page.
                                if (item != null) {
                                    IssueInfo info = new IssueInfo();
                                    info.parse(item);
                                    list.add(info);
                                }
                            }
                        }
                        handler.sendMessage(handler.obtainMessage(more ? MSG_MORE : MSG_PAGE, list));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                // Cleared after the message is queued, whether the request succeeded, threw or
                // returned null.
                loading = false;
            }
        });
    }

    void showPosts(ArrayList<IssueInfo> list, boolean append) {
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

    void openPost(IssueInfo info) {
        Intent intent = new Intent();
        intent.setClass(this, ActComment.class);
        intent.putExtra("backDesc", getString(R.string.favorite_title));
        // The post travels as its JSON string under postinfo, with this screen's title under
        // backDesc.
        intent.putExtra("postinfo", info.toJson());
        startActivity(intent);
    }

    void confirmRemove(final IssueInfo info) {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.favorite_remove_confirm, R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(info);
                    }
                }, R.string.cancel, null);
    }

    private void remove(final IssueInfo info) {
        // Further confirmations are ignored while one removal is in flight.
        if (removing) return;
        removing = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = AccountApi.baseParams(ActFavorite.this);
                    para.put("rid", info.rid);
                    // "0" takes the post out of the favourites.
                    para.put("status", "0");
                    JSONObject ret = AccountApi.post(ActFavorite.this, handler, ApiUrls.getChangeFavoriteStatusUrl(), para);
                    if (ret != null) {
                        // The local favourite record is dropped only after the server gave a
                        // non-null reply, and before the row is taken off the list.
                        PostFavoriteUtils.removeFavorite(info);
                        handler.sendMessage(handler.obtainMessage(MSG_REMOVED, info));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
                removing = false;
            }
        });
    }

    void onRemoved(IssueInfo info) {
        // The same IssueInfo object that the row handed to confirmRemove comes back in the
        // message, so it matches its list entry.
        adapter.items.remove(info);
        adapter.notifyDataSetChanged();
        updateEmpty();
        ToastUtils.showToast(this, R.string.favorite_removed);
    }

    class PostAdapter extends AccountApi.ItemsAdapter<IssueInfo> {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Rows are recycled, so every field and both listeners are set again on each call;
                // this keeps a reused view pointing at the current item.
                view = LayoutInflater.from(ActFavorite.this).inflate(R.layout.account_post_item, parent, false);
            }
            // A post without userBean shows an empty name, and a null commentTimes shows as 0
            // comments.
            final IssueInfo info = getItem(position);
            ((TextView) view.findViewById(R.id.name)).setText(info.userBean != null ? info.userBean.name : "");
            ((TextView) view.findViewById(R.id.time)).setText(ActMyMsg.formatTime(info.pubTime));
            ((TextView) view.findViewById(R.id.content)).setText(info.content);
            ((TextView) view.findViewById(R.id.comments)).setText(getString(R.string.favorite_comments,
                    info.commentTimes == null ? "0" : info.commentTimes));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPost(info);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmRemove(info);
                    // Returning true consumes the long press, so the click listener does not also
                    // open the post.
                    return true;
                }
            });
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a progress dialog that is still open if the screen is left during a request.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // onPause and onResume pass the same tag string to ActivityHelper.
        ActivityHelper.saveLastPauseTime(this, "收藏的帖子-ActFavorite");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "收藏的帖子-ActFavorite");
    }
}
