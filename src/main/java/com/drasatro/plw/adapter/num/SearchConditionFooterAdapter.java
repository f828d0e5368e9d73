/*
 * Renders ResultSet.ResultRow items as search-condition rows in a list that ends with a footer
 * view whose height can be changed later. Each row's view holder looks up its views once in
 * initViews. bind then switches parts of the row on or off from that row's data. A placeholder row
 * shows only the empty label and group layout. Otherwise the number cells, value cells, interval
 * line and label pair each appear only when the row has data for them. Child clicks are forwarded
 * to the adapter's dispatchItemClick. The extended flag, fixed at construction, sets whether rows
 * have five or seven number cells.
 */
package com.drasatro.plw.adapter.num;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.HeaderFooterAdapter;
import com.drasatro.plw.component.InflaterUtils;

import model.ResultSet;

public class SearchConditionFooterAdapter extends HeaderFooterAdapter<ResultSet.ResultRow> {
    private View footerView;
    /**
     * Fixed at construction. It sets how many number cells each row has, so rows bound here must
     * not carry more numbers than that.
     */
    private final boolean extended;

    public SearchConditionFooterAdapter(boolean extended) {
        super(R.layout.adapter_search_condition_foot, 0);
        this.extended = extended;
    }

    @Override
    protected BaseListAdapter.ViewHolder<ResultSet.ResultRow> createItemViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = InflaterUtils.getLayoutInflater(viewGroup.getContext())
                .inflate(R.layout.adapter_search_condition_item, viewGroup, false);
        return new BaseListAdapter.ViewHolder<ResultSet.ResultRow>(view) {
            TextView firstText;
            TextView secondText;
            TextView thirdText;
            View groupLayout;
            TextView[] textViews;
            TextView[] valueViews;
            View itemLayout;
            TextView intervalText;
            View dividerView;
            View itemLayout1;
            TextView leftLabel;
            TextView rightLabel;
            TextView emptyText;

            @Override
            protected void initViews(View itemView) {
                firstText = itemView.findViewById(R.id.tv_text0);
                secondText = itemView.findViewById(R.id.tv_text1);
                thirdText = itemView.findViewById(R.id.tv_text2);
                // Five cells (tv_text3 to tv_text7), or seven when extended (adding tv_text8 and
                // tv_text9). bind indexes this array by position in getNumbers(), so a row's
                // number count must not exceed its length.
                textViews = new TextView[extended ? 7 : 5];
                textViews[0] = itemView.findViewById(R.id.tv_text3);
                textViews[1] = itemView.findViewById(R.id.tv_text4);
                textViews[2] = itemView.findViewById(R.id.tv_text5);
                textViews[3] = itemView.findViewById(R.id.tv_text6);
                textViews[4] = itemView.findViewById(R.id.tv_text7);
                if (extended) {
                    textViews[5] = itemView.findViewById(R.id.tv_text8);
                    textViews[6] = itemView.findViewById(R.id.tv_text9);
                }
                groupLayout = itemView.findViewById(R.id.layout_group);
                itemLayout = itemView.findViewById(R.id.layout_item0);
                // Always seven value cells whatever extended is. bind fills as many as the row's
                // values array holds, up to seven.
                valueViews = new TextView[7];
                valueViews[0] = itemView.findViewById(R.id.tv_val0);
                valueViews[1] = itemView.findViewById(R.id.tv_val1);
                valueViews[2] = itemView.findViewById(R.id.tv_val2);
                valueViews[3] = itemView.findViewById(R.id.tv_val3);
                valueViews[4] = itemView.findViewById(R.id.tv_val4);
                valueViews[5] = itemView.findViewById(R.id.tv_val5);
                valueViews[6] = itemView.findViewById(R.id.tv_val6);
                intervalText = itemView.findViewById(R.id.tv_text10);
                dividerView = itemView.findViewById(R.id.line3);
                itemLayout1 = itemView.findViewById(R.id.layout_item1);
                leftLabel = itemView.findViewById(R.id.tv_label0);
                rightLabel = itemView.findViewById(R.id.tv_label1);
                emptyText = itemView.findViewById(R.id.tv_label2);
            }

            @Override
            protected void onChildClick(View v, Object clickData) {
                SearchConditionFooterAdapter.this.dispatchItemClick(v, clickData);
            }

            @Override
            protected void bind(ResultSet.ResultRow bean, int position) {
                // Runs before the placeholder branch, so placeholder rows are tagged with their
                // position too.
                setItemTag(position);
                firstText.setText(bean.getFirstText());
                thirdText.setText(bean.getThirdText());
                secondText.setText(bean.getSecondText());
                // For a placeholder row, every number cell, value block, interval line and label
                // pair is hidden. Only the empty label and group layout are shown, and returning
                // here skips all the data-driven visibility below.
                if (bean.isPlaceholder()) {
                    emptyText.setVisibility(View.VISIBLE);
                    intervalText.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    itemLayout.setVisibility(View.GONE);
                    itemLayout1.setVisibility(View.GONE);
                    for (TextView textView : textViews) {
                        textView.setVisibility(View.GONE);
                    }
                    groupLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // Needed because a recycled view may last have shown a placeholder, which left
                // this label visible.
                emptyText.setVisibility(View.GONE);
                int[] numbers = bean.getNumbers();
                if (numbers != null && numbers.length > 0) {
                    // Only the first numbers.length cells are updated here. Cells beyond that keep
                    // the visibility, text and selection from whatever row the view last showed.
                    for (int i = 0; i < numbers.length; i++) {
                        textViews[i].setVisibility(View.VISIBLE);
                        textViews[i].setText(String.valueOf(numbers[i]));
                        // A cell is selected only when the flags array exists, covers index i and
                        // holds 1 there. Example: numbers {3, 5, 8} with flags {1, 0} selects only
                        // the first cell, and the third falls outside the flags, so it is
                        // unselected.
                        if (bean.getSelectedFlags() == null || i >= bean.getSelectedFlags().length) {
                            textViews[i].setSelected(false);
                        } else {
                            textViews[i].setSelected(bean.getSelectedFlags()[i] == 1);
                        }
                    }
                    groupLayout.setVisibility(View.VISIBLE);
                } else {
                    groupLayout.setVisibility(View.GONE);
                }
                // All seven cells are cleared first, so text from a longer previous row doesn't
                // linger. The first four values are read without a length check, so a row with
                // values needs at least four. A "-" entry shows as blank. Example:
                // {"1","-","3","4","5"} fills cells 0 to 4 with 1, blank, 3, 4 and 5, and leaves
                // cells 5 and 6 empty.
                if (bean.hasValues()) {
                    for (TextView valueView : valueViews) {
                        valueView.setText("");
                    }
                    itemLayout.setVisibility(View.VISIBLE);
                    String value1 = bean.getValues()[0];
                    valueViews[0].setText("-".equals(value1) ? "" : value1);
                    String value2 = bean.getValues()[1];
                    valueViews[1].setText("-".equals(value2) ? "" : value2);
                    String value3 = bean.getValues()[2];
                    valueViews[2].setText("-".equals(value3) ? "" : value3);
                    String value4 = bean.getValues()[3];
                    valueViews[3].setText("-".equals(value4) ? "" : value4);
                    // Values five to seven are filled only when present, and entries past the
                    // seventh are ignored.
                    int len = bean.getValues().length;
                    if (len > 4) {
                        String value5 = bean.getValues()[4];
                        valueViews[4].setText("-".equals(value5) ? "" : value5);
                        if (len > 5) {
                            String value6 = bean.getValues()[5];
                            valueViews[5].setText("-".equals(value6) ? "" : value6);
                            if (len > 6) {
                                String value7 = bean.getValues()[6];
                                valueViews[6].setText("-".equals(value7) ? "" : value7);
                            }
                        }
                    }
                } else {
                    itemLayout.setVisibility(View.GONE);
                }
                // Example: an interval of 3 shows "间隔：3期" along with the divider. Zero or a
                // negative interval hides both.
                if (bean.getInterval() > 0) {
                    intervalText.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    String text = "间隔：" + bean.getInterval() + "期";
                    intervalText.setText(text);
                } else {
                    intervalText.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
                // The label row shows only when the left label has non-whitespace text. The right
                // label is then set without a check of its own.
                if (StringUtils.isNullOrTrimmedEmpty(bean.getLeftLabel())) {
                    itemLayout1.setVisibility(View.GONE);
                } else {
                    itemLayout1.setVisibility(View.VISIBLE);
                    leftLabel.setText(bean.getLeftLabel());
                    rightLabel.setText(bean.getRightLabel());
                }
            }
        };
    }

    /**
     * The view received here is stored as footerView, the only view that setFooterHeight resizes.
     */
    @Override
    protected void onHeaderViewInit(View headerView) {
        footerView = headerView;
    }

    /**
     * Does nothing until onHeaderViewInit has stored the view. It sets the height in pixels as
     * given and keeps the existing width and other params. If the view has no layout params yet,
     * new ones with MATCH_PARENT width are created.
     */
    public final void setFooterHeight(int extraHeight) {
        if (null == footerView) {
            return;
        }
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        if (null == lp) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, extraHeight);
        } else {
            lp.height = extraHeight;
        }
        footerView.setLayoutParams(lp);
    }
}
