/*
 * Lists issue posts in a RecyclerView with a footer row, showing each poster's avatar, name,
 * badges, issue, time and result items. Avatar and name clicks open the poster's profile through
 * the shared userClickListener, which reads the UserBean stored under tag_data_first. A row click
 * carries the row position, set by setItemTag in bind, through dispatchItemClick to the listener
 * that openComment installs, which starts the comment screen with the post as JSON. The footer's
 * text and click handler come from fields set through setFooterText and setFooterClickListener.
 */
package com.drasatro.plw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.CircleDataGroupLayout;
import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActComment;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.biz.post.PostFavoriteUtils;

public class CommentRecommendAdapter extends HeaderFooterAdapter<IssueInfo> {
    private Context context;
    private ImageLoader imageLoader;
    private String footerText;
    private View.OnClickListener footerClickListener;

    /**
     * One listener is shared by every row; it relies on bind having stored the user under
     * tag_data_first on both the avatar and the name view.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserBean user = (UserBean) v.getTag(R.id.tag_data_first);
            openUserProfile(user);
        }
    };

    public CommentRecommendAdapter(Context context) {
        super(0, R.layout.adapter_comment_recommend_foot);
        this.context = context;
        // Avatars load through a head-image cache created for this adapter's context.
        imageLoader = new ImageLoader(context, AppConstants.CacheType.HEAD_CACHE);
    }

    private void openUserProfile(UserBean bean) {
        Intent i = new Intent();
        i.setClass(context, ActViewUser.class);
        // The profile screen receives only the user's upk, under the "upk" key.
        i.putExtra("upk", bean.upk);
        context.startActivity(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected BaseListAdapter.ViewHolder<IssueInfo> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recommend_item, parent, false);

        return new ViewHolder<IssueInfo>(view) {
            CircleHeadImageWithVipTag headImage;
            TextView nameText, issueText, timeText;
            ImageView darenIcon, dashiIcon;
            CircleDataGroupLayout groupLayout;

            @Override
            protected void initViews(View rootView) {
                headImage = (CircleHeadImageWithVipTag) rootView.findViewById(R.id.iv_photo);
                darenIcon = (ImageView) rootView.findViewById(R.id.iv_daren);
                dashiIcon = (ImageView) rootView.findViewById(R.id.iv_dashi);
                nameText = (TextView) rootView.findViewById(R.id.tv_name);
                issueText = (TextView) rootView.findViewById(R.id.tv_issue);
                timeText = (TextView) rootView.findViewById(R.id.tv_time);
                groupLayout = (CircleDataGroupLayout) rootView.findViewById(R.id.view_item);
            }

            @Override
            protected void bind(IssueInfo data, int position) {
                // The position tag is what onChildClick later forwards, and openComment's listener
                // casts it back to Integer.
                this.setItemTag(position);

                final UserBean user = data.userBean;
                nameText.setText(user.name);
                // The keyed tag holding the user is separate from the plain tag that later holds
                // "vip" or null, so setting one leaves the other intact.
                headImage.setTag(R.id.tag_data_first, user);
                headImage.setOnClickListener(userClickListener);
                nameText.setTag(R.id.tag_data_first, user);
                nameText.setOnClickListener(userClickListener);

                OSSImageAttrBean icon;
                // The thumbnail wins when it has a URL, the full head image is the fallback, and
                // with neither the default head is shown; each load passes that image's etag and
                // the default head.
                if (null != (icon = user.ossThumb) && !TextUtils.isEmpty(icon.url)) {
                    imageLoader.display(user.ossThumb.url, headImage, imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, user.ossThumb.etag));
                } else if (null != (icon = user.ossHead) && !TextUtils.isEmpty(icon.url)) {
                    imageLoader.display(user.ossHead.url, headImage, imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, user.ossHead.etag));
                } else {
                    headImage.setImageResource(R.drawable.default_head);
                }
                // Sex "2" gets the female color and anything else, including null, gets the male
                // color; this runs before the VIP check so the VIP color can override it.
                if ("2".equals(user.sex)) {
                    nameText.setTextColor(context.getResources().getColor(R.color.color_female));
                } else {
                    nameText.setTextColor(context.getResources().getColor(R.color.color_male));
                }

                // Diamond is checked first, so a user flagged both diamond and VIP gets no "vip"
                // tag and keeps the sex color.
                if ("1".equals(user.isDiamond)) {
                    headImage.setTag(null);
                } else if ("1".equals(user.isVIP)) {
                    headImage.setTag("vip");
                    nameText.setTextColor(context.getResources().getColor(R.color.color_vip));
                } else {
                    headImage.setTag(null);
                }

                if ("1".equals(user.isDaren)) {
                    darenIcon.setVisibility(View.VISIBLE);
                } else {
                    darenIcon.setVisibility(View.GONE);
                }
                // The daren flag must equal "1", but any non-empty dashi value shows its icon.
                dashiIcon.setVisibility(TextUtils.isEmpty(user.isDashi) ? View.GONE : View.VISIBLE);

                issueText.setText("第" + data.countryIssue + "期");
                timeText.setText(PostFavoriteUtils.formatPostTime(data.pubTime));
                try {
                    // A post with an empty num counts as published, and the price is passed only
                    // when payState is "1", otherwise an empty string.
                    boolean publish = TextUtils.isEmpty(data.num);
                    boolean payed = "1".equals(data.payState);

                    groupLayout.bindItems(data.resultItems, payed ? data.price : "", publish, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onChildClick(View child, Object position) {
                dispatchItemClick(child, position);
            }
        };
    }

    @Override
    protected void onFooterViewInit(View v) {
        TextView footView = (TextView) v.findViewById(R.id.tv_foot);
        footView.setOnClickListener(footerClickListener);
        footView.setText(footerText);
        if (!TextUtils.isEmpty(footerText)) {
            footView.setVisibility(View.VISIBLE);
        } else {
            footView.setVisibility(View.GONE);
        }
    }

    public void openComment() {
        // Replaces any previously set item click listener.
        setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View v, Object position) {
                int index = (Integer) position;
                IssueInfo info = CommentRecommendAdapter.this.getItem(index);
                // getItem returns null for an index outside the list, so such a click does
                // nothing.
                if (info == null || v == null || v.getContext() == null) {
                    return;
                }
                Bundle bundle = new Bundle();

                Intent intent = new Intent();
                intent.putExtra("from", 153);
                intent.setClass(v.getContext(), ActComment.class);
                // The whole post travels as JSON under "postinfo".
                bundle.putString("postinfo", info.toJson());
                intent.putExtras(bundle);

                v.getContext().startActivity(intent);
            }
        });
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

}
