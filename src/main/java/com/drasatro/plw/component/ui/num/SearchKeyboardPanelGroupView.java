/*
 * Inflates a keyboard layout, routes every key to onClick and builds an input string one character
 * at a time. appendChar checks the numeric limit, the maximum length and the repeat rule, in that
 * order. appendChar and deleteLastChar both enable or disable the delete and confirm keys and send
 * the listener action 1, while the confirm key sends action 2. applyMode and setFromCT change
 * these rules, along with key enablement and panel visibility, before typing starts. The listener
 * gets the trimmed input, sorted when formatValue is on.
 */
package com.drasatro.plw.component.ui.num;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import binder.ViewBinder;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;

/**
 * 关键字输入键盘视图
 */
public class SearchKeyboardPanelGroupView extends LinearLayout implements View.OnClickListener {

    private int maxLength = 4;
    /**
     * limitEnabled becomes true only in setFromCT, and nothing in this class turns it off again.
     */
    private boolean allowRepeat = true, limitEnabled;
    private String input;
    private int maxValue;
    /**
     * When true, notifyInput sorts the characters with StringUtils.sortChars before sending them.
     * applyMode sets it to true only for statuses 1 to 8.
     */
    private boolean formatValue = false;

    private View confirmButton, deleteButton, tipLayout, scrollView;

    private ViewBinder<String> inputListener;

    public SearchKeyboardPanelGroupView(Context context) {
        super(context);
        initViews();
    }

    public SearchKeyboardPanelGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchKeyboardPanelGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void appendChar(char ch) {
        if (input == null) input = "";

        if (limitEnabled) {
            try {//输入数字超过最大值时不再添加
                // In limit mode, a '0' typed as the first character is refused.
                if (StringUtils.isNullOrTrimmedEmpty(input) && ch == '0') {//若起始位为0，不添加
                    return;
                }
                // Any non-digit character, such as '大' or 'X', or a value too large for an int,
                // makes parseInt throw, so it is rejected. For example, with maxValue 30, input
                // "3" plus '5' gives 35, which exceeds 30 and is dropped.
                int value = Integer.parseInt(input + ch);
                if (value > maxValue) return;
            } catch (Exception ignored) {
                return;
            }
        }

        if (input.length() >= maxLength) return;//超出最大长度，不再增加字符

        // Compares against the characters already typed, so in no-repeat modes each key can be
        // used once.
        if (!allowRepeat && input.contains(String.valueOf(ch))) {// 已经存在该字符且不允许重复输入
            return;
        }

        input += ch;
        deleteButton.setEnabled(input.length() > 0);
        confirmButton.setEnabled(input.length() > 0);

        notifyInput(1);
    }

    private void notifyInput(int action) {
        if (inputListener != null) {
            // Blank or null input is sent as "", and anything else is trimmed. The view argument
            // is always null.
            String key = StringUtils.isNullOrTrimmedEmpty(input) ? "" : input.trim();
            if (formatValue) {
                key = StringUtils.sortChars(key);
            }
            inputListener.bind(action, null, key);
        }
    }

    private void initViews() {
        // attachToRoot is true, so the inflated keys become children of this view. That must
        // happen before the findViewById calls below.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search_keyboard_panel, this, true);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.c3));

        tipLayout = findViewById(R.id.layout_tip);

        //01 文字虚拟键
        findViewById(R.id.tv_val0).setOnClickListener(this);
        findViewById(R.id.tv_val1).setOnClickListener(this);
        findViewById(R.id.tv_val2).setOnClickListener(this);
        findViewById(R.id.tv_val3).setOnClickListener(this);
        findViewById(R.id.tv_val4).setOnClickListener(this);
        findViewById(R.id.tv_val5).setOnClickListener(this);
        findViewById(R.id.tv_val6).setOnClickListener(this);
        findViewById(R.id.tv_val7).setOnClickListener(this);
        findViewById(R.id.tv_val8).setOnClickListener(this);

        //02 数字虚拟键
        scrollView = findViewById(R.id.view_scroll);
        findViewById(R.id.tv_grid0).setOnClickListener(this);
        findViewById(R.id.tv_grid1).setOnClickListener(this);
        findViewById(R.id.tv_grid2).setOnClickListener(this);
        // tv_grid3 and tv_grid7 act as delete and confirm rather than digit keys. Their references
        // are kept so that their enabled state can follow the input length.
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
        findViewById(R.id.tv_grid11).setOnClickListener(this);
        findViewById(R.id.tv_grid12).setOnClickListener(this);
    }

