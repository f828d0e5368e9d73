/*
 * Builds a footer whose only child is a centred grey text line, and drives that text from the
 * refresh layout's callbacks. onStateChanged maps load states to the pull, release or loading
 * label, and onFinish shows the finish or failure text. setNoMoreData switches to the stored end
 * text. The noMoreData flag gates both other callbacks, so once it is set the end text stays until
 * the layout clears it.
 */
package com.drasatro.plw.component.ui.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.plw.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Load-more footer of the app's refresh lists (SmartRefreshLayout's kernel ships no footer): one
 * line of text that follows the load state, or the "no more data" text once the layout reports the
 * end of the list.
 */
public class ListFooterView extends SimpleComponent implements RefreshFooter {

    /**
     * The single child; every label change in this class goes through it.
     */
    private final TextView titleText;
    /**
     * Shown while noMoreData is set; it starts as the resource string and setNoMoreDataText can
     * replace it.
     */
    private CharSequence noMoreDataText;
    private boolean noMoreData;

    public ListFooterView(Context context) {
        this(context, null);
    }

    public ListFooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Padding is 16dp top and bottom, and the minimum height is three pads: at a density of 2 the
     * pad is 32 px and the footer is at least 96 px tall.
     */
    public ListFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleText.setTextColor(0xff999999);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(R.string.pull_to_refresh_footer_pull_label);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleText, params);
        noMoreDataText = context.getString(R.string.refresh_footer_no_more_data);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        setMinimumHeight(pad * 3);
    }

    /**
     * The visible text is rewritten only if the end state is already on; otherwise the new text
     * waits for the next setNoMoreData(true).
     */
    public void setNoMoreDataText(CharSequence text) {
        noMoreDataText = text;
        if (noMoreData) {
            titleText.setText(text);
        }
    }

    /** True while the layout has marked the list as fully loaded. */
    public boolean isNoMoreData() {
        return noMoreData;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // The text is touched only on a real change, so repeated calls with the same value keep
        // whatever onFinish or onStateChanged last wrote.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            titleText.setText(noMoreData ? noMoreDataText : getContext().getString(R.string.pull_to_refresh_footer_pull_label));
        }
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // While the list is marked complete, state changes must not overwrite the end text.
        if (noMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                titleText.setText(R.string.pull_to_refresh_footer_pull_label);
                break;
            case ReleaseToLoad:
                titleText.setText(R.string.pull_to_refresh_footer_release_label);
                break;
            case Loading:
            case LoadReleased:
                titleText.setText(R.string.pull_to_refresh_loading_label);
                break;
            // Any other state keeps the current text.
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Once the end is marked, the finish result is ignored and the end text stays.
        if (!noMoreData) {
            titleText.setText(success ? R.string.refresh_footer_finish : R.string.refresh_footer_failed);
        }
        // The layout keeps the footer showing this text for the returned 300 ms before closing it.
        return 300;
    }
}
