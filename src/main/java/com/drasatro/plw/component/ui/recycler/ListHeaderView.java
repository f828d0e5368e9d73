/*
 * Builds a header whose only child is a centred grey text line, updated from the refresh layout's
 * callbacks. onStateChanged maps refresh states to the pull, release or refreshing label, and
 * onFinish shows the finish or failure text. Unlike the footer it keeps no end state, so every
 * handled state change rewrites the text.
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
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header of the app's refresh lists (SmartRefreshLayout's kernel ships no header):
 * one line of text that follows the refresh state.
 */
public class ListHeaderView extends SimpleComponent implements RefreshHeader {

    /**
     * The single child that both callbacks rewrite.
     */
    private final TextView titleText;

    public ListHeaderView(Context context) {
        this(context, null);
    }

    public ListHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Padding is 20dp on top and bottom, with a minimum height of three pads: a density of 3 gives
     * 60 px of padding and at least 180 px of height.
     */
    public ListHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleText.setTextColor(0xff999999);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(R.string.pull_to_refresh_pull_label);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleText, params);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        setMinimumHeight(pad * 3);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case ReleaseToRefresh:
                titleText.setText(R.string.pull_to_refresh_release_label);
                break;
            // Both the active refresh and its release show the refreshing label until onFinish
            // replaces it.
            case Refreshing:
            case RefreshReleased:
                titleText.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            // Any other state keeps the current text.
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The finish or failure text replaces the refreshing label, and the layout waits the
        // returned 300 ms before closing the header.
        titleText.setText(success ? R.string.refresh_header_finish : R.string.refresh_footer_failed);
        return 300;
    }
}
