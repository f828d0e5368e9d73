/*
 * Implements a numeric keypad that builds a positive integer no larger than maxValue and reports
 * it through confirmListener. Digit keys go through appendDigit, which rejects a leading zero and
 * any value above maxValue. The delete key goes through deleteLast, and both paths redraw the tip
 * and send type 1. The confirm key sends type 2 with the current value. setFromNum must come
 * before typing, because maxValue starts at 0 and every digit is rejected until it is raised.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.LogHelper;

import binder.ViewBinder;

public class SearchKeyboardPanelGroupView1 extends LinearLayout implements View.OnClickListener {
    private ViewBinder<String> confirmListener;
    private TextView tipText;
    /**
     * Holds the digits typed so far. It is null before the first key press or setKeyword call and
     * is then treated as empty.
     */
    private String inputValue;
    private View confirmButton;
    private View deleteButton;
    private int maxValue;
    /**
     * Text shown before and after the digits in the tip. For example, "No. " and " items" show
     * "No. 12 items" when the input is 12.
     */
    private String preCountText = "";
    private String afterCountText = "";
    public SearchKeyboardPanelGroupView1(final Context context) {
        super(context);
        initView();
    }

    public SearchKeyboardPanelGroupView1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchKeyboardPanelGroupView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void appendDigit(char c) {
        if (inputValue == null) {
            inputValue = "";
        }

        try {
            // A 0 on empty input is ignored, so the value never starts with zero. Zero can only
            // follow another digit, as when 1 then 0 gives 10.
            if (StringUtils.isNullOrTrimmedEmpty(inputValue) && c == '0') {
                return;
            }
            // 验证是否超过最大值
            int total = Integer.parseInt(inputValue + c);
            if (total > maxValue) {
                LogHelper.log("不能超过" + maxValue);
                return;
            }
        } catch (Exception e) {
            return;
        }
        inputValue += c;
        // Delete and confirm are enabled only while there is input. After appendDigit accepts a
        // digit there always is.
        deleteButton.setEnabled(inputValue.length() > 0);
        confirmButton.setEnabled(inputValue.length() > 0);
        setShowText(inputValue);
        notifyListener(1);
    }

    private void notifyListener(final int type) {
        if (confirmListener != null) {
            // Listeners receive "" for empty input and the trimmed value otherwise.
            String value = StringUtils.isNullOrTrimmedEmpty(inputValue) ? "" : inputValue.trim();
            confirmListener.bind(type, null, value);
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search_keyboard_panel1, this, true);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.c3));
        tipText = findViewById(R.id.tv_tip);

        findViewById(R.id.tv_grid0).setOnClickListener(this);
        findViewById(R.id.tv_grid1).setOnClickListener(this);
        findViewById(R.id.tv_grid2).setOnClickListener(this);
        deleteButton = findViewById(R.id.tv_grid3);
        deleteButton.setOnClickListener(this);

        findViewById(R.id.tv_grid4).setOnClickListener(this);
        findViewById(R.id.tv_grid5).setOnClickListener(this);
        findViewById(R.id.tv_grid6).setOnClickListener(this);
        confirmButton = findViewById(R.id.tv_grid7);
        confirmButton.setOnClickListener(this);

        findViewById(R.id.tv_grid8).setOnClickListener(this);
        findViewById(R.id.tv_grid9).setOnClickListener(this);
        findViewById(R.id.tv_grid10).setOnClickListener(this);
        findViewById(R.id.tv_grid12).setOnClickListener(this);
    }

    /**
     * On empty input only the tip is cleared and no event is sent. Otherwise the last digit is
     * dropped, so 47 becomes 4, and type 1 is sent with the shorter value.
     */
    private void deleteLast() {
        if (StringUtils.isNullOrTrimmedEmpty(inputValue)) {
            tipText.setText("");
            return;
        }

        inputValue = inputValue.substring(0, inputValue.length() - 1);
        deleteButton.setEnabled(inputValue.length() > 0);
        confirmButton.setEnabled(inputValue.length() > 0);
        setShowText(inputValue);
        notifyListener(1);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_grid0:
                appendDigit('1');
                break;
            case R.id.tv_grid1:
                appendDigit('2');
                break;
            case R.id.tv_grid2:
                appendDigit('3');
                break;
            case R.id.tv_grid3:
                deleteLast();
                break;

            case R.id.tv_grid4:
                appendDigit('4');
                break;
            case R.id.tv_grid5:
                appendDigit('5');
                break;
            case R.id.tv_grid6:
                appendDigit('6');
                break;
            case R.id.tv_grid7:
                // Confirm sends type 2 even when the input is empty, in which case the value is
                // "".
                notifyListener(2);
                break;

            case R.id.tv_grid8:
                appendDigit('7');
                break;
            case R.id.tv_grid9:
                appendDigit('8');
                break;
            case R.id.tv_grid10:
                appendDigit('9');
                break;
            case R.id.tv_grid12:
                appendDigit('0');
                break;
        }
    }

    public void setAfterCountText(String afterCountText) {
        this.afterCountText = afterCountText;
    }

    public void setFromNum(final int maxValue) {
        this.maxValue = maxValue;
        if (tipText != null) {
            // The hint states the limit and is visible whenever the tip has no text.
            tipText.setHint(getContext().getString(R.string.search_keyboard_tip1, maxValue));
        }
    }

    /**
     * Resets the input to empty, clears the tip and disables delete and confirm, without sending
     * any event to the listener.
     */
    public void setKeyword(String keyword) {
        this.inputValue = "";
        tipText.setText("");
        deleteButton.setEnabled(inputValue.length() > 0);
        confirmButton.setEnabled(inputValue.length() > 0);
    }

    public void setOnConfirmActionListener(ViewBinder<String> confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setPreCountText(String preCountText) {
        this.preCountText = preCountText;
    }

    protected void setShowText(String sourceText) {
        // Empty input clears the tip so the hint shows, instead of displaying the surrounding pre
        // and after text with no digits.
        if (StringUtils.isNullOrTrimmedEmpty(sourceText)) {
            tipText.setText("");
        } else {
            String formatTrans = preCountText + sourceText + afterCountText;
            tipText.setText(formatTrans);
        }
    }
}
