/*
 * List adapter that shows Paragraph items as numbered rows with their text and a count taken from
 * getSpanCount. createHolder inflates one row layout and returns a holder. The holder looks up its
 * views once in initViews, fills them in bind, and passes child clicks back to the adapter.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.Paragraph;

import androidx.annotation.NonNull;

import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.InflaterUtils;

public class HistoryAdapter extends BaseListAdapter<Paragraph> {
    @NonNull
    @Override
    protected ViewHolder<Paragraph> createHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = InflaterUtils.getLayoutInflater(context);
        // Passing parent lets the row's layout params resolve against it, and false leaves
        // attaching the row to the list.
        View view = inflater.inflate(R.layout.adapter_pai_chu_item1, parent, false);
        return new ViewHolder<Paragraph>(view) {

            TextView indexView;
            TextView textView;
            TextView countView;
            ImageView iconView;

            @Override
            protected void initViews(View itemView) {
                indexView = itemView.findViewById(R.id.tv_val0);
                textView = itemView.findViewById(R.id.tv_val1);
                countView = itemView.findViewById(R.id.tv_val2);
                iconView = itemView.findViewById(R.id.iv_icon);
            }

            @Override
            protected void onChildClick(View view, Object data) {
                HistoryAdapter.this.dispatchItemClick(view, data);
            }

            @Override
            protected void bind(Paragraph item, int index) {
                // Position is zero-based, so index 0 shows as 1 followed by a Chinese enumeration
                // comma.
                String indexString = (index + 1) + "、 ";
                indexView.setText(indexString);
                textView.setText(item.getText());
                int spanCount = item.getSpanCount();
                // For a span count of 3 the label reads 历史出现(3次).
                String countString = "历史出现(" + spanCount + "次)";
                countView.setText(countString);
                setItemTag(index);
            }
        };
    }
}
