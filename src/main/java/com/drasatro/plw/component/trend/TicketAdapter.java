/*
 * Binds Article rows of two kinds. A row with a summary is a header that shows only that time
 * text. Any other row is a ticket row with description, author, result text, counts, action
 * buttons and a wrap of tag chips. Every click on a row's controls, and on tags in select mode,
 * goes to one ViewBinder<Integer> callback as an action code plus the adapter position. Select
 * mode gives rows a checkbox look, disables the action views and hides delete. Leaving select mode
 * clears each item's active flag. Outside select mode, tapping a chip opens a ConfirmDialog for
 * its parsed rule.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.InflaterUtils;

import app.content.Article;
import app.content.Section;
import binder.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends BaseListAdapter<Article> {
    /**
     * When true, rows show a checkbox for item.isActive(). Taps on the author text or a tag then
     * report code 4 instead of their usual action.
     */
    private boolean selectMode = false;
    /**
     * When false, every row's tag layout is hidden whatever the tag string holds.
     */
    private boolean showTags = true;

    /**
     * Receives the action code, the clicked view and the position, with codes 1 to 8 used here.
     * While it is null, row control clicks are ignored, and tag taps open the confirm dialog even
     * in select mode.
     */
    private ViewBinder<Integer> callback;

    /**
     * Rebuilds one row's chips from its raw tag string on every bind. The old chips are removed
     * first so a recycled layout does not keep the previous row's chips.
     */
    private void fillTags(FlexboxLayout layout, String raw, final int position) {
        if (StringUtils.isNullOrTrimmedEmpty(raw) || !showTags) {
            layout.setVisibility(View.GONE);
            return;
        }

        final int margin = ScreenUtils.dpToPx(5.0F);
        // One params object is shared by every chip in this row and gives each a 5dp right and top
        // margin.
        ViewGroup.MarginLayoutParams tagParams = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagParams.rightMargin = margin;
        tagParams.topMargin = margin;

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectMode() && callback != null) {
                    // The position comes from the chip's own tag, set below, because one listener
                    // serves every chip in the row.
                    int pos = (int) v.getTag(R.id.common_key1);
                    callback.bind(4, v, pos);
                } else {
                    Section.Info tag = (Section.Info) v.getTag(R.id.common_key);
                    if (tag != null) {
                        new ConfirmDialog(v.getContext(), tag).show();
                    }
                }
            }
        };

        // Tags are stored as a ';'-separated list of rules
        String[] values = raw.split(";");
        List<Section.Info> tags = new ArrayList<>();
        for (String cur : values) {
            // split drops trailing empty pieces but keeps inner ones, so "a;;b" gives three
            // pieces, each passed to parseInfo.
            tags.add(NumberFilter.parseInfo(cur));
        }

        layout.removeAllViews();

        for (Section.Info tag : tags) {
            // A chip whose category contains either marker word uses the alternate layout and the
            // selected state.
            boolean selected = !StringUtils.isNullOrTrimmedEmpty(tag.category)
                    && (tag.category.contains("排除") || tag.category.contains("开奖号码"));
            View tagView = View.inflate(layout.getContext(),
                    selected ? R.layout.view_glw_conf_item1 : R.layout.view_glw_conf_item, null);
            ImageView dot = tagView.findViewById(R.id.iv_icon);
            TextView textView = tagView.findViewById(R.id.tv_val);
            textView.setText(tag.title == null ? "" : tag.title.trim());
            // The dot shows only when rangeFlag is non-blank and not "0". "1" shows it, while "0"
            // or " " hides it.
            if (StringUtils.isNullOrTrimmedEmpty(tag.rangeFlag) || "0".equals(tag.rangeFlag)) {
                dot.setVisibility(View.GONE);
            } else {
                dot.setVisibility(View.VISIBLE);
            }
            if (selected) tagView.setSelected(true);

            tagView.setOnClickListener(clickListener);
            tagView.setTag(R.id.common_key, tag);
            tagView.setTag(R.id.common_key1, position);
            layout.addView(tagView, tagParams);
        }

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the result line from the section type. Type 11 hides it. Types 101 and 102 turn a
     * ';'-separated list of numeric codes into letter patterns. Any other type shows the subtitle
     * with its ';' removed. A null section only clears the text and leaves visibility as it was.
     */
    private void bindResultText(TextView textView, Article item) {
        if (item.getSection() == null) {
            textView.setText("");
            return;
        }
        int type = item.getSection().getType();
        if (type == 11) {
            textView.setVisibility(View.GONE);
        } else if (type == 101) {
            String title = item.getSection().getTitle();
            String[] data = title.split(";");
            // Four or more codes hide the line. Title "7;9" builds "，ABCX，AXCD", which becomes
            // "ABCX，AXCD" once the leading separator is cut.
            if (data.length >= 4) {
                textView.setVisibility(View.GONE);
            } else {
                StringBuilder builder = new StringBuilder();
                try {
                    for (String cur : data) {
                        // A non-numeric piece ends the loop there, but the patterns built before
                        // it are still shown. Codes outside 7 to 10 add nothing.
                        int val = Integer.parseInt(cur);
                        if (7 == val) {
                            builder.append("，").append("ABCX");
                        } else if (8 == val) {
                            builder.append("，").append("ABXD");
                        } else if (9 == val) {
                            builder.append("，").append("AXCD");
                        } else if (10 == val) {
                            builder.append("，").append("XBCD");
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String resultString = builder.toString();
                // Each pattern is prefixed with the full-width comma, so only the leading one has
                // to be dropped.
                if (resultString.startsWith("，")) {
                    resultString = resultString.substring(1);
                }
                textView.setText(resultString);
                textView.setVisibility(View.VISIBLE);
            }
        } else if (type == 102) {
            String title = item.getSection().getTitle();
            String[] data = title.split(";");
            // Six or more codes hide the line. Fewer are mapped as for type 101 but with codes 1
            // to 6, so "3;5" gives "ABXX，XBXD".
            if (data.length >= 6) {
                textView.setVisibility(View.GONE);
            } else {
                StringBuilder builder = new StringBuilder();
                try {
                    for (String cur : data) {
                        int val = Integer.parseInt(cur);
                        if (3 == val) {
                            builder.append("，").append("ABXX");
                        } else if (1 == val) {
                            builder.append("，").append("AXXD");
                        } else if (2 == val) {
                            builder.append("，").append("XBCX");
                        } else if (4 == val) {
                            builder.append("，").append("AXCX");
                        } else if (6 == val) {
                            builder.append("，").append("XXCD");
                        } else if (5 == val) {
                            builder.append("，").append("XBXD");
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String resultString = builder.toString();
                if (resultString.startsWith("，")) {
                    resultString = resultString.substring(1);
                }
                textView.setText(resultString);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            String subtitle = item.getSection().getSubtitle();
            if (!StringUtils.isNullOrTrimmedEmpty(subtitle)) {
                // "1;3;5" becomes "135", which is shown because its length is not 10.
                subtitle = subtitle.replaceAll(";", "");
                // All ten digits present: nothing worth showing
                if (subtitle.length() == 10) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(subtitle);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    protected ViewHolder<Article> createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for correct layout params but not attached, as RecyclerView
        // attaches the view itself.
        View view = InflaterUtils.getLayoutInflater(parent.getContext())
                .inflate(R.layout.adapter_glw_list_item, parent, false);
        return new ViewHolder<Article>(view) {
            TextView timeView;
            TextView text0View;
            TextView text1View;
            TextView text2View;
            ImageView selectIcon;
            TextView text3View;
            TextView customView;
            FlexboxLayout flexLayout;
            View contentView;

            View deleteView;
            View action0View;
            TextView action1View;
            View action2View;
            View action3View;
            View item0View;

            @Override
            protected void initViews(View itemView) {
                timeView = itemView.findViewById(R.id.tv_time);
                text0View = itemView.findViewById(R.id.tv_text0);
                text3View = itemView.findViewById(R.id.tv_text3);
                text1View = itemView.findViewById(R.id.tv_text1);
                text2View = itemView.findViewById(R.id.tv_text2);
                selectIcon = itemView.findViewById(R.id.iv_select);
                flexLayout = itemView.findViewById(R.id.view_flex);
                contentView = itemView.findViewById(R.id.layout_content);

                // Forwards clicks to the callback with an action code and the item position
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores clicks while no callback is set, and clicks on views whose
                        // position tag has not been set yet.
                        if (callback == null) return;
                        Object object = v.getTag(R.id.common_key);
                        if (object == null) return;
                        int id = v.getId();
                        int tag = (int) object;
                        // Codes: 1 delete, 2 and 3 the first two actions, 4 the select toggle, 5
                        // the author text, 6 and 7 the last two actions, 8 the item0 block.
                        if (id == R.id.iv_delete) {
                            callback.bind(1, v, tag);
                        } else if (id == R.id.tv_action0) {
                            callback.bind(2, v, tag);
                        } else if (id == R.id.tv_action1) {
                            callback.bind(3, v, tag);
                        } else if (id == R.id.iv_select) {
                            callback.bind(4, v, tag);
                        } else if (id == R.id.tv_text2) {
                            // In select mode a tap on the author text toggles selection like the
                            // checkbox (4). Otherwise it reports 5.
                            if (getSelectMode()) {
                                callback.bind(4, v, tag);
                            } else {
                                callback.bind(5, v, tag);
                            }
                        } else if (id == R.id.tv_action2) {
                            callback.bind(6, v, tag);
                        } else if (id == R.id.tv_action3) {
                            callback.bind(7, v, tag);
                        } else if (id == R.id.layout_item0) {
                            callback.bind(8, v, tag);
                        }
                    }
                };

                deleteView = itemView.findViewById(R.id.iv_delete);
                deleteView.setOnClickListener(clickListener);

                action0View = itemView.findViewById(R.id.tv_action0);
                action1View = itemView.findViewById(R.id.tv_action1);
                action2View = itemView.findViewById(R.id.tv_action2);
                action3View = itemView.findViewById(R.id.tv_action3);
                item0View = itemView.findViewById(R.id.layout_item0);
                customView = itemView.findViewById(R.id.tv_custom);

                action0View.setOnClickListener(clickListener);
                action1View.setOnClickListener(clickListener);
                selectIcon.setOnClickListener(clickListener);
                text2View.setOnClickListener(clickListener);
                action2View.setOnClickListener(clickListener);
                action3View.setOnClickListener(clickListener);
                item0View.setOnClickListener(clickListener);

                // Starts selected to match the non-select-mode state that bind restores.
                action0View.setSelected(true);
            }

            @Override
            protected void onChildClick(View v, Object item) {
                dispatchItemClick(v, item);
            }

            @Override
            protected void bind(final Article item, int position) {
                // A non-empty summary marks a header row that only shows the time
                if (!StringUtils.isNullOrTrimmedEmpty(item.getSummary())) {
                    timeView.setText(item.getSummary());
                    timeView.setVisibility(View.VISIBLE);
                    selectIcon.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    item0View.setVisibility(View.GONE);
                    action3View.setVisibility(View.GONE);
                } else {
                    timeView.setVisibility(View.GONE);

                    contentView.setVisibility(View.VISIBLE);
                    // Ticket rows need a non-null section. Its type also decides below whether
                    // action3 is shown.
                    int type = item.getSection().getType();
                    if (!StringUtils.isNullOrTrimmedEmpty(item.getUrl())) {
                        item0View.setVisibility(View.VISIBLE);
                        // The url field holds a ','-separated list, and the label shows how many
                        // pieces it has, so "a,b,c" shows 3.
                        customView.setText(customView.getContext()
                                .getString(R.string.glw_detail_label37, item.getUrl().split(",").length));
                    } else {
                        item0View.setVisibility(View.GONE);
                        customView.setText("");
                    }
                    text0View.setText(item.getDescription());
                    bindResultText(text3View, item);
                    text2View.setText(item.getAuthor());
                    action1View.setText(action1View.getContext()
                            .getString(R.string.glw_list_label5, item.getCount()));
                    text1View.setText(RuleRecordDao.formatTime(item.getTimestamp()));

                    // Disabled views do not fire their click listeners, so in select mode only the
                    // checkbox, the author text and the tags react.
                    if (selectMode) {
                        selectIcon.setVisibility(View.VISIBLE);
                        if (item.isActive()) {
                            selectIcon.setImageResource(R.mipmap.check_on3);
                        } else {
                            selectIcon.setImageResource(R.mipmap.check_off_white);
                        }
                        action0View.setSelected(false);
                        action0View.setEnabled(false);
                        action1View.setEnabled(false);
                        action2View.setEnabled(false);
                        action3View.setEnabled(false);
                        item0View.setEnabled(false);
                        deleteView.setVisibility(View.GONE);
                    } else {
                        selectIcon.setVisibility(View.GONE);
                        action0View.setSelected(true);
                        action0View.setEnabled(true);
                        action1View.setEnabled(true);
                        action2View.setEnabled(true);
                        action3View.setEnabled(true);
                        item0View.setEnabled(true);
                        deleteView.setVisibility(View.VISIBLE);
                    }
                    // action3 is hidden only for section type -2.
                    action3View.setVisibility(type != -2 ? View.VISIBLE : View.GONE);
                    fillTags(flexLayout, item.getTag(), position);
                }

                // Position tags are refreshed on every bind, including header rows, because a
                // holder is reused for different positions and row kinds.
                selectIcon.setTag(R.id.common_key, position);
                action0View.setTag(R.id.common_key, position);
                action1View.setTag(R.id.common_key, position);
                action2View.setTag(R.id.common_key, position);
                action3View.setTag(R.id.common_key, position);
                deleteView.setTag(R.id.common_key, position);
                text2View.setTag(R.id.common_key, position);
                item0View.setTag(R.id.common_key, position);
                setItemTag(position);
            }
        };
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setShowTags(boolean showTags) {
        this.showTags = showTags;
        notifyDataSetChanged();
    }

    public void setCallback(ViewBinder<Integer> callback) {
        this.callback = callback;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
        if (!selectMode) {
            if (getItemCount() > 0) {
                for (Article item : getItems()) {
                    item.setActive(false);
                }
            }
        }
    }
}
