/*
 * Shows one ZhanjiSummary as a card with a title line and a return-rate value and unit pair. The
 * constructor inflates the layout and caches the three TextViews. bindData sets the highlight or
 * normal style and fills the text, while reset restores the default background, clears the value
 * and unit, and shows a tips string.
 */
package com.drasatro.plw.component.ui.mingrenbang;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.bean.zhanji.ZhanjiSummary;

/**
 * 战绩条目自定义View
 */
public class ZhanjiLayout extends LinearLayout {
    private TextView titleView, unitView, valueView;
    public ZhanjiLayout(Context context) {
        super(context);

        initViews();
    }

    public ZhanjiLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ZhanjiLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        android.view.LayoutInflater.from(getContext()).inflate(R.layout.widget_mingrenbang_zhanji, this, true);

        // The title goes in tv_text0, the value in tv_text2 and the unit in tv_text1.
        titleView = (TextView) findViewById(R.id.tv_text0);
        valueView = (TextView) findViewById(R.id.tv_text2);
        unitView = (TextView) findViewById(R.id.tv_text1);
    }

    public void bindData(String place, ZhanjiSummary data) {
        // Null data leaves the card unchanged.
        if (data != null) {
            // d为"1"时使用高亮样式
            if ("1".equals(data.dashi)) {
                setBackgroundResource(R.drawable.bg_zhanji_focus1);

                int txtColor = getResources().getColor(R.color.c6);
                titleView.setTextColor(txtColor);
                valueView.setTextColor(txtColor);
                unitView.setTextColor(txtColor);
            } else {
                setBackgroundResource(R.drawable.bg_zhanji1);

                int txtColor = getResources().getColor(R.color.c0);
                titleView.setTextColor(txtColor);
                valueView.setTextColor(txtColor);
                unitView.setTextColor(txtColor);
            }

            // The title joins place, statics and max with single spaces; place "1", statics "a"
            // and max "5" give "1 a 5".
            final String placeValue = place + " " + data.statics + " " + data.max;
            titleView.setText(placeValue);

            try {
                // A blank, "-", non-positive or unparseable rate shows an empty value with " — "
                // as the unit.
                if (StringUtils.isNullOrTrimmedEmpty(data.returnRate) || "-".equals(data.returnRate)) {
                    valueView.setText("");
                    unitView.setText(" — ");
                } else {
                    float rate = Float.parseFloat(data.returnRate);
                    if (rate <= 0) {
                        valueView.setText("");
                        unitView.setText(" — ");
                    } else {
                        int v = ((int)(rate * 100)) / 100;
                        // A positive rate is truncated to an integer before "%" is added, so
                        // "12.9" shows "12%" and "0.5" shows "0%".
                        valueView.setText(String.valueOf((int)rate));
                        unitView.setText("%");
                    }
                }
            } catch (Exception e) {
                valueView.setText("");
                unitView.setText(" — ");
            }
        }
    }

    /**
     * Text colors from an earlier bindData stay as they were; only the background and texts are
     * reset.
     */
    public void reset() {
        setBackgroundResource(R.drawable.bg_zhanji1);

        valueView.setText("");
        unitView.setText("");

        titleView.setText(R.string.str_zhanji_tips_1);
    }
}
