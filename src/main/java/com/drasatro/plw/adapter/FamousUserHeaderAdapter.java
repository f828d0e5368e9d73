/*
 * Shows users as rows of head image and name, with a fixed header in front that starts
 * ActMingrenbang when tapped. Every row loads its head image through one ImageLoader built with
 * the head cache type, and each head view keeps its bound UserBean as a tag.
 */
package com.drasatro.plw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActMingrenbang;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.UserBean;

/**
 * Header-only list of users. The header layout is passed as headerLayoutId, and 0 disables the
 * footer.
 */
public class FamousUserHeaderAdapter extends HeaderFooterAdapter<UserBean> {
    /**
     * Created once from the constructor's context and shared by every row, so all rows go through
     * the same head cache.
     */
    private final ImageLoader imageLoader;
    private View.OnClickListener headClickListener;
    public FamousUserHeaderAdapter(Context context) {
        super(R.layout.fragment_channel_guanzhu_header_user_view_header,0);
        imageLoader = new ImageLoader(context, AppConstants.CacheType.HEAD_CACHE);
    }

    @Override
    protected ViewHolder<UserBean> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_channel_guanzhu_header_user_view, parent, false);
        return new ViewHolder<UserBean>(contentView) {
            CircleHeadImageWithVipTag headImage;
            TextView nameView;

            @Override
            protected void initViews(View view) {
                headImage = view.findViewById(R.id.imgHead);
                nameView = view.findViewById(R.id.name);
            }

            @Override
            protected void onChildClick(View child, Object data) {
                dispatchItemClick(child,data);
            }

            @Override
            protected void bind(UserBean data, int position) {
                setItemTag(position);
                // Passes the thumbnail URL and its etag, with the default head drawable as the
                // placeholder.
                imageLoader.display(data.ossThumb.url, headImage, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, data.ossThumb.etag));
                nameView.setText(data.name);
                // Stores the whole UserBean rather than a position, so whatever reads
                // tag_data_first from this view gets the item directly.
                headImage.setTag(R.id.tag_data_first,data);
            }
        };
    }

    @Override
    protected void onHeaderViewInit(View view) {
        // The whole header view is the tap target. The activity starts from the header's own
        // context and gets no extras.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), ActMingrenbang.class);
                view.getContext().startActivity(intent);
            }
        });
    }

    public void setHeadClickListener(View.OnClickListener headClickListener) {
        this.headClickListener = headClickListener;
    }
}
