/*
 * Shows a single post passed as JSON. onCreate parses "postinfo" into an IssueInfo; when it is
 * missing or fails to parse, only the empty text is shown and setup stops there. Otherwise
 * showPost fills the author, time, issue, text and thumbnails, and the comment link forwards the
 * same raw JSON to ActComment. A tap on a thumbnail opens ActGalleryExplore on the full pictures
 * at that position.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.components.face.FaceManager;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查看消费关联的帖子: the post a matches record points to (a bought post, a tip...), passed by
 * ActEggChangeDetail and ActionRouter(32) as "postinfo" (IssueInfo.toJson). Shows the author, time,
 * text and pictures; "showActions" (default true) adds the link to its comments.
 */
public class ActViewEggChangeRelative extends BaseActivity {

    /**
     * Set only after a complete parse; null means there is nothing to show.
     */
    private IssueInfo postInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_egg_change_relative);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.title_view_egg_change_relative);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String json = getIntent().getStringExtra("postinfo");
        boolean showActions = getIntent().getBooleanExtra("showActions", true);
        if (!TextUtils.isEmpty(json)) {
            try {
                IssueInfo info = new IssueInfo();
                // Parsed into a local object and assigned only when parse returns, so a
                // half-parsed post is never kept; an exception is printed and leaves postInfo
                // null.
                info.parse(new JSONObject(json));
                postInfo = info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a post, the post area and the comment link are hidden and only the empty text
        // remains.
        if (postInfo == null) {
            findViewById(R.id.layout_post).setVisibility(View.GONE);
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_comment).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.tv_empty).setVisibility(View.GONE);
        showPost();

        View commentView = findViewById(R.id.tv_comment);
        // The listener is attached even when the link is hidden, where it cannot be tapped.
        commentView.setVisibility(showActions ? View.VISIBLE : View.GONE);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActViewEggChangeRelative.this, ActComment.class);
                // The original string goes on unchanged rather than being rebuilt from postInfo.
                intent.putExtra("postinfo", json);
                startActivity(intent);
            }
        });
    }

    private void showPost() {
        ImageLoader imageLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
        CircleHeadImageWithVipTag headView = (CircleHeadImageWithVipTag) findViewById(R.id.user_head);
        TextView nameView = (TextView) findViewById(R.id.nickname);
        // Without user info, the name and head keep what the layout gives them.
        if (postInfo.userBean != null) {
            nameView.setText(postInfo.userBean.name);
            headView.setTag("1".equals(postInfo.userBean.isVIP) ? "vip" : null);
            if (postInfo.userBean.ossThumb != null && !TextUtils.isEmpty(postInfo.userBean.ossThumb.url)) {
                imageLoader.display(postInfo.userBean.ossThumb.url, headView,
                        imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, postInfo.userBean.ossThumb.etag));
            }
        }
        ((TextView) findViewById(R.id.tv_time)).setText(
                TextUtils.isEmpty(postInfo.pubTime) ? postInfo.time : postInfo.pubTime);
        TextView issueView = (TextView) findViewById(R.id.tv_issue);
        // The issue line is hidden when countryIssue is empty.
        if (TextUtils.isEmpty(postInfo.countryIssue)) {
            issueView.setVisibility(View.GONE);
        } else {
            issueView.setText(getString(R.string.format_relative_post_issue, postInfo.countryIssue));
        }

        String content = postInfo.content;
        if (!TextUtils.isEmpty(postInfo.extContent)) {
            // For content "A" and extContent "B" the text is "A\nB"; with only extContent it is
            // "B".
            content = TextUtils.isEmpty(content) ? postInfo.extContent : content + "\n" + postInfo.extContent;
        }
        ((TextView) findViewById(R.id.tv_content)).setText(
                FaceManager.getInstance().getFaceSpannable(this, content == null ? "" : content));

        // Thumbnails in order; a tap opens the full pictures in the gallery.
        LinearLayout imagesView = (LinearLayout) findViewById(R.id.layout_images);
        // Cleared first so calling showPost again does not stack a second set of pictures.
        imagesView.removeAllViews();
        final ArrayList<OSSImageAttrBean> images = postInfo.images;
        // Thumbnails are used when present and non-empty; otherwise the full pictures themselves
        // are shown.
        ArrayList<OSSImageAttrBean> thumbs = postInfo.thumbs != null && !postInfo.thumbs.isEmpty() ? postInfo.thumbs : images;
        int size = getResources().getDimensionPixelSize(R.dimen.vip_relative_image_height);
        for (int i = 0; thumbs != null && i < thumbs.size(); i++) {
            OSSImageAttrBean thumb = thumbs.get(i);
            // Null or empty entries are skipped but still count in i, so each view's page matches
            // its place in the list.
            if (thumb == null || TextUtils.isEmpty(thumb.url)) {
                continue;
            }
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, size);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.vip_relative_image_margin);
            imagesView.addView(imageView, params);
            imageLoader.display(thumb.url, imageView, imageLoader.new DisplayOptions(0, 1024, 1024, thumb.etag));
            final int page = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no full pictures a tap does nothing.
                    if (images == null || images.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(ActViewEggChangeRelative.this, ActGalleryExplore.class);
                    intent.putExtra("urls", images);
                    // Clamped to the last picture: with three thumbnails and two pictures, tapping
                    // the third (page 2) opens page 1.
                    intent.putExtra("currentPage", Math.min(page, images.size() - 1));
                    intent.putExtra("shareable", false);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Records the pause under the same label that onResume passes to showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "查看消费关联帖子-ActViewEggChangeRelative");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "查看消费关联帖子-ActViewEggChangeRelative");
    }
}
