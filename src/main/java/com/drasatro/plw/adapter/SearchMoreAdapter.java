/*
 * Shows the numbers from 0 up to a maximum as choices, of which at most one can be selected at a
 * time. selectedValue holds the chosen number's text and survives recycling, while selectedView
 * points at the TextView currently showing it. onItemClick toggles a row and reports the new text,
 * or an empty string, to the SelectCallback, and bindData restores the highlight from
 * selectedValue when rows are reused. selectUpTo rebuilds the list and clears the selection.
 */
package com.drasatro.plw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.search.SelectCallback;
import com.drasatro.plw.R;

public class SearchMoreAdapter extends ListDataAdapter<Integer> {
    private TextView selectedView;
    private String selectedValue;
    private SelectCallback searchListener;


    @Override
    @NonNull
    protected ItemViewHolder<Integer> createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_more_item, parent, false);
        return new ItemViewHolder<Integer>(view) {
            private TextView itemText;

            @Override
            protected void initViews(View rootView) {
                itemText = (TextView) rootView.findViewById(R.id.tv);
            }

            @Override
            protected void onItemClick(View child, Object position) {
                // Tapping a selected row deselects it, leaving no selection.
                boolean selected = !child.isSelected();

                // set root view
                child.setSelected(selected);

                // set text view
                TextView tv = (TextView) child.findViewById(R.id.tv);
                tv.setSelected(selected);

                String payload;
                if (selected) {
                    // The previous text view and its LinearLayout parent are unhighlighted so that
                    // only one row looks selected.
                    if (selectedView != null) {
                        ((LinearLayout) selectedView.getParent()).setSelected(false);
                        selectedView.setSelected(false);
                    }
                    selectedView = tv;
                    payload = selectedView.getText().toString();
                    selectedValue = payload;
                } else {
                    selectedView = null;
                    selectedValue = null;
                    payload = "";
                }

                if (searchListener != null) {
                    searchListener.onSelect(payload);
                }
            }

            @Override
            protected void bindData(Integer data, int position) {
                itemText.setText(String.valueOf(data));
                setClickTag(position);
                // Rows are recycled, so a view is highlighted only when its number matches
                // selectedValue, and selectedView is dropped when the view it points at now shows
                // another number.
                boolean selected = String.valueOf(data).equals(selectedValue);
                ((LinearLayout) itemText.getParent()).setSelected(selected);
                itemText.setSelected(selected);
                if (selected) {
                    selectedView = itemText;
                } else if (selectedView == itemText) {
                    selectedView = null;
                }
            }

        };
    }


    public String getSelectedText() {
        return selectedValue == null ? "" : selectedValue;
    }

    public boolean hasNoSelection() {
        return selectedValue == null;
    }

    /**
     * For example, selectUpTo(3) lists 0, 1, 2 and 3; a negative max leaves the list empty.
     */
    public void selectUpTo(int max) {
        clearItems();
        for (int i = 0; i <= max; i++) {
            addItem(i);
        }
        // Rows rebind on a later layout pass, after selectedValue is cleared below, so none comes
        // back highlighted.
        notifyDataSetChanged();
        if (selectedView != null) {
            ((LinearLayout) selectedView.getParent()).setSelected(false);
            selectedView.setSelected(false);
        }
        selectedView = null;
        selectedValue = null;
        // Listeners hear an empty selection, the same as when a row is deselected.
        if (searchListener != null) {
            searchListener.onSelect("");
        }
    }

    public void setSearchListener(SelectCallback searchListener) {
        this.searchListener = searchListener;
    }
}
