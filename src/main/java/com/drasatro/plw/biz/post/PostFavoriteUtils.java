/*
 * Keeps the current user's favorite posts in the SQLite table table_post_favorite, one row per
 * user id and post rid, with the post's issue stored too so a whole issue can be dropped at once.
 * Every lookup and delete is limited to UserManager.getUserId(). It also scans an adapter's posts
 * for purchased items whose own or first appended post still has payState or imgPayState "2". It
 * fetches those rids on an AsyncTask background thread and hands each result to the adapter's
 * refreshItem on the main thread. Lastly, it turns a millisecond timestamp string into a relative
 * or dated label.
 */
package com.drasatro.plw.biz.post;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.plw.adapter.ChannelAdapter;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.biz.UserManager;

import java.util.ArrayList;
import java.util.Date;

public class PostFavoriteUtils {
    /**
     * Durations in milliseconds: 60,000 per minute, so an hour is 3,600,000, a day 86,400,000 and
     * two days 172,800,000; only formatPostTime reads them.
     */
    private static final long ONE_MINUTE_MS = 60000;
    private static final long ONE_HOUR_MS = ONE_MINUTE_MS * 60;
    private static final long ONE_DAY_MS = ONE_HOUR_MS * 24;
    private static final long TWO_DAYS_MS = ONE_DAY_MS * 2;

