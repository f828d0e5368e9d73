/*
 * Shows bet items as rows of avatar and name, and turns a tap on either into an item click that
 * carries the row position. The footer holds one text view whose text can be set before or after
 * the footer is inflated. Tapping the footer starts a screen that gets the stored type and
 * description as extras. The footer click reads those fields when it fires, so a later
 * setFooterData call changes where the next tap leads.
 */
package com.drasatro.plw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActDashiMoreV3;
import com.drasatro.lottery.bean.BetRecord;
import com.drasatro.plw.component.CustomCircleImageView;

/**
 * Footer-only list: 0 disables the header, and the footer layout is passed as footerLayoutId. The
 * footer's text and target activity come from setFooterData.
 */
public class CommentHeadAdapter extends HeaderFooterAdapter<BetRecord.BetItem> {
    private boolean footerVisible;
    private int moreType;
    private String moreTypeDesc;
    private String footerText;
    private int commentCount;
    private TextView footerView;

    /**
     * With no header, toDataPosition returns its input, so the adapter positions stored on row
     * views below are also data positions; for example, the third row stores 2 either way.
     */
    public CommentHeadAdapter() {
        super(0, R.layout.adapter_comment_recommend_foot);
    }

    private void bindTagImage(ImageView imgTag, String userTag, boolean daren) {
        if (daren) {
            imgTag.setVisibility(View.VISIBLE);
            imgTag.setImageResource(R.mipmap.tag_dr);
            return;
        }
        if (StringUtils.isEmpty(userTag)) {
            imgTag.setVisibility(View.GONE);
        } else {
            String substring = userTag.split(";")[0];
            if (StringUtils.isEmpty(substring)) {
                imgTag.setVisibility(View.GONE);
            } else {
                imgTag.setVisibility(View.VISIBLE);
                Integer.parseInt(substring);
            }
        }
    }

    @Override
    protected ViewHolder<BetRecord.BetItem> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = createInflater(parent.getContext()).inflate(R.layout.adapter_comment_head_item, parent, false);
        return new ViewHolder<BetRecord.BetItem>(view) {
            private CustomCircleImageView photoView;
            private TextView nameView;
            private ImageView tagView;
            private ImageView levelView;
            private TextView timeView;
            private TextView subtitleView;

            @Override
            protected void initViews(View view) {
                photoView = view.findViewById(R.id.iv_photo);
                levelView = view.findViewById(R.id.iv_level);
                nameView = view.findViewById(R.id.tv_name);
                subtitleView = view.findViewById(R.id.tv_subtitle);
                tagView = view.findViewById(R.id.iv_tag);
                timeView = view.findViewById(R.id.tv_time);
                // One listener serves both the avatar and the name. It reads the position that
                // bind stored under tag_data_first and forwards that position, not the item, so
                // the click receiver must look the item up.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag(R.id.tag_data_first);
                        dispatchItemClick(v, tag);
                    }
                };
                photoView.setOnClickListener(listener);
                nameView.setOnClickListener(listener);
            }

            @Override
            protected void onChildClick(View child, Object data) {
                dispatchItemClick(child, data);
            }

            @Override
            protected void bind(BetRecord.BetItem data, int position) {
                setItemTag(position);
                photoView.loadImageWithPlaceholders(
                        data.getContent().ossThumb.url, R.drawable.default_head,
                        R.drawable.default_head);
                levelView.setVisibility(View.GONE);
                // Only the exact string "1" counts as daren; null or any other value leaves the
                // name unselected. The selected state is set on every bind, so a recycled row
                // never keeps an old value.
                boolean daren = "1".equals(data.getContent().isDaren);
                nameView.setText(data.getContent().name);
                nameView.setSelected(daren);
                // Tags are rewritten on every bind because recycled views move to new positions,
                // and the click listener above depends on them.
                photoView.setTag(R.id.tag_data_first, position);
                nameView.setTag(R.id.tag_data_first, position);
            }
        };
    }

    @Override
    protected void onFooterViewInit(View view) {
        // Visibility is chosen only when the footer view is created: a null or empty footerText
        // hides it. A later setFooterData call changes only the text.
        view.setVisibility(StringUtils.isEmpty(footerText) ? View.GONE : View.VISIBLE);
        // Kept so that setFooterData can push new text into a footer that is already inflated.
        footerView = view.findViewById(R.id.tv_foot);
        footerView.setText(footerText);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null) {
                    return;
                }
                openMoreActivity(v.getContext());
            }
        });
    }

    /**
     * Reads moreType and moreTypeDesc at call time and sends the type as a string extra, so type 5
     * becomes "5". Any exception from building or starting the activity is caught and only
     * printed, such as an activity that is not declared.
     */
    public final void openMoreActivity(Context context) {
        try {
            Intent intent = new Intent(context, ActDashiMoreV3.class);
            intent.putExtra("type", String.valueOf(moreType));
            intent.putExtra("typeDesc", moreTypeDesc);
            context.startActivity(intent );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the values for the footer's next tap. The text reaches the screen right away only if
     * the footer is already inflated; otherwise onFooterViewInit applies it.
     */
    public void setFooterData(String title, int type, String typeDesc) {
        this.footerText = title;
        this.moreType = type;
        this.moreTypeDesc = typeDesc;
        if (footerView != null){
            footerView.setText(title);
        }
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }
}
