package com.drasatro.plw.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.PostDetail;
import com.drasatro.plw.component.CustomImageView;
import com.drasatro.plw.component.FormatUtils;

import java.util.List;

/**
 * 居中时间+左边消息+右边消息
 */
public class ContactMsgAdapter extends BaseListAdapter<PostDetail> {
    public static final int TYPE_LEFT = 0;// 左
    public static final int TYPE_RIGHT = 1;// 右
    public static final int TYPE_CENTER = 2;// 中
    public static final int TYPE_TEXT = 3;// 文字
    public static final int TYPE_OTHER = 4;

    /**
     * True only for the left, right and centre categories. TYPE_TEXT, TYPE_OTHER and any other
     * value return false.
     */
    public final boolean isKnownViewType(int viewType) {
        return viewType == TYPE_LEFT || viewType == TYPE_RIGHT || viewType == TYPE_CENTER;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's category is used directly as the view type. A category outside 0 to 2
        // therefore falls into the text-only branch of createViewHolder rather than failing.
        PostDetail entry = getItem(position);
        if (entry != null) {
            return entry.getCategory();
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    protected ViewHolder<PostDetail> createHolder(@NonNull ViewGroup parent, int viewType) {
        // Left bubble. It shows an optional date header, a time, optional text, and up to three
        // images with per-image masks.
        if (viewType == TYPE_LEFT) {// 左侧用户
            View contentView = this.createInflater(parent.getContext()).inflate(R.layout.adapter_contact_msg_item_left, parent, false);
            return new ViewHolder<PostDetail>(contentView) {
                TextView dateText;
                TextView timeText;
                TextView messageText;
                CustomImageView image0;
                CustomImageView image1;
                CustomImageView image2;
                ImageView mask0;
                ImageView mask1;
                ImageView mask2;
                View spacer;

                @Override
                protected void initViews(View itemView) {
                    dateText = itemView.findViewById(R.id.tv_date);
                    timeText = itemView.findViewById(R.id.tv_time);
                    messageText = itemView.findViewById(R.id.tv_text0);
                    image0 = itemView.findViewById(R.id.iv_icon0);
                    image1 = itemView.findViewById(R.id.iv_icon1);
                    image2 = itemView.findViewById(R.id.iv_icon2);
                    mask0 = itemView.findViewById(R.id.iv_mask0);
                    mask1 = itemView.findViewById(R.id.iv_mask1);
                    mask2 = itemView.findViewById(R.id.iv_mask2);
                    spacer = itemView.findViewById(R.id.spacer);

                    // One listener serves all three images. It reports the row position stored
                    // under common_key in bind, so the position must be tagged on every bind.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchItemClick(v, v.getTag(R.id.common_key));
                        }
                    };

                    image0.setOnClickListener(listener);
                    image1.setOnClickListener(listener);
                    image2.setOnClickListener(listener);
                }

                @Override
                protected void onChildClick(View v, Object data) {
                    dispatchItemClick(v, data);
                }

                @Override
                protected View findClickView(View v) {
                    return null;
                }

                @Override
                protected void bind(PostDetail item, int position) {
                    // The selected flag decides whether this row shows the date header above it.
                    // Both branches set visibility, so a recycled holder never keeps a header from
                    // an earlier row.
                    if (item.isSelected()) {// 日期标志
                        dateText.setText(FormatUtils.formatChineseDate(item.getTimestamp()));
                        dateText.setVisibility(View.VISIBLE);
                    } else {
                        dateText.setVisibility(View.GONE);
                    }
                    timeText.setText(FormatUtils.formatHourMinute(item.getTimestamp()));// 时间

                    // 文字与图片
                    List<PostDetail.ItemEntry> items = item.getItems();
                    // A null, empty or whitespace-only title hides the text. The spacer appears
                    // only when there is both text and at least one image, so it never leaves a
                    // gap beside a lone text or a lone image.
                    if (StringUtils.isNullOrTrimmedEmpty(item.getTitle())) {
                        messageText.setVisibility(View.GONE);
                        spacer.setVisibility(View.GONE);// 没有文字
                    } else {
                        messageText.setVisibility(View.VISIBLE);
                        spacer.setVisibility(items != null && !items.isEmpty() ? View.VISIBLE : View.GONE);// 有文字
                    }
                    messageText.setText(item.getTitle());
                    // Only the first three entries are shown, and any further entries are ignored.
                    // Every slot is set to visible or gone on each bind. Without that, a recycled
                    // holder would keep images from a row with more entries.
                    if (items != null && !items.isEmpty()) {
                        {// 第1项
                            PostDetail.ItemEntry entry0 = items.get(0);
                            image0.setImageUrl(entry0.getLabel());
                            image0.setVisibility(View.VISIBLE);
                            // The mask over an image is shown only when that entry's url equals
                            // "3". In all other cases it is hidden.
                            if ("3".equals(entry0.getUrl())) {
                                mask0.setVisibility(View.VISIBLE);
                            } else {
                                mask0.setVisibility(View.GONE);
                            }
                            if (items.size() > 1) {
                                PostDetail.ItemEntry entry1 = items.get(1);
                                image1.setImageUrl(entry1.getLabel());
                                image1.setVisibility(View.VISIBLE);
                                if ("3".equals(entry1.getUrl())) {
                                    mask1.setVisibility(View.VISIBLE);
                                } else {
                                    mask1.setVisibility(View.GONE);
                                }
                                if (items.size() > 2) {
                                    PostDetail.ItemEntry entry2 = items.get(2);
                                    image2.setImageUrl(entry2.getLabel());
                                    image2.setVisibility(View.VISIBLE);
                                    if ("3".equals(entry2.getUrl())) {
                                        mask2.setVisibility(View.VISIBLE);
                                    } else {
                                        mask2.setVisibility(View.GONE);
                                    }
                                } else {
                                    mask2.setVisibility(View.GONE);
                                    image2.setVisibility(View.GONE);
                                }
                            } else {
                                // With a single entry, the second and third slots, including their
                                // masks, are hidden together.
                                image1.setVisibility(View.GONE);
                                mask1.setVisibility(View.GONE);
                                mask2.setVisibility(View.GONE);
                                image2.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        image0.setVisibility(View.GONE);
                        image1.setVisibility(View.GONE);
                        image2.setVisibility(View.GONE);
                        mask0.setVisibility(View.GONE);
                        mask1.setVisibility(View.GONE);
                        mask2.setVisibility(View.GONE);
                    }

                    // 位置
                    setItemTag(position);
                    // tag
                    image0.setTag(R.id.common_key, position);
                    image1.setTag(R.id.common_key, position);
                    image2.setTag(R.id.common_key, position);
                }
            };
        } else if (viewType == TYPE_RIGHT) {// 右侧用户
            View contentView = this.createInflater(parent.getContext()).inflate(R.layout.adapter_contact_msg_item_right, parent, false);

            return new ViewHolder<PostDetail>(contentView) {
                TextView dateText;
                TextView timeText;
                TextView messageText;
                CustomImageView image0;
                CustomImageView image1;
                CustomImageView image2;
                ImageView mask0;
                ImageView mask1;
                ImageView mask2;
                TextView stateText;
                ImageView stateIcon;
                View spacer;

                @Override
                protected void initViews(View itemView) {
                    dateText = itemView.findViewById(R.id.tv_date);
                    timeText = itemView.findViewById(R.id.tv_time);
                    messageText = itemView.findViewById(R.id.tv_text0);
                    image0 = itemView.findViewById(R.id.iv_icon0);
                    image1 = itemView.findViewById(R.id.iv_icon1);
                    image2 = itemView.findViewById(R.id.iv_icon2);
                    mask0 = itemView.findViewById(R.id.iv_mask0);
                    mask1 = itemView.findViewById(R.id.iv_mask1);
                    mask2 = itemView.findViewById(R.id.iv_mask2);
                    stateText = itemView.findViewById(R.id.tv_state);
                    stateIcon = itemView.findViewById(R.id.iv_icon);
                    spacer = itemView.findViewById(R.id.spacer);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchItemClick(v, v.getTag(R.id.common_key));
                        }
                    };

                    image0.setOnClickListener(listener);
                    image1.setOnClickListener(listener);
                    image2.setOnClickListener(listener);
                }

                @Override
                protected void onChildClick(View v, Object data) {
                    dispatchItemClick(v, data);
                }

                @Override
                protected View findClickView(View v) {
                    return null;
                }

                @Override
                protected void bind(PostDetail item, int position) {
                    if (item.isSelected()) {// 日期标志
                        dateText.setText(FormatUtils.formatChineseDate(item.getTimestamp()));
                        dateText.setVisibility(View.VISIBLE);
                    } else {
                        dateText.setVisibility(View.GONE);
                    }
                    timeText.setText(FormatUtils.formatHourMinute(item.getTimestamp()));// 时间

                    // 文字与图片
                    List<PostDetail.ItemEntry> items = item.getItems();
                    // The right-side title is trimmed before display, so leading and trailing
                    // spaces are dropped. Left and centre rows show the title as it arrives.
                    String itemTitle = item.getTitle().trim();
                    if (StringUtils.isNullOrTrimmedEmpty(itemTitle)) {
                        messageText.setVisibility(View.GONE);
                        spacer.setVisibility(View.GONE);// 没有文字
                    } else {
                        messageText.setVisibility(View.VISIBLE);
                        spacer.setVisibility(items != null && !items.isEmpty() ? View.VISIBLE : View.GONE);// 有文字
                    }
                    messageText.setText(itemTitle);
                    if (items != null && !items.isEmpty()) {
                        {// 第1项
                            PostDetail.ItemEntry entry0 = items.get(0);
                            image0.setImageUrl(entry0.getLabel());
                            image0.setVisibility(View.VISIBLE);
                            if ("3".equals(entry0.getUrl())) {
                                mask0.setVisibility(View.VISIBLE);
                            } else {
                                mask0.setVisibility(View.GONE);
                            }
                            if (items.size() > 1) {
                                PostDetail.ItemEntry entry1 = items.get(1);
                                image1.setImageUrl(entry1.getLabel());
                                image1.setVisibility(View.VISIBLE);
                                if ("3".equals(entry1.getUrl())) {
                                    mask1.setVisibility(View.VISIBLE);
                                } else {
                                    mask1.setVisibility(View.GONE);
                                }
                                if (items.size() > 2) {
                                    PostDetail.ItemEntry entry2 = items.get(2);
                                    image2.setImageUrl(entry2.getLabel());
                                    image2.setVisibility(View.VISIBLE);
                                    if ("3".equals(entry2.getUrl())) {
                                        mask2.setVisibility(View.VISIBLE);
                                    } else {
                                        mask2.setVisibility(View.GONE);
                                    }
                                } else {
                                    mask2.setVisibility(View.GONE);
                                    image2.setVisibility(View.GONE);
                                }
                            } else {
                                image1.setVisibility(View.GONE);
                                mask1.setVisibility(View.GONE);
                                mask2.setVisibility(View.GONE);
                                image2.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        image0.setVisibility(View.GONE);
                        image1.setVisibility(View.GONE);
                        image2.setVisibility(View.GONE);
                        mask0.setVisibility(View.GONE);
                        mask1.setVisibility(View.GONE);
                        mask2.setVisibility(View.GONE);
                    }

                    {// 右侧消息的特有的已读未读标志
                        // A message counts as read when its timestamp is at or before the mark. An
                        // equal timestamp counts as read. For example, with a mark of 1000, a
                        // message at 1000 shows label1 and check_on2, and one at 1001 shows label2
                        // and check_off2.
                        if (item.getTimestamp() <= readTimeMark) {
                            stateText.setText(R.string.contact_msg_label1);
                            stateIcon.setImageResource(R.mipmap.check_on2);
                            stateText.setTextColor(stateText.getResources().getColor(R.color.c2));
                        } else {
                            stateText.setText(R.string.contact_msg_label2);
                            stateIcon.setImageResource(R.mipmap.check_off2);
                            stateText.setTextColor(stateText.getResources().getColor(R.color.c1));
                        }
                    }

                    // 位置
                    setItemTag(position);
                    // tag
                    image0.setTag(R.id.common_key, position);
                    image1.setTag(R.id.common_key, position);
                    image2.setTag(R.id.common_key, position);
                }
            };
        } else if (viewType == TYPE_CENTER) {// 居中提示
            View contentView = this.createInflater(parent.getContext()).inflate(R.layout.adapter_contact_msg_item_center, parent, false);
            return new ViewHolder<PostDetail>(contentView) {
                TextView timeText;
                TextView messageText;
                CustomImageView image0;
                CustomImageView image1;
                CustomImageView image2;
                ImageView mask0;
                ImageView mask1;
                ImageView mask2;
                View spacer;

                @Override
                protected void initViews(View itemView) {
                    timeText = itemView.findViewById(R.id.tv_time);
                    messageText = itemView.findViewById(R.id.tv_text0);
                    image0 = itemView.findViewById(R.id.iv_icon0);
                    image1 = itemView.findViewById(R.id.iv_icon1);
                    image2 = itemView.findViewById(R.id.iv_icon2);
                    mask0 = itemView.findViewById(R.id.iv_mask0);
                    mask1 = itemView.findViewById(R.id.iv_mask1);
                    mask2 = itemView.findViewById(R.id.iv_mask2);
                    spacer = itemView.findViewById(R.id.spacer);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchItemClick(v, v.getTag(R.id.common_key));
                        }
                    };

                    image0.setOnClickListener(listener);
                    image1.setOnClickListener(listener);
                    image2.setOnClickListener(listener);
                }

                @Override
                protected void onChildClick(View v, Object data) {
                    dispatchItemClick(v, data);
                }

                @Override
                protected void bind(PostDetail item, int position) {
                    if (item.isSelected()) {// 日期标志
                        // This row uses formatSmartTime rather than the date and time pair used by
                        // the side bubbles. The whole time line is hidden when the row is not
                        // selected.
                        timeText.setText(FormatUtils.formatSmartTime(item.getTimestamp()));
                        timeText.setVisibility(View.VISIBLE);
                    } else {
                        timeText.setVisibility(View.GONE);
                    }

                    // 文字与图片
                    List<PostDetail.ItemEntry> items = item.getItems();
                    if (StringUtils.isNullOrTrimmedEmpty(item.getTitle())) {
                        messageText.setVisibility(View.GONE);
                        spacer.setVisibility(View.GONE);// 没有文字
                    } else {
                        messageText.setVisibility(View.VISIBLE);
                        spacer.setVisibility(items != null && !items.isEmpty() ? View.VISIBLE : View.GONE);// 有文字
                    }
                    messageText.setText(item.getTitle());
                    if (items != null && !items.isEmpty()) {
                        {// 第1项
                            PostDetail.ItemEntry entry0 = items.get(0);
                            image0.setImageUrl(entry0.getLabel());
                            image0.setVisibility(View.VISIBLE);
                            if ("3".equals(entry0.getUrl())) {
                                mask0.setVisibility(View.VISIBLE);
                            } else {
                                mask0.setVisibility(View.GONE);
                            }
                            if (items.size() > 1) {
                                PostDetail.ItemEntry entry1 = items.get(1);
                                image1.setImageUrl(entry1.getLabel());
                                image1.setVisibility(View.VISIBLE);
                                if ("3".equals(entry1.getUrl())) {
                                    mask1.setVisibility(View.VISIBLE);
                                } else {
                                    mask1.setVisibility(View.GONE);
                                }
                                if (items.size() > 2) {
                                    PostDetail.ItemEntry entry2 = items.get(2);
                                    image2.setImageUrl(entry2.getLabel());
                                    image2.setVisibility(View.VISIBLE);
                                    if ("3".equals(entry2.getUrl())) {
                                        mask2.setVisibility(View.VISIBLE);
                                    } else {
                                        mask2.setVisibility(View.GONE);
                                    }
                                } else {
                                    mask2.setVisibility(View.GONE);
                                    image2.setVisibility(View.GONE);
                                }
                            } else {
                                image1.setVisibility(View.GONE);
                                mask1.setVisibility(View.GONE);
                                mask2.setVisibility(View.GONE);
                                image2.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        image0.setVisibility(View.GONE);
                        image1.setVisibility(View.GONE);
                        image2.setVisibility(View.GONE);
                        mask0.setVisibility(View.GONE);
                        mask1.setVisibility(View.GONE);
                        mask2.setVisibility(View.GONE);
                    }

                    // 位置
                    setItemTag(position);
                    // tag
                    image0.setTag(R.id.common_key, position);
                    image1.setTag(R.id.common_key, position);
                    image2.setTag(R.id.common_key, position);
                }
            };
        } else {// 其余类型只显示文字
            View contentView = this.createInflater(parent.getContext()).inflate(R.layout.adapter_contact_msg_item_text, parent, false);
            return new ViewHolder<PostDetail>(contentView) {
                TextView messageText;

                @Override
                protected void initViews(View itemView) {
                    messageText = itemView.findViewById(R.id.tv_text0);
                    messageText.setVisibility(View.VISIBLE);
                }

                @Override
                protected void bind(PostDetail item, int position) {
                    messageText.setText(item.getTitle());
                }
            };
        }
    }

    /**
     * The read boundary for right-side messages. It starts at 0 until set, so every message with a
     * positive timestamp shows the unread state.
     */
    private long readTimeMark;// 已读时间标志

    /**
     * This only stores the value. Rows that are already bound keep their old read state until they
     * are bound again.
     */
    public void setReadTimeMark(long readTimeMark) {
        this.readTimeMark = readTimeMark;
    }
}