    /**
     * 加入收藏
     */
    public static void addFavorite(IssueInfo issueInfo) {
        // Any exception, including a NullPointerException from a null issueInfo, is printed and
        // swallowed, so the caller never learns that an insert failed.
        try {
            // Skipping an existing uid and rid pair keeps repeated calls from adding duplicate
            // rows.
            if (isFavorite(issueInfo)) {
                return;
            }
            SqliteManager manager = SqliteManager.getInstance();
            ContentValues contentValues = new ContentValues();
            contentValues.put("uid", UserManager.getUserId());
            // The rid goes into the id column that isFavorite and removeFavorite match on; the
            // issue column serves removeFavoritesByIssue.
            contentValues.put("id", issueInfo.rid);
            contentValues.put("issue", issueInfo.issue);
            manager.insert("table_post_favorite", contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已收藏
     */
    public static boolean isFavorite(IssueInfo issueInfo) {
        // Unlike addFavorite, nothing here is caught, so a query failure reaches the caller. The
        // values are spliced into the condition inside double quotes, which is why each one passes
        // through escapeQuote; any count above zero means the post is favorited.
        int count = SqliteManager.getInstance().queryCount(
                "table_post_favorite",
                "where [uid]=\"" + escapeQuote(UserManager.getUserId()) + "\" and [id]=\"" + escapeQuote(issueInfo.rid) + "\""
        );
        return count != 0;
    }

    /**
     * 转义双引号，避免拼接查询条件时被注入
     */
    private static String escapeQuote(String value) {
        // String.valueOf turns a null into the text null instead of throwing, and each double
        // quote is doubled, so a"b becomes a""b and stays inside the quoted value.
        return String.valueOf(value).replace("\"", "\"\"");
    }

    /**
     * 移除收藏
     */
    public static void removeFavorite(IssueInfo issueInfo) {
        // Bound ? arguments need no escaping, and only the current user's row for that rid is
        // deleted.
        SqliteManager.getInstance().delete(
                "table_post_favorite",
                "[uid]=? and [id]=?",
                new String[]{UserManager.getUserId(), issueInfo.rid}
        );
    }

    /**
     * 清空收藏
     */
    public static void clearFavorites() {
        // Deletes only the current user's favorites; other users' rows in the same table stay.
        SqliteManager.getInstance().delete(
                "table_post_favorite",
                "[uid]=? ",
                new String[]{UserManager.getUserId()}
        );
    }

    /**
     * 移除指定期号的收藏
     */
    public static void removeFavoritesByIssue(String issue) {
        SqliteManager.getInstance().delete(
                "table_post_favorite",
                "[uid]=? and [issue]=?",
                new String[]{UserManager.getUserId(), issue}
        );
    }


    /**
     * 找出列表中已购买但内容未加载的帖子，在后台重新获取后更新到列表
     */
    public static void loadPendingPosts(Context context, ChannelAdapter adapter, Handler handler) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        ArrayList<String> loadList = new ArrayList<>();
        // With no purchases no item can qualify, so the scan is skipped.
        if (PostPurchaseHelper.hasPurchases()) {
            for (IssueInfo item : adapter.items) {
                if (!"0".equals(item.eleType)) {
                    continue;
                }
                // An item qualifies when its own rid is purchased and payState or imgPayState is
                // "2". Failing that, the same test runs on its first appended post, but the parent
                // item's rid is still the one queued.
                if (PostPurchaseHelper.isPurchased(item.rid)
                        && ("2".equals(item.payState) || "2".equals(item.imgPayState))) {
                    loadList.add(item.rid);
                } else if (item.postAppends != null && item.postAppends.size() > 0 && PostPurchaseHelper.isPurchased(item.postAppends.get(0).rid)
                        && ("2".equals(item.postAppends.get(0).payState) || "2".equals(item.postAppends.get(0).imgPayState))) {
                    loadList.add(item.rid);
                }
            }
            if (loadList.size() > 0) {
                // An AsyncTask instance can execute only once, so each call builds a new task;
                // setup must come before execute because both task callbacks read the stored
                // fields.
                ChannelPostLoadTask channelPostLoadTask = new ChannelPostLoadTask();
                channelPostLoadTask.setup(context, adapter);
                channelPostLoadTask.execute(loadList);
            }
        }
    }


    /**
     * Fetches post details for a list of rids off the main thread and applies them to the adapter
     * given in setup.
     */
    static class ChannelPostLoadTask extends AsyncTask<ArrayList<String>, Void, ArrayList<IssueInfo>> {
        private Context context;
        private ChannelAdapter adapter;

        @Override
        protected ArrayList<IssueInfo> doInBackground(ArrayList<String>... params) {
            ArrayList<String> ridList = params[0];
            ArrayList<IssueInfo> result = new ArrayList<>();
            // Fetches run one after another; a null result is dropped, so the returned list can be
            // shorter than the rid list, or empty.
            for (String item : ridList) {
                IssueInfo info = PostPurchaseHelper.fetchPostInfo(context, item);
                if (info != null) {
                    result.add(info);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<IssueInfo> result) {
            // Runs on the main thread, where each fetched item goes to refreshItem; an empty
            // result changes nothing.
            if (result != null && result.size() > 0) {
                for (IssueInfo item : result) {
                    if (adapter != null) {
                        adapter.refreshItem(item);
                    }
                }
            }
        }

        public void setup(Context context, ChannelAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }
    }


    /**
     * Same selection rule as loadPendingPosts, but it scans feed.dataList and then
     * feed.recommendList, so a rid found in both lists is queued, fetched and refreshed twice. The
     * emptiness check uses getCount, not the feed lists.
     */
    public static void loadPendingPostsForForum(Context context, ChannelAdapter adapter, Handler handler) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        ArrayList<String> loadList = new ArrayList<>();
        if (PostPurchaseHelper.hasPurchases()) {
            for (IssueInfo item : adapter.feed.dataList) {
                if (!"0".equals(item.eleType)) {
                    continue;
                }
                if (PostPurchaseHelper.isPurchased(item.rid)
                        && ("2".equals(item.payState) || "2".equals(item.imgPayState))) {
                    loadList.add(item.rid);
                } else if (item.postAppends != null && item.postAppends.size() > 0 && PostPurchaseHelper.isPurchased(item.postAppends.get(0).rid)
                        && ("2".equals(item.postAppends.get(0).payState) || "2".equals(item.postAppends.get(0).imgPayState))) {
                    loadList.add(item.rid);
                }
            }
            for (IssueInfo item : adapter.feed.recommendList) {
                if (!"0".equals(item.eleType)) {
                    continue;
                }
                if (PostPurchaseHelper.isPurchased(item.rid)
                        && ("2".equals(item.payState) || "2".equals(item.imgPayState))) {
                    loadList.add(item.rid);
                } else if (item.postAppends != null && item.postAppends.size() > 0 && PostPurchaseHelper.isPurchased(item.postAppends.get(0).rid)
                        && ("2".equals(item.postAppends.get(0).payState) || "2".equals(item.postAppends.get(0).imgPayState))) {
                    loadList.add(item.rid);
                }
            }

            if (loadList.size() > 0) {
                ForumPostLoadTask forumPostLoadTask = new ForumPostLoadTask();
                forumPostLoadTask.setup(context, adapter);
                forumPostLoadTask.execute(loadList);
            }
        }
    }


    /**
     * Behaves like ChannelPostLoadTask: sequential background fetches by rid, nulls dropped,
     * refreshItem on the main thread.
     */
    static class ForumPostLoadTask extends AsyncTask<ArrayList<String>, Void, ArrayList<IssueInfo>> {
        private Context context;
        private ChannelAdapter adapter;

        @Override
        protected ArrayList<IssueInfo> doInBackground(ArrayList<String>... params) {
            ArrayList<String> ridList = params[0];
            ArrayList<IssueInfo> result = new ArrayList<>();
            for (String item : ridList) {
                IssueInfo info = PostPurchaseHelper.fetchPostInfo(context, item);
                if (info != null) {
                    result.add(info);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<IssueInfo> result) {
            if (result != null && result.size() > 0) {
                for (IssueInfo item : result) {
                    if (adapter != null) {
                        adapter.refreshItem(item);
                    }
                }
            }
        }

        public void setup(Context context, ChannelAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }
    }


    /**
     * 格式化帖子发布时间
     */
    public static String formatPostTime(String timeMillis) {
        // Any exception on the relative path falls back to formatMillisSmart with a full and a
        // short date pattern.
        try {
            long nowMillis = DateUtils.currentTimeMillis();
            long postMillis = Long.parseLong(timeMillis);
            Date now = new Date(nowMillis);
            Date post = new Date(postMillis);
            // A post time later than now gives a negative difference, which takes the first
            // branch.
            long millisDiff = now.getTime() - post.getTime();
            if (millisDiff < ONE_MINUTE_MS) {
                return "刚刚";
            }
            if (millisDiff < ONE_HOUR_MS) {
                // Integer division truncates: 150,000 ms gives 2, so the label reads 2 followed by
                // the minutes-ago suffix.
                return String.valueOf(millisDiff / ONE_MINUTE_MS) + "分钟前";
            }
            // Within 24 hours a matching day of month can only be the same calendar date; with now
            // at 10:00 and a post at 01:00 that day, the label is today 01:00.
            if (millisDiff < ONE_DAY_MS
                    && DateUtils.getDayOfMonth(postMillis) == DateUtils.getDayOfMonth(nowMillis)) {
                return "今天 " + DateUtils.formatMillis(postMillis, "HH:mm");
            }
            // Catches posts under 48 hours old dated the day before now; with now at 10:00 and a
            // post at 23:00 the previous evening, the post is 11 hours old but on another day, so
            // it lands here as yesterday 23:00.
            if (millisDiff < TWO_DAYS_MS
                    && DateUtils.getDayOfMonth(postMillis) == DateUtils.getDayOfMonth(DateUtils.addDays(nowMillis, -1).getTime())) {
                return "昨天 " + DateUtils.formatMillis(postMillis, "HH:mm");
            }
            if (DateUtils.getYear(postMillis) == DateUtils.getYear(nowMillis)) {
                return DateUtils.formatMillis(postMillis, "MM-dd HH:mm");
            } else {
                return DateUtils.formatMillis(postMillis, "yyyy-MM-dd HH:mm");
            }
        } catch (Exception e) {
            return DateUtils.formatMillisSmart(Long.parseLong(timeMillis), "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
        }
    }


}
