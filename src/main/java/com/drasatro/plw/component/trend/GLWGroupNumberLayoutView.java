/*
 * Builds a two-row grid of digit cells 0 to 9 next to an optional check toggle, and reports
 * choices through two callbacks. initView inflates the layout, wires the toggle and creates the
 * ten cells. Each cell tap flips that cell's selected state, updates the sorted selectedValues set
 * and sends the whole set, joined into one string, to confirmCallback. The toggle reports
 * checkedTag to checkCallback, and setSelected selects or clears every cell at once before sending
 * the same joined string.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;

import java.util.Set;
import java.util.TreeSet;

/**
 * 0-9 号码选择布局
 */
public class GLWGroupNumberLayoutView extends FrameLayout {


    private TextView valueText;
    private TextView labelText;
    private View checkLayout;
    private GridLayout gridLayout;

    /**
     * A TreeSet keeps the digits ascending and free of duplicates, so picking 7 and then 2 is
     * reported as "27" whatever the tap order.
     */
    private final Set<Integer> selectedValues = new TreeSet<>();
    /**
     * When true, the toggle acts like a radio button and a tap can only turn it on. When false,
     * each tap flips it.
     */
    private boolean checkSingle = true;
    private ResultCallback<String> confirmCallback;
    private ResultCallback<Integer> checkCallback;
    // 当前选项卡的值
    private int checkedTag;

    public GLWGroupNumberLayoutView(@NonNull Context context, @Nullable final AttributeSet attrs,
                                    final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public GLWGroupNumberLayoutView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GLWGroupNumberLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_glw_group_num_layout, this, true);
        gridLayout = findViewById(R.id.grid_layout);
        valueText = findViewById(R.id.tv_val);
        checkLayout = findViewById(R.id.layout_check);
        labelText = findViewById(R.id.tv_text);
        checkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // In single mode a tap on a toggle that is already selected returns early, so
                // checkCallback fires only when the state changes to selected.
                if (checkSingle) {
                    if (view.isSelected()) {
                        return;
                    }
                    checkLayout.setSelected(true);
                } else {
                    // In multi mode the toggle flips, and checkCallback below runs for both on and
                    // off with the same checkedTag, so the receiver must read isChecked to know
                    // which.
                    checkLayout.setSelected(!view.isSelected());
                }

                if (checkCallback != null) {
                    checkCallback.onResult(checkedTag);
                }
            }
        });

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setSelected(!v.isSelected());
                // The digit was stored under common_key when the cell was built, so this cast
                // unboxes a value from 0 to 9.
                final int tag = (int) v.getTag(R.id.common_key);
                if (v.isSelected()) {
                    selectedValues.add(tag);
                } else {
                    selectedValues.remove(tag);
                }

                if (confirmCallback != null) {
                    // Each tap reports the whole current selection as one string with no
                    // separator, not just the digit that was tapped.
                    confirmCallback.onResult(StringUtils.joinIntegers(selectedValues, ""));
                }
            }
        };

        // Each cell is a 35dp square. Only the second row gets a 10dp top margin, which separates
        // it from the first.
        final int width = ScreenUtils.dp2px(35);
        final int topMargin = ScreenUtils.dp2px(10);
        LayoutInflater tvInflater = InflaterUtils.getLayoutInflater(getContext());
        for (int i = 0; i <= 9; i++) {
            TextView textView = (TextView) tvInflater.inflate(R.layout.view_item_text4, gridLayout, false);
            textView.setText(String.valueOf(i));
            textView.setSelected(false);
            textView.setTag(R.id.common_key, i);
            textView.setTextSize(18);
            textView.getPaint().setFakeBoldText(true);
            textView.setOnClickListener(onClickListener);
            // Digit i goes to row i/5 and column i%5, so 0 to 4 fill row 0 and 5 to 9 fill row 1.
            // For example, 7 lands at row 1, column 2. The weight 1f spreads spare space evenly.
            GridLayout.Spec rowSpec = GridLayout.spec(i / 5, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(i % 5, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            layoutParams.width = width;
            layoutParams.height = width;
            if (i >= 5) {
                layoutParams.topMargin = topMargin;
            }
            layoutParams.setGravity(Gravity.CENTER);
            gridLayout.addView(textView, layoutParams);
        }
    }

    public final boolean isChecked() {
        return checkLayout.isSelected();
    }

    public final void setCheckLabel(int resId) {
        labelText.setText(resId);
    }

    public void setCheckSingle(boolean checkSingle) {
        this.checkSingle = checkSingle;
    }

    public final void setCheckViewVisible(boolean visible) {
        checkLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public final void setChecked(boolean checked) {
        checkLayout.setSelected(checked);
    }

    public final void setCheckedTag(int checkedTag) {
        this.checkedTag = checkedTag;
    }

    public final void setLabel(String text) {
        valueText.setText(text);
    }

    public final void setLineVisible(boolean visible) {
        findViewById(R.id.line).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 用于记录选中的值
     */
    public void setOnCheckValueCallback(ResultCallback<Integer> callback) {
        this.checkCallback = callback;
    }

    /**
     * 确认选号
     */
    public void setOnConfirmValueCallback(ResultCallback<String> callback) {
        this.confirmCallback = callback;
    }

    /**
     * Selects or clears every digit cell in one call instead of changing this frame's own selected
     * state. The child index i is stored as the value, which matches each cell's tag when the grid
     * holds only the ten cells built in initView. The result is reported only while this view is
     * VISIBLE, so a hidden instance updates its set silently.
     */
    @Override
    public final void setSelected(boolean selected) {
        final int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            gridLayout.getChildAt(i).setSelected(selected);
            if (selected) {
                selectedValues.add(i);
            } else {
                selectedValues.remove(i);
            }
        }

        if (confirmCallback != null && getVisibility() == VISIBLE) {
            confirmCallback.onResult(StringUtils.joinIntegers(selectedValues, ""));
        }
    }
}