    private void deleteLastChar() {
        // Empty or whitespace-only input is left unchanged, and no notification is sent.
        if (StringUtils.isNullOrTrimmedEmpty(input)) return;

        input = input.substring(0, input.length() - 1);
        deleteButton.setEnabled(input.length() > 0);
        confirmButton.setEnabled(input.length() > 0);

        notifyInput(1);
    }

    /**
     * Sends the current input with action 2 and does not clear it. Calling it directly bypasses
     * the confirm key's disabled state, so "" can be sent.
     */
    public final void confirm() {
        notifyInput(2);
    }

    //应用不同关键字快捷方式
    public void applyMode(int status, boolean ct1, boolean ct2) {
        // Reset on each call. A status not listed below leaves all other settings as they were;
        // ct1 and ct2 matter only for statuses 14 and 15.
        formatValue = false;
        switch (status) {
            case 0:
                allowRepeat = true;//允许重复输入
                findViewById(R.id.tv_grid11).setEnabled(true);
                scrollView.setVisibility(VISIBLE);
                maxLength = 4;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                allowRepeat = false;
                findViewById(R.id.tv_grid11).setEnabled(false);
                scrollView.setVisibility(GONE);
                // Status 4 allows 3 characters and the others 6. Characters cannot repeat and the
                // output is sorted.
                maxLength = 4 == status ? 3 : 6;
                formatValue = true;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
                allowRepeat = true;
                findViewById(R.id.tv_grid11).setEnabled(status == 15);
                scrollView.setVisibility(GONE);
                // Status 15 with ct1 or ct2 false allows 5 characters, and otherwise 4. For
                // example, ct1 true and ct2 false gives 5.
                if (status == 15 && (!ct1 || !ct2)) maxLength = 5;
                else maxLength = 4;
                break;
            case 14:
                allowRepeat = true;
                findViewById(R.id.tv_grid11).setEnabled(ct1);
                scrollView.setVisibility(GONE);
                // With ct1 false, only one character is allowed and the X key is disabled.
                if (!ct1) maxLength = 1;
                else maxLength = 4;
                break;
        }
    }

    /**
     * The switch compares resource ids, which lint flags because such ids may not be final
     * constants.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_val0:
                appendChar('单');
                break;
            case R.id.tv_val1:
                appendChar('双');
                break;
            case R.id.tv_val2:
                appendChar('大');
                break;
            case R.id.tv_val3:
                appendChar('小');
                break;
            case R.id.tv_val4:
                appendChar('质');
                break;
            case R.id.tv_val5:
                appendChar('合');
                break;
            case R.id.tv_val6:
                appendChar('零');
                break;
            case R.id.tv_val7:
                appendChar('壹');
                break;
            case R.id.tv_val8:
                appendChar('贰');
                break;

            case R.id.tv_grid0:
                appendChar('1');
                break;
            case R.id.tv_grid1:
                appendChar('2');
                break;
            case R.id.tv_grid2:
                appendChar('3');
                break;
            case R.id.tv_grid3:
                deleteLastChar();
                break;
            case R.id.tv_grid4:
                appendChar('4');
                break;
            case R.id.tv_grid5:
                appendChar('5');
                break;
            case R.id.tv_grid6:
                appendChar('6');
                break;
            case R.id.tv_grid7:
                confirm();
                break;
            case R.id.tv_grid8:
                appendChar('7');
                break;
            case R.id.tv_grid9:
                appendChar('8');
                break;
            case R.id.tv_grid10:
                appendChar('9');
                break;
            case R.id.tv_grid11:
                appendChar('X');
                break;
            case R.id.tv_grid12:
                appendChar('0');
                break;
        }
    }

    /**
     * Turns on numeric limit mode with no way to turn it off here. It allows repeats and shows the
     * tip layout, but leaves maxLength as it was.
     */
    public void setFromCT(int maxValue) {
        this.maxValue = maxValue;
        limitEnabled = true;

        allowRepeat = true;
        scrollView.setVisibility(GONE);
        tipLayout.setVisibility(VISIBLE);
    }

    /**
     * A later applyMode call overwrites this value.
     */
    public void setKeyMaxLength(int max) {
        this.maxLength = max;
    }

    /**
     * Null or blank input is stored as "", and any other input is kept untrimmed. No listener is
     * notified.
     */
    public void setKeyword(String input) {
        this.input = input;
        if (StringUtils.isNullOrTrimmedEmpty(input)) {
            this.input = "";
        }
        deleteButton.setEnabled(this.input.length() > 0);
        confirmButton.setEnabled(this.input.length() > 0);
    }

    public void setOnConfirmActionListener(ViewBinder<String> listener) {
        this.inputListener = listener;
    }
}
