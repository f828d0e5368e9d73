/*
 * Lists recommended users, each with avatar, name, fan count, return rate, a daren badge and a
 * follow action. Each row hands its user to the click handlers through view tags: the follow area
 * carries the UserBean as its plain tag, and the avatar carries it under tag_data_first. The three
 * listeners are stored through setters and attached at bind time, so they must be set before rows
 * bind. Row clicks go through dispatchItemClick.
 */
package com.drasatro.plw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActSearchCircle;

public class SearchRecommendAdapter extends ListDataAdapter<ActSearchCircle.RecommendItem> {

    private ImageLoader imageLoader;

    private ActSearchCircle.OnFollowClickListener onFollowClickListener;
    private ActSearchCircle.OnFollowedClickListener onFollowedClickListener;

    private View.OnClickListener onHeadClickListener;

    public SearchRecommendAdapter(Context context) {
        imageLoader = new ImageLoader(context, AppConstants.CacheType.HEAD_CACHE);
    }

    @Override
    @NonNull
    protected ItemViewHolder<ActSearchCircle.RecommendItem> createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_recommend_item, parent, false);

        return new ItemViewHolder<ActSearchCircle.RecommendItem>(view) {
            ImageView darenIcon;
            CircleHeadImageWithVipTag headImage;
            TextView nameText, fansText, returnRateText, followText;
            ImageView followIcon;
            View actionView;

            @Override
            protected void initViews(View rootView) {
                darenIcon = (ImageView) rootView.findViewById(R.id.iv_daren);
                headImage = (CircleHeadImageWithVipTag) rootView.findViewById(R.id.imgHead);
                nameText = (TextView) rootView.findViewById(R.id.tv_name);
                fansText = (TextView) rootView.findViewById(R.id.tv_fans);
                returnRateText = (TextView) rootView.findViewById(R.id.tv_return);

                followIcon = (ImageView) rootView.findViewById(R.id.iv_icon0);
                followText = (TextView) rootView.findViewById(R.id.tv_atte);
                actionView = rootView.findViewById(R.id.layout_action);
            }

            @Override
            protected void onItemClick(View child, Object position) {
                // Row clicks reach the adapter's ItemClickListener with the position passed to
                // setClickTag in bindData.
                dispatchItemClick(child, position);
            }

            @Override
            protected void bindData(ActSearchCircle.RecommendItem data, int position) {
                setClickTag(position);

                // The avatar always comes from ossThumb, with no fallback to another image, and
                // its load passes that thumbnail's etag.
                final UserBean user = data.user;
                // image
                imageLoader.display(user.ossThumb.url, headImage, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, user.ossThumb.etag));
                // text
                nameText.setText(user.name);
                // Fan count and return rate are shown as received, and the return rate is followed
                // by a percent sign.
                fansText.setText("粉丝 " + user.fans);
                returnRateText.setText("回报率：" + data.returnRate + "%");

                if ("1".equals(user.isDaren)) {
                    darenIcon.setVisibility(View.VISIBLE);
                } else {
                    darenIcon.setVisibility(View.GONE);
                }

                // 添加关注
                if (TextUtils.isEmpty(user.rel) || "0".equals(user.rel)) {
                    // An empty or "0" rel counts as not followed: the follow icon shows, the label
                    // is enabled, and the follow listener handles taps.
                    followIcon.setVisibility(View.VISIBLE);
                    followText.setText(R.string.str_jiaguanzhu);
                    followText.setEnabled(true);
                    actionView.setOnClickListener(onFollowClickListener);
                } else {
                    // Any other rel value counts as already followed, so taps go to the followed
                    // listener instead.
                    followIcon.setVisibility(View.GONE);
                    followText.setText(R.string.search_result_item_add_already_atte);
                    followText.setEnabled(false);
                    actionView.setOnClickListener(onFollowedClickListener);
                }
                // Set on every bind, so on a recycled row the listeners always see the user now
                // shown there.
                actionView.setTag(user);


                headImage.setTag(R.id.tag_data_first, user);
                // A listener set later through setOnHeadClickListener reaches only rows bound
                // after that call.
                headImage.setOnClickListener(onHeadClickListener);
            }

        };
    }


    public void setOnFollowClickListener(ActSearchCircle.OnFollowClickListener l) {
        this.onFollowClickListener = l;
    }

    public void setOnFollowedClickListener(ActSearchCircle.OnFollowedClickListener l) {
        this.onFollowedClickListener = l;
    }

    public void setOnHeadClickListener(View.OnClickListener l) {
        this.onHeadClickListener = l;
    }
}
