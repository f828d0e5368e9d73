/*
 * Shows a list of strings as a four-column grid of selectable cells and marks the cells equal to
 * the current selection. A tap reports the chosen string and its index, then dismisses the dialog.
 * Everything is built in onCreate, so the layout mode, title and callbacks must be set before the
 * first show. In layout mode 12, a user who is not logged in and taps any cell but the last three
 * is sent to the limit listener instead of selecting it. Cells shrink to fit narrow screens.
 */
package com.drasatro.plw.component.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import binder.OnLimitReachedListener;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;

import java.util.List;

public class PositionSelectDialog extends Dialog {
    private ResultCallback<String> selectCallback;
    private ResultCallback<Integer> indexCallback;
    private OnLimitReachedListener limitListener;

    private final List<String> items;
    private String selected;
    private String title;

    /**
     * When equal to 12 it picks view_item_text7 and turns on the login check; any other value,
     * including the default 0, uses view_item_text5.
     */
    private int layoutMode;

    /**
     * The cell currently marked selected; a tap on it is ignored.
     */
    private View selectedView;

    public PositionSelectDialog(Context context, List<String> items, String selected) {
        super(context, R.style.DialogTransparent);

        this.items = items;
        this.selected = selected;
    }

    public PositionSelectDialog(Context context, String title, List<String> items, String selected) {
        super(context, R.style.DialogTransparent);

        this.items = items;
        this.selected = selected;

        this.title = title;
    }

    private void initView() {
        View root = View.inflate(getContext(), R.layout.dialog_position_select, null);

        if (!StringUtils.isNullOrTrimmedEmpty(title)) {
            TextView tv = root.findViewById(R.id.tv_title);
            tv.setText(title);
        }

        GridLayout gridLayout = root.findViewById(R.id.grid_layout);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedView == view) return;

                // Each cell carries its string and index as tags, set while the grid is built.
                selected = (String) view.getTag(R.id.tag_data_first);
                int position = (int) view.getTag(R.id.tag_data_second);
                // With ten items, indexes 0 to 6 are locked for a user who is not logged in, while
                // 7 to 9 stay open; with no limitListener set, the tap is handled as a normal
                // selection.
                if (layoutMode == 12 && position < items.size() - 3 && !UserManager.isLoggedIn()) {
                    if (limitListener != null) {
                        dismiss();
                        limitListener.onLimitReached();
                        return;
                    }
                }

                // The previous cell is cleared before the tapped one is set, so only one cell
                // stays marked.
                if (selectedView != null) selectedView.setSelected(false);
                view.setSelected(true);
                selectedView = view;
                if (selectCallback != null) selectCallback.onResult(selected);
                if (indexCallback != null) indexCallback.onResult(position);

                dismiss();
            }
        };

        int margin = ScreenUtils.dpToPx(10);
        int tvWidth = ScreenUtils.dpToPx(70);

        // Four cells and three 10dp gaps need 310dp. If that is wider than the screen less 60dp,
        // the width is split evenly: on a 360dp screen, (300 - 30) / 4 gives about 67dp per cell.
        int availableWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60);
        int colSpacing = margin * 3;
        if (tvWidth * 4 + colSpacing > availableWidth) {
            tvWidth = (availableWidth - colSpacing) / 4;
        }

        int tvHeight = ScreenUtils.dpToPx(30);


        LayoutInflater inflater = InflaterUtils.getLayoutInflater(getContext());
        int layoutResId = layoutMode == 12 ? R.layout.view_item_text7 : R.layout.view_item_text5;

        int size = items.size();
        for (int i = 0; i < size; i++) {
            TextView tv = (TextView) inflater.inflate(layoutResId, gridLayout, false);

            String item = items.get(i);
            tv.setText(item);
            // Every cell equal to selected is marked, but selectedView keeps only the last such
            // cell.
            tv.setSelected(item.equals(selected));
            tv.setTag(R.id.tag_data_first, item);
            tv.setTag(R.id.tag_data_second, i);

            if (tv.isSelected()) selectedView = tv;
            tv.setOnClickListener(listener);

            // Item i goes to row i / 4 and column i % 4, so item 5 sits in row 1, column 1; the 1f
            // weights spread spare space evenly.
            GridLayout.Spec rowSpec = GridLayout.spec(i / 4, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(i % 4, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            layoutParams.width = tvWidth;
            layoutParams.height = tvHeight;
            // Only rows after the first get a top margin, which leaves 10dp between rows.
            if (i >= 4) layoutParams.topMargin = margin;
            layoutParams.setGravity(Gravity.CENTER);

            gridLayout.addView(tv, layoutParams);
        }

        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is 40dp narrower than the screen width.
            lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40);
            window.setAttributes(lp);
            window.setBackgroundDrawable(null);
        }
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setSelectCallback(ResultCallback<String> selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setIndexCallback(ResultCallback<Integer> indexCallback) {
        this.indexCallback = indexCallback;
    }

    public void setLimitListener(OnLimitReachedListener limitListener) {
        this.limitListener = limitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
