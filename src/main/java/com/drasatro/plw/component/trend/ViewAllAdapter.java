/*
 * Lists strings through HeaderFooterAdapter but builds each item holder with an inner
 * FilterNodeResultAdapter. That adapter's bind hook colours and backgrounds the one item equal to
 * selectedItem. setItemClickListener passes the same listener to both adapters, and
 * setSelectedItem stores the choice and rebinds every row.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.HeaderFooterAdapter;

public class ViewAllAdapter extends HeaderFooterAdapter<String> {

    private String selectedItem;
    private final int normalColor;
    private final int selectedColor;
    /**
     * Owns item holder creation and uses a text size of 16. Its override reads selectedItem at
     * bind time, so a null selection highlights no row.
     */
    private final FilterNodeResultAdapter itemAdapter;

    public ViewAllAdapter(Context context) {
        super(0, R.layout.adapter_glw_view_all_foot);
        normalColor = context.getResources().getColor(R.color.c0);
        selectedColor = context.getResources().getColor(R.color.b9);
        this.itemAdapter = new FilterNodeResultAdapter(context) {
            @Override
            protected void onBindItemText(TextView tvText, String text, int position) {
                if (text.equals(selectedItem)) {
                    tvText.setTextColor(selectedColor);
                    tvText.setBackgroundResource(R.drawable.btn_c5_c2_bg);
                } else {
                    tvText.setTextColor(normalColor);
                    tvText.setBackgroundResource(0);
                }
            }
        };
        itemAdapter.setTextSize(16f);
    }

    @Override
    public void setItemClickListener(BaseListAdapter.ItemClickListener listener) {
        super.setItemClickListener(listener);
        if (itemAdapter != null) {
            itemAdapter.setItemClickListener(listener);
        }
    }

    @Override
    protected BaseListAdapter.ViewHolder<String> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return itemAdapter.createHolder(parent, viewType);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedItem(String item) {
        this.selectedItem = item;
        // A full refresh is needed because both the old and the new highlighted rows change.
        notifyDataSetChanged();
    }
}
