/*
 * Binds Paragraph.Span items to a single three-column row layout. The columns show the key wrapped
 * in fixed text, the item's spannable, and its hint read as a long number and formatted as a date
 * with "-" separators.
 */
package com.drasatro.plw.component.trend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.content.Paragraph;

import androidx.annotation.NonNull;

import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.InflaterUtils;

public class PaiChuIssueAdapter extends BaseListAdapter<Paragraph.Span> {

    /**
     * Only one row layout exists, so viewType is ignored.
     */
    @Override
    @NonNull
    protected ViewHolder<Paragraph.Span> createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = InflaterUtils.getLayoutInflater(parent.getContext())
                .inflate(R.layout.adapter_pai_chu_item2, parent, false);
        return new ViewHolder<Paragraph.Span>(view) {

            TextView value0;
            TextView value1;
            TextView value2;

            @Override
            protected void initViews(View itemView) {
                value0 = itemView.findViewById(R.id.tv_val0);
                value1 = itemView.findViewById(R.id.tv_val1);
                value2 = itemView.findViewById(R.id.tv_val2);
            }

            @Override
            protected void onChildClick(View v, Object data) {
                dispatchItemClick(v, data);
            }

            @Override
            protected void bind(Paragraph.Span data, int position) {
                // The key is placed between a fixed prefix and suffix and is not formatted
                // further.
                String text = "第" + data.getKey() + "期";
                value0.setText(text);
                value1.setText(data.getSpannable());
                // A null or non-numeric hint throws NumberFormatException. It is logged and
                // value2 is cleared, so this recycled holder shows no date from an earlier row.
                try {
                    value2.setText(FormatUtils.formatYearMonthDayWeek(Long.parseLong(data.getHint()), "-"));
                } catch(NumberFormatException nfe){
                    nfe.printStackTrace();
                    value2.setText("");
                }
                // The tag is the item itself, not its position, so click handlers receive the Span
                // directly.
                setItemTag(data);
            }
        };
    }
}
