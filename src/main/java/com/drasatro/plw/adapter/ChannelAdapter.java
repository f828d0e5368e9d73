package com.drasatro.plw.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasatro.lottery.bean.AdInfo;
import com.drasatro.lottery.bean.CommunityFeed;
import com.drasatro.lottery.bean.HomeData;
import com.drasatro.lottery.bean.HomeData2;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.R;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CustomCircleImageView;
import com.drasatro.plw.component.CustomImageView;
import com.drasatro.plw.component.FormatUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Post feed of the community (caiyouquan) channels, for a ListView. It shows either a channel page
 * ({@link HomeData2}: an optional sticky notice, then the posts, ads among them) or the follow feed
 * ({@link CommunityFeed}: the followed users' posts, then "recommended" and "earlier recommended"
 * sections). Later pages are appended; a post already in the list (same rid) is not added twice.
 * <p>
 * Row types: {@link #TYPE_POST}, {@link #TYPE_RECOMMEND} and {@link #TYPE_LAST_RECOMMEND} are posts
 * (the screens open them), the others are the sticky notice, ads and section titles. A post row and
 * its views carry the {@link IssueInfo} under {@code R.id.tag_data_first}; a tap on it goes to the
 * item-tag click listener. The like / dislike buttons mark the post locally and send message
 * {@link #MSG_POST_ACTION} (obj: the post, arg1: 1 like, 2 dislike) to the handler, which submits it.
 * A paid post not yet bought shows 查看 and its price; a tap opens the purchase sheet, whose payment
 * goes to the same handler.
 */
public class ChannelAdapter extends BaseAdapter {

    public static final int TYPE_STICKY = 0;
    public static final int TYPE_POST = 1;
    public static final int TYPE_AD = 2;
    public static final int TYPE_RECOMMEND_TITLE = 3;
    public static final int TYPE_RECOMMEND = 4;
    public static final int TYPE_LAST_RECOMMEND_TITLE = 5;
    public static final int TYPE_LAST_RECOMMEND = 6;
    private static final int TYPE_COUNT = 7;

    /** Handler message that submits a like (arg1 1) or dislike (arg1 2) of the post in obj. */
    public static final int MSG_POST_ACTION = 29;

    /** Posts of the channel page, in list order. */
    public final ArrayList<IssueInfo> items = new ArrayList<>();
    /** The follow feed, when one is shown (its lists are empty otherwise). */
    public CommunityFeed feed = new CommunityFeed();

    protected final Activity activity;
    protected final ViewGroup container;
    protected final Handler handler;

    private HomeData sticky;
    private final List<Row> rows = new ArrayList<>();
    private View.OnClickListener itemTagClickListener;

    private static final class Row {
        final int type;
        final IssueInfo post;
        final String title;

        Row(int type, IssueInfo post, String title) {
            this.type = type;
            this.post = post;
            this.title = title;
        }
    }

    /**
     * @param activity  host screen
     * @param container the view holding the list, used to size the picture cells
     * @param handler   receives {@link #MSG_POST_ACTION}
     */
    public ChannelAdapter(Activity activity, ViewGroup container, Handler handler) {
        this.activity = activity;
        this.container = container;
        this.handler = handler;
    }

    // ---- data -------------------------------------------------------------------------------

    /** Shows a new channel page in place of everything shown before. */
    public void setData(HomeData2 data) {
        items.clear();
        feed = new CommunityFeed();
        sticky = data == null ? null : data.sticky;
        if (data != null) {
            addNew(items, data.posts);
        }
        rebuild();
    }

    /** Adds the posts of the next channel page after the shown ones. */
    public void appendData(HomeData2 data) {
        if (data != null) {
            addNew(items, data.posts);
        }
        rebuild();
    }

    /** Shows a new follow feed in place of everything shown before. */
    public void setFeed(CommunityFeed result) {
        items.clear();
        sticky = result == null ? null : result.stickyPost;
        feed = new CommunityFeed();
        if (result != null) {
            addNew(feed.dataList, result.dataList);
            addNew(feed.recommendList, result.recommendList);
            addNew(feed.lastRecommendList, result.lastRecommendList);
            feed.bottomText = result.bottomText;
        }
        rebuild();
    }

    /**
     * Adds the next page of the follow feed: its posts go after the followed users' posts; the
     * recommended sections are taken from the page when it has them.
     */
    public void appendFeed(CommunityFeed result) {
        if (result != null) {
            addNew(feed.dataList, result.dataList);
            if (result.recommendList != null && !result.recommendList.isEmpty()) {
                feed.recommendList.clear();
                addNew(feed.recommendList, result.recommendList);
            }
            if (result.lastRecommendList != null && !result.lastRecommendList.isEmpty()) {
                feed.lastRecommendList.clear();
                addNew(feed.lastRecommendList, result.lastRecommendList);
            }
        }
        rebuild();
    }

    /**
     * Puts a reloaded post (after a purchase, a vote...) in place of the shown post with the same
     * rid; a post that is not shown is ignored.
     */
    public void refreshItem(IssueInfo post) {
        if (post == null || TextUtils.isEmpty(post.rid)) {
            return;
        }
        boolean replaced = replace(items, post) | replace(feed.dataList, post)
                | replace(feed.recommendList, post) | replace(feed.lastRecommendList, post);
        if (replaced) {
            rebuild();
        }
    }

    /** Number of posts loaded for paging (channel posts, or the followed users' posts). */
    public int getPostCount() {
        return items.isEmpty() ? feed.dataList.size() : items.size();
    }

    /** Publish time of the last loaded post, "0" before any; the next page starts after it. */
    public String getLastTime() {
        List<IssueInfo> list = items.isEmpty() ? feed.dataList : items;
        for (int i = list.size() - 1; i >= 0; i--) {
            String time = list.get(i).time;
            if (!TextUtils.isEmpty(time)) {
                return time;
            }
        }
        return "0";
    }

    public void setItemTagClickListener(View.OnClickListener listener) {
        this.itemTagClickListener = listener;
    }

    private static void addNew(List<IssueInfo> target, List<IssueInfo> source) {
        if (source == null) {
            return;
        }
        Set<String> known = new HashSet<>();
        for (IssueInfo info : target) {
            if (!TextUtils.isEmpty(info.rid)) {
                known.add(info.rid);
            }
        }
        for (IssueInfo info : source) {
            if (info == null) {
                continue;
            }
            // Ads have no rid and are always kept.
            if (TextUtils.isEmpty(info.rid) || known.add(info.rid)) {
                target.add(info);
            }
        }
    }

    private static boolean replace(List<IssueInfo> list, IssueInfo post) {
        for (int i = 0; i < list.size(); i++) {
            if (post.rid.equals(list.get(i).rid)) {
                list.set(i, post);
                return true;
            }
        }
        return false;
    }

    private void rebuild() {
        rows.clear();
        if (sticky != null && sticky.stickyInfo != null) {
            rows.add(new Row(TYPE_STICKY, null, sticky.stickyInfo.title));
        }
        for (IssueInfo info : items) {
            rows.add(new Row(isAd(info) ? TYPE_AD : TYPE_POST, info, null));
        }
        for (IssueInfo info : feed.dataList) {
            rows.add(new Row(isAd(info) ? TYPE_AD : TYPE_POST, info, null));
        }
        if (!feed.recommendList.isEmpty()) {
            rows.add(new Row(TYPE_RECOMMEND_TITLE, null, activity.getString(R.string.channel_recommend_title)));
            for (IssueInfo info : feed.recommendList) {
                rows.add(new Row(isAd(info) ? TYPE_AD : TYPE_RECOMMEND, info, null));
            }
        }
        if (!feed.lastRecommendList.isEmpty()) {
            rows.add(new Row(TYPE_LAST_RECOMMEND_TITLE, null, activity.getString(R.string.channel_last_recommend_title)));
            for (IssueInfo info : feed.lastRecommendList) {
                rows.add(new Row(isAd(info) ? TYPE_AD : TYPE_LAST_RECOMMEND, info, null));
            }
        }
        notifyDataSetChanged();
    }

    private static boolean isAd(IssueInfo info) {
        return info.adBean != null && TextUtils.isEmpty(info.rid);
    }

    // ---- list -------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return rows.size();
    }

    /** The post of a row; null for the sticky notice and the section titles. */
    @Override
    public IssueInfo getItem(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position).post : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (row.type) {
            case TYPE_STICKY:
            case TYPE_RECOMMEND_TITLE:
            case TYPE_LAST_RECOMMEND_TITLE: {
                View view = convertView != null ? convertView
                        : inflater.inflate(row.type == TYPE_STICKY ? R.layout.adapter_channel_sticky_item
                        : R.layout.adapter_channel_section_item, parent, false);
                ((TextView) view.findViewById(R.id.tv_title)).setText(row.title);
                return view;
            }
            case TYPE_AD: {
                View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_channel_ad_item, parent, false);
                bindAd(view, row.post.adBean);
                return view;
            }
            default: {
                View view = convertView;
                PostHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.adapter_channel_post_item, parent, false);
                    holder = new PostHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (PostHolder) view.getTag();
                }
                holder.bind(row.post);
                return view;
            }
        }
    }

    private void bindAd(View view, AdInfo ad) {
        TextView title = view.findViewById(R.id.tv_title);
        CustomImageView image = view.findViewById(R.id.iv_image0);
        title.setText(ad == null ? "" : (TextUtils.isEmpty(ad.title) ? ad.desc : ad.title));
        String url = ad == null ? null : (TextUtils.isEmpty(ad.imgUrl) ? ad.thumbUrl : ad.imgUrl);
        image.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            image.loadImage(url, 0);
        }
    }

    /** Marks the vote locally and hands it to the handler for submitting. */
    void vote(IssueInfo post, int action) {
        if (post == null || TextUtils.isEmpty(post.rid)) {
            return;
        }
        if ("1".equals(UserManager.getPostSocialAction(action, post.rid))) {
            return;
        }
        UserManager.setPostSocialActionOn(action, post.rid);
        if (action == 1) {
            post.goodTimes = increment(post.goodTimes);
        } else {
            post.badTimes = increment(post.badTimes);
        }
        notifyDataSetChanged();
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_POST_ACTION;
            msg.obj = post;
            msg.arg1 = action;
            handler.sendMessage(msg);
        }
    }

    static String increment(String count) {
        try {
            return String.valueOf(Integer.parseInt(count.trim()) + 1);
        } catch (RuntimeException e) {
            return "1";
        }
    }

    private final class PostHolder implements View.OnClickListener {
        final View root;
        final CustomCircleImageView headImage;
        final TextView nameText;
        final TextView timeText;
        final TextView issueText;
        final TextView contentText;
        final View imagesLayout;
        final CustomImageView[] images = new CustomImageView[3];
        final TextView goodText;
        final TextView badText;
        final TextView commentText;
        final TextView payText;
        IssueInfo post;

        PostHolder(View view) {
            root = view;
            headImage = view.findViewById(R.id.iv_photo);
            nameText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);
            issueText = view.findViewById(R.id.tv_issue);
            contentText = view.findViewById(R.id.tv_content);
            imagesLayout = view.findViewById(R.id.layout_images);
            images[0] = view.findViewById(R.id.iv_image0);
            images[1] = view.findViewById(R.id.iv_image1);
            images[2] = view.findViewById(R.id.iv_image2);
            goodText = view.findViewById(R.id.tv_good);
            badText = view.findViewById(R.id.tv_bad);
            commentText = view.findViewById(R.id.tv_comment);
            payText = view.findViewById(R.id.tv_pay);
            root.setOnClickListener(this);
            payText.setOnClickListener(this);
            goodText.setOnClickListener(this);
            badText.setOnClickListener(this);
            commentText.setOnClickListener(this);
        }

        void bind(IssueInfo info) {
            post = info;
            root.setTag(R.id.tag_data_first, info);
            commentText.setTag(R.id.tag_data_first, info);
            if (info.userBean != null) {
                nameText.setText(info.userBean.name);
                nameText.setSelected("1".equals(info.userBean.isVIP));
                headImage.loadImage(info.userBean.ossThumb == null ? null : info.userBean.ossThumb.url, R.drawable.default_head);
            } else {
                nameText.setText("");
                headImage.setImageResource(R.drawable.default_head);
            }
            timeText.setText(formatTime(info.time));
            issueText.setText(TextUtils.isEmpty(info.countryIssue) ? "" : activity.getString(R.string.channel_issue_label, info.countryIssue));
            CharSequence content = info.contentSpan != null ? info.contentSpan : info.content;
            contentText.setText(content);
            contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            bindImages(info.thumbs != null && !info.thumbs.isEmpty() ? info.thumbs : info.images);
            goodText.setText(activity.getString(R.string.channel_good, count(info.goodTimes)));
            badText.setText(activity.getString(R.string.channel_bad, count(info.badTimes)));
            commentText.setText(activity.getString(R.string.channel_comment, count(info.commentTimes)));
            // A paid post not yet bought ("2") offers its purchase sheet, which answers the host's handler (131 / 134).
            payText.setVisibility("2".equals(info.payState) && info.userBean != null ? View.VISIBLE : View.GONE);
            payText.setText(activity.getString(R.string.channel_pay, count(info.price)));
            goodText.setSelected("1".equals(UserManager.getPostSocialAction(1, info.rid)));
            badText.setSelected("1".equals(UserManager.getPostSocialAction(2, info.rid)));
        }

        private void bindImages(List<OSSImageAttrBean> list) {
            int shown = list == null ? 0 : Math.min(list.size(), images.length);
            imagesLayout.setVisibility(shown == 0 ? View.GONE : View.VISIBLE);
            int cell = container != null && container.getWidth() > 0 ? container.getWidth() / 4 : 0;
            for (int i = 0; i < images.length; i++) {
                if (i < shown) {
                    images[i].setVisibility(View.VISIBLE);
                    if (cell > 0) {
                        images[i].getLayoutParams().width = cell;
                        images[i].getLayoutParams().height = cell;
                    }
                    images[i].loadImage(list.get(i).url, 0);
                } else {
                    images[i].setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v == goodText) {
                vote(post, 1);
            } else if (v == badText) {
                vote(post, 2);
            } else if (v == payText) {
                // buildPurchaseDialog takes these by position: cost, rid, buy rid, author, his name, issue
                PostPurchaseHelper.showPurchaseDialog(activity, handler, container, post.price, post.rid, post.rid,
                        post.userBean.upk, post.userBean.name, post.countryIssue);
            } else if (itemTagClickListener != null) {
                post.selected = true;   // the tapped post, which the screens' openComment asks for
                itemTagClickListener.onClick(v);
            }
        }
    }

    private static String count(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    /** A post's publish time (epoch ms) as the feed shows it, "12-16 20:41"; other text as it is. */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            return FormatUtils.formatMonthDayTime(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
