/*
 * Shows search results as rows of five text cells plus a detail cell, followed by a footer. VIP
 * rows show the upcoming issue label and a notice that the draw is pending. Other rows show the
 * author or update time, a title, a subtitle whose first four characters are colored by four
 * flags, and a count that is emphasized when it equals currentIssue. showExtra and currentIssue
 * are read during binding, so changing them needs a rebind. Rows have no click handling.
 */
package com.drasatro.plw.adapter;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.search.SearchResultItem;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.PlwRecordLoader;

public class SearchResultAdapter extends HeaderFooterAdapter<SearchResultItem> {
    private int currentIssue;
    /**
     * One builder is reused by every bind to assemble the subtitle markup, and it is cleared
     * before each use.
     */
    private StringBuilder builder = new StringBuilder();
    private String currentIssueText;

    private boolean showExtra;
    private boolean compact;

    public SearchResultAdapter() {
        super(0, R.layout.adapter_prize_footer);
        // Falls back to a fixed label when the next issue is null or blank.
        currentIssueText = PlwRecordLoader.getNextIssue();
        if (StringUtils.isNullOrTrimmedEmpty(currentIssueText)) {
            currentIssueText = "本期";
        }
    }

    @Override
    protected ViewHolder<SearchResultItem> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = createInflater(parent.getContext()).inflate(R.layout.adapter_search_result_item, parent, false);

        return new ViewHolder<SearchResultItem>(view) {
            private TextView prize0Text, prize1Text, prize2Text, prize3Text, prize4Text;
            private TextView detailText;

            @Override
            protected void initViews(View rootView) {
                prize0Text = (TextView) rootView.findViewById(R.id.tv_val0);
                prize1Text = (TextView) rootView.findViewById(R.id.tv_val1);
                prize2Text = (TextView) rootView.findViewById(R.id.tv_val2);
                prize3Text = (TextView) rootView.findViewById(R.id.tv_val3);
                prize4Text = (TextView) rootView.findViewById(R.id.tv_val4);
                detailText = (TextView) rootView.findViewById(R.id.tv_detail);
                // Letter spacing is set once per holder, not on each bind.
                prize2Text.setLetterSpacing(0.2f);
                detailText.setLetterSpacing(0.1f);
            }

            @Override
            protected View findClickView(View rootView) {
                // Returning null means the base holder attaches no click listener to rows.
                return null;
            }

            @Override
            protected void bind(SearchResultItem data, int position) {
                if (data.isVip()) {
                    prize0Text.setText(currentIssueText);
                    // VIP rows hide the title cell, so the non-VIP path below must make it visible
                    // again on recycled views.
                    prize1Text.setVisibility(View.GONE);
                    prize2Text.setText(Html.fromHtml("<font color='#fd3d44'>本期待开奖</font>"));
                    prize3Text.getPaint().setFakeBoldText(false);
                    // The VIP path marks the current issue with a bold typeface after turning fake
                    // bold off, so a recycled view doesn't keep the other path's styling.
                    if (data.getCount() == currentIssue) {
                        prize3Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        prize3Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    prize3Text.setText(String.valueOf(data.getCount()));
                    detailText.setText("");
                    prize4Text.setText("");
                    // Returns early so the subtitle and count logic below never runs for VIP rows.
                    return;
                } else {
                    if (showExtra) {
                        prize0Text.setText(String.valueOf(data.getUpdateTime()));
                        prize4Text.setText("(" + data.getAuthor() + ")");
                    } else {
                        prize0Text.setText(data.getAuthor());
                        prize4Text.setText("");
                    }
                }
                prize1Text.setVisibility(View.VISIBLE);
                prize1Text.setText(data.getTitle());

                String subtitle = data.getSubtitle();
                // A subtitle that is null or has four characters or fewer is shown plain with an
                // empty detail cell, which also keeps the charAt(3) calls below in range.
                if (subtitle == null || subtitle.length() <= 4) {
                    detailText.setText("");
                    prize2Text.setText(subtitle);
                } else {
                    // Highlight each of the first four characters whose flag is set
                    builder.delete(0, builder.length());
                    // hasDetail, hasPrice, isExpired and isSelected each color one of the first
                    // four characters red; for example, subtitle "12345" with only hasPrice set
                    // builds markup where only the 2 is red.
                    if (data.hasDetail()) {
                        builder.append("<font color='#fd3d44'>").append(subtitle.charAt(0)).append("</font>");
                    } else {
                        builder.append(subtitle.charAt(0));
                    }

                    if (data.hasPrice()) {
                        builder.append("<font color='#fd3d44'>").append(subtitle.charAt(1)).append("</font>");
                    } else {
                        builder.append(subtitle.charAt(1));
                    }

                    if (data.isExpired()) {
                        builder.append("<font color='#fd3d44'>").append(subtitle.charAt(2)).append("</font>");
                    } else {
                        builder.append(subtitle.charAt(2));
                    }

                    if (data.isSelected()) {
                        builder.append("<font color='#fd3d44'>").append(subtitle.charAt(3)).append("</font>");
                    } else {
                        builder.append(subtitle.charAt(3));
                    }
                    builder.append(subtitle.substring(4));
                    prize2Text.setText(Html.fromHtml(builder.toString()));
                    detailText.setText(data.getTag());
                }

                // Non-VIP rows always reset the typeface to normal and mark the current issue with
                // fake bold instead.
                prize3Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (data.getCount() == currentIssue) {
                    prize3Text.getPaint().setFakeBoldText(true);
                } else {
                    prize3Text.getPaint().setFakeBoldText(false);
                }
                prize3Text.setText(String.valueOf(data.getCount()));
            }
        };
    }


    @Override
    protected void onFooterViewInit(View view) {
        super.onFooterViewInit(view);
    }

    /**
     * Affects only rows bound after the call.
     */
    public void setCurrentIssue(int currentIssue) {
        this.currentIssue = currentIssue;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

}
