/*
 * Shows recommended expert entries in a list. Each row has an avatar, a name, a max value, a
 * return rate and an expert badge, and there can be an optional footer that opens the full list
 * screen. The base adapter creates item holders through createItemViewHolder and fills each row
 * through bind. Avatar clicks go to the listener given to setClickListener, with the row's
 * UserBean stored on the avatar as a view tag. Other child clicks go through dispatchItemClick.
 * The footer's click reads type and typeDesc from the first item, so it only works once the list
 * holds data.
 */
package com.drasatro.plw.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActDashiMoreV3;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.HomeData2;
import com.drasatro.lottery.bean.UserBean;

public class DashiRecommendAdapter extends HeaderFooterAdapter<HomeData2.DashiEntry> {

    private final ImageLoader imageLoader;

    /**
     * When isFooter is false, 0 is passed for the footer layout as well. The image loader is built
     * once here with the head-image cache and is shared by every row.
     */
    public DashiRecommendAdapter(Context context, boolean isFooter) {
        super(0, isFooter ? R.layout.adapter_cyq_ds_recommend_footer : 0);
        imageLoader = new ImageLoader(context, AppConstants.CacheType.HEAD_CACHE);
    }

    @Override
    protected ViewHolder<HomeData2.DashiEntry> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cyq_ds_recommend_item, parent, false);
        // Views are looked up once in initViews and reused on every bind as the holder is
        // recycled.
        return new ViewHolder<HomeData2.DashiEntry>(contentView) {
            ImageView daRenIcon;
            CircleHeadImageWithVipTag headView;
            TextView nameText;
            TextView maxText;
            TextView returnText;

            @Override
            protected void initViews(View itemView) {
                daRenIcon = itemView.findViewById(R.id.iv_daren);
                headView = itemView.findViewById(R.id.imgHead);
                nameText = itemView.findViewById(R.id.tv_name);
                maxText = itemView.findViewById(R.id.tv_max);
                returnText = itemView.findViewById(R.id.tv_return);
            }

            @Override
            protected void onChildClick(View v, Object data) {
                dispatchItemClick(v, data);
            }

            @Override
            protected void bind(HomeData2.DashiEntry item, int position) {
                // 位置
                setItemTag(position);

                UserBean user = item.user;
                // The thumbnail etag is passed along with the URL, and default_head is the
                // placeholder. item.user and its ossThumb must be non-null, or this line throws.
                imageLoader.display(
                        user.ossThumb.url, headView,
                        imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, user.ossThumb.etag)
                );
                nameText.setText(user.name);
                maxText.setText(item.max);
                // Both branches set the text so a recycled row never keeps the previous item's
                // rate. For example, a returnRate of "12.5" shows as 回报率：12.5%, and null or empty
                // shows nothing.
                if (!TextUtils.isEmpty(item.returnRate)) {
                    returnText.setText("回报率：" + item.returnRate + "%");
                } else {
                    returnText.setText("");
                }
                // Only the exact string "1" shows the badge; null or any other value hides it,
                // which also resets recycled rows.
                if ("1".equals(user.isDaren)) {
                    daRenIcon.setVisibility(View.VISIBLE);
                } else {
                    daRenIcon.setVisibility(View.GONE);
                }

                // The listener is read at bind time, so one set later reaches rows only when they
                // are bound again. If it is still null, the avatar gets no click action.
                headView.setTag(R.id.tag_data_first, user);
                headView.setOnClickListener(clickListener);
            }
        };
    }

    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onFooterViewInit(View footer) {
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), ActDashiMoreV3.class);
                // Type and description are taken from the first item. With an empty list the click
                // does nothing and no screen opens.
                HomeData2.DashiEntry entry = getItem(0);
                if (entry != null) {
                    intent.putExtra("type", entry.type);
                    intent.putExtra("typeDesc", entry.typeDesc);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }
}
