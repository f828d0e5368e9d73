/*
 * Search-result header that shows a title, match statistics, a period filter and up to nine
 * clickable value options built from the search keyword. One of three setters prepares it:
 * setLockedData hides the options and shows a fixed title, setNormalData fills all nine options,
 * and setSimpleData builds options from the key's length. Each setter resets the period picker,
 * its label and max to 0, and rebuilds the title before touching the options; setNormalData and
 * setSimpleData also parse the keyword first. The period picker and the custom-period input dialog
 * change max and report it through onTypeChanged, while option clicks report onSortChanged.
 * showStats fills the count and detail lines, labelling the span from the current max.
 */
package com.drasatro.common.components.search;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.plw.R;

/**
 * 搜索结果头部视图<br/>
 */
public class SearchResultHeadView extends ConstraintLayout {

    private TextView hintView, titleView, countText, detailText, selectedView, periodText;
    /**
     * Nine option views, tv_val0 to tv_val8, addressed by index from the bind methods.
     */
    private TextView[] periodViews;

    private SearchConditionListener conditionListener;
    private PeriodPickerDialog periodPicker;
    private PeriodInputDialog maxHintDialog;

    /**
     * max is the period span in use, where 0 or less selects the 历史上 label in showStats;
     * maxHintCount is the upper bound handed to the custom-period dialog.
     */
    private int totalCount, hitCount, max, maxHintCount, total;
    private String keyword, plainKeyword, digitsKeyword;
    private String titleFormat, titleFormatCurrent, countFormat, detailFormat;
    private String regionName = "", spacedKeyword = "";

    /**
     * locked blocks option clicks and option binding and switches the title format; hasCurrent
     * records whether the parsed keyword contains 现.
     */
    private boolean hasCurrent, locked;

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locked) {
                // 锁定状态下不响应点击
                return;
            }

            TextView textView = (TextView) v;
            // Without a listener or title view nothing happens; otherwise onSortChanged fires with
            // the option text and 3 on every click, even on the option already selected.
            if (conditionListener != null && titleView != null) {
                String sortType = textView.getText().toString();
                conditionListener.onSortChanged(sortType, 3);
                // Selection and title change only when a different option is clicked, so exactly
                // one option stays selected.
                if (selectedView != textView) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }

                    textView.setSelected(true);
                    selectedView = textView;

                    // Options containing 现 use the current-title format with every 现 removed, e.g.
                    // 12现 formats titleFormatCurrent with 12.
                    if (sortType.contains("现")) {
                        titleView.setText(String.format(titleFormatCurrent, sortType.replace("现", "")));
                    } else {
                        titleView.setText(String.format(titleFormat, sortType));
                    }
                }
            }
        }
    };

    public SearchResultHeadView(Context context) {
        super(context);
        initView();
    }

    public SearchResultHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchResultHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Listeners hear onTypeChanged only when the value changes; the setters assign max directly,
     * so their reset to 0 is not reported.
     */
    private void setMax(int max) {
        if (this.max != max) {
            this.max = max;
            if (conditionListener != null) {
                conditionListener.onTypeChanged(max);
            }
        }
    }

    private void resetPeriodViews() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }

        if (periodViews == null || periodViews.length == 0) {
            return;
        }

        for (TextView textView : periodViews) {
            textView.setVisibility(View.GONE);
        }

        if (titleView != null) {
            titleView.setText(String.format(titleFormat, keyword, regionName, totalCount));
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.adapter_search_result_head, this, true);
        bindViews();
    }

    /**
     * In unlocked mode keyword must be non-null, since contains is called on it; parseKeyword sets
     * it only for a non-empty second argument.
     */
    private void updateTitle() {
        if (locked) {
            titleFormat = getContext().getString(R.string.search_result_detail_title2);
            titleView.setText(String.format(titleFormat, keyword, regionName, totalCount));
        } else {
            titleFormat = getContext().getString(R.string.search_result_detail_title);
            titleFormatCurrent = getContext().getString(R.string.search_result_detail_title1);
            if (keyword.contains("现")) {
                titleView.setText(String.format(titleFormatCurrent, keyword.replace("现", "")));
            } else {
                titleView.setText(String.format(titleFormat, keyword));
            }
        }

        // showStats needs updateTitle to have run once, as both stats formats start out null.
        countFormat = getContext().getString(R.string.search_result_detail_str0);
        detailFormat = getContext().getString(R.string.search_result_detail_str1);
    }

    private void bindViews() {
        hintView = findViewById(R.id.tv_text0);
        titleView = findViewById(R.id.tv_text1);
        countText = findViewById(R.id.tv_text2);
        detailText = findViewById(R.id.tv_text3);
        findViewById(R.id.tv_tip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(v.getContext(),
                        v.getContext().getString(R.string.str_tishi),
                        v.getContext().getString(R.string.search_result_tip_plw),
                        v.getContext().getString(R.string.str_confirm),
                        "");
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // Fixed at nine entries; bindAllValues fills every index and bindValueOptions at most
        // seven.
        periodViews = new TextView[9];
        periodViews[0] = findViewById(R.id.tv_val0);
        periodViews[1] = findViewById(R.id.tv_val1);
        periodViews[2] = findViewById(R.id.tv_val2);
        periodViews[3] = findViewById(R.id.tv_val3);
        periodViews[4] = findViewById(R.id.tv_val4);

        periodViews[5] = findViewById(R.id.tv_val5);
        periodViews[6] = findViewById(R.id.tv_val6);
        periodViews[7] = findViewById(R.id.tv_val7);
        periodViews[8] = findViewById(R.id.tv_val8);

        findViewById(R.id.layout_period).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                periodPicker.show();
            }
        });

        periodText = findViewById(R.id.tv_period);

        periodPicker = PeriodPickerDialog.create(getContext());
        periodPicker.setSelectCallback(new SelectCallback() {
            @Override
            public void onSelect(Object value) {
                // Choice 0 clears the span to max 0, 1 and 2 pick 100 and 200, and 3 leaves max
                // unchanged until the input dialog confirms; other values are ignored.
                switch ((Integer) value) {
                    case 0:
                        periodText.setText(R.string.search_result_period_0);
                        setMax(0);
                        break;
                    case 1:
                        periodText.setText(R.string.search_result_period_1);
                        setMax(100);
                        break;
                    case 2:
                        periodText.setText(R.string.search_result_period_2);
                        setMax(200);
                        break;
                    case 3:
                        showMaxHintDialog();
                        break;
                }
            }
        });
    }

    private void setupValueViews() {
        hintView.setVisibility(locked ? View.GONE : View.VISIBLE);
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }

        final int size = periodViews.length;
        for (int i = 0; i < size; i++) {
            TextView textView = periodViews[i];
            // Unlocked, the first five options stay INVISIBLE so they keep their layout space
            // before binding and the rest are GONE; binding then makes the used ones VISIBLE.
            if (locked) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(i < 5 ? View.INVISIBLE : View.GONE);
            }
            textView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * The second argument is the raw keyword: empty or null returns at once and leaves every
     * keyword field as it was, and the first argument is used only when 现 is absent.
     */
    private void parseKeyword(String plainKeyword, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return;
        }

        hasCurrent = keyword.contains("现");
        String regex = "[^0-9单双大小]";
        // Keeps only digits and 单双大小, e.g. 1X2现 becomes 12; hasCurrent is true for it, so
        // plainKeyword becomes 12 as well.
        digitsKeyword = keyword.replaceAll(regex, "");
        if (hasCurrent) {
            this.plainKeyword = digitsKeyword.replaceAll("X", "");
        } else {
            this.plainKeyword = plainKeyword;
        }

        this.keyword = keyword;

        // 单双大小以外的字符替换为全角空格
        this.spacedKeyword = keyword.replaceAll("[^单双大小]", "　");
    }

    private void setValueText(int index, String value) {
        // 显示并设置文本
        periodViews[index].setVisibility(View.VISIBLE);
        periodViews[index].setText(value);
    }

    /**
     * Shows the option and selects it when its text equals the match string ignoring case,
     * unselecting the previous choice; a non-matching option keeps whatever selected state it had.
     */
    private void bindValueOption(int index, String value, String keyword) {
        // 处理可见性和文本
        setValueText(index, value);

        // 处理选中器
        if (keyword.equalsIgnoreCase(value)) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }

            selectedView = periodViews[index];
            selectedView.setSelected(true);
        }
    }

    private void showMaxHintDialog() {
        // Built once; maxHintCount is set on every call, so later setMaxHintCount calls reach an
        // existing dialog.
        if (maxHintDialog == null) {
            maxHintDialog = new PeriodInputDialog(getContext());
            maxHintDialog.setCanceledOnTouchOutside(true);
            maxHintDialog.setConfirmListener(new InputConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // An empty input changes nothing; otherwise the number labels the period and
                    // becomes max through setMax.
                    String input = maxHintDialog.getInput();
                    if (!TextUtils.isEmpty(input)) {
                        final int period = Integer.parseInt(input);
                        String format = getContext().getString(R.string.search_result_period_4);
                        periodText.setText(String.format(format, period));
                        setMax(period);
                    }
                }
            });
        }
        maxHintDialog.setMaxValue(maxHintCount);
        maxHintDialog.show();
    }

    /**
     * type is the key length: lengths 1 to 4 bind five, seven, five and two options, placing X
     * around the key plus a 现 variant, e.g. key 12 gives 1XX2, X12X, 12XX, 1X2X, XX12, X1X2 and
     * 12现; other lengths bind nothing.
     */
    private void bindValueOptions(int type, String keyword, String inputStr) {
        if (locked) {
            return;
        }

        switch (type) {
            case 1:
                bindValueOption(0, keyword + "XXX", inputStr);
                bindValueOption(1, "X" + keyword + "XX", inputStr);
                bindValueOption(2, "XX" + keyword + "X", inputStr);
                bindValueOption(3, "XXX" + keyword, inputStr);
                bindValueOption(4, keyword + "现", inputStr);
                break;
            case 2:
                bindValueOption(0, keyword.charAt(0) + "XX" + keyword.charAt(1), inputStr);
                bindValueOption(1, "X" + keyword + "X", inputStr);
                bindValueOption(2, keyword + "XX", inputStr);
                bindValueOption(3, keyword.charAt(0) + "X" + keyword.charAt(1) + "X", inputStr);
                bindValueOption(4, "XX" + keyword, inputStr);
                bindValueOption(5, "X" + keyword.charAt(0) + "X" + keyword.charAt(1), inputStr);
                bindValueOption(6, keyword + "现", inputStr);
                break;
            case 3:
                // Key 123 gives 123X, 12X3, 1X23, X123 and 123现.
                bindValueOption(0, keyword + "X", inputStr);
                bindValueOption(1, keyword.substring(0, 2) + "X" + keyword.substring(2), inputStr);
                bindValueOption(2, keyword.substring(0, 1) + "X" + keyword.substring(1), inputStr);
                bindValueOption(3, ("X" + keyword), inputStr);
                bindValueOption(4, keyword + "现", inputStr);
                break;
            case 4:
                bindValueOption(0, keyword, inputStr);
                bindValueOption(1, keyword + "现", inputStr);
                break;
        }
    }

    /**
     * Options 2 and 3 match against an empty string, so option 3 is never preselected and option 2
     * only when plainKeyword is empty; digitsKeyword needs at least two characters for the
     * substrings, e.g. 123 gives 123X, 12X3, 1X23, X123 and 123现.
     */
    private void bindAllValues(String keyword, String inputStr, String plainKeyword, String digitsKeyword) {
        bindValueOption(0, keyword, inputStr);
        bindValueOption(1, keyword + "现", inputStr);
        bindValueOption(2, plainKeyword, "");
        bindValueOption(3, plainKeyword + "现", "");

        bindValueOption(4, digitsKeyword + "X", inputStr);
        bindValueOption(5, digitsKeyword.substring(0, 2) + "X" + digitsKeyword.substring(2), inputStr);
        bindValueOption(6, digitsKeyword.substring(0, 1) + "X" + digitsKeyword.substring(1), inputStr);
        bindValueOption(7, ("X" + digitsKeyword), inputStr);
        bindValueOption(8, digitsKeyword + "现", inputStr);
    }

    public boolean hasCurrent() {
        return hasCurrent;
    }

    /**
     * 展示统计信息
     */
    public void showStats(int count, int total, int max, String start) {
        if (countText != null) {
            // A count of 8 becomes 8 wrapped in red font markup, which Html.fromHtml then renders
            // inside countFormat.
            String format = String.format(countFormat, "<font color='#fd3d44'>" + count + "</font>");
            countText.setText(Html.fromHtml(format));
        }

        if (detailText != null) {
            // An empty or null start leaves the fourth slot blank.
            String maxInfo = TextUtils.isEmpty(start) ? "" : "<font color='#fd3d44'>(第" + start + "期)</font>";
            // The label uses the field max, not the parameter of the same name: field 100 gives
            // <b>近100期</b>, 0 or less gives 历史上, while the parameter fills the third slot.
            String maxCountStr = this.max <= 0 ? "历史上" : "<b>近" + this.max + "期</b>";
            String format = String.format(detailFormat, maxCountStr,
                    "<font color='#fd3d44'>" + total + "</font>",
                    "<font color='#fd3d44'>" + max + "</font>",
                    maxInfo);
            detailText.setText(Html.fromHtml(format));
        }

        this.total = max;
    }

    /**
     * 锁定状态，只显示标题，隐藏可选项
     */
    public void setLockedData(String plainKeyword, int hitCount, String regionName, int totalCount) {
        this.locked = true;

        // Locked data shows the given plainKeyword as keyword and clears plainKeyword.
        this.keyword = plainKeyword;
        this.plainKeyword = "";
        this.hitCount = hitCount;
        this.totalCount = totalCount;
        this.regionName = regionName;

        // Picker selection, max and period label reset together so the shown period matches max.
        periodPicker.resetSelection();
        max = 0;
        periodText.setText(R.string.search_result_period_0);

        // Must run before resetPeriodViews, which formats the title with the titleFormat set here.
        updateTitle();

        resetPeriodViews();
    }

    /**
     * 显示全部九个可选项
     */
    public void setNormalData(String keyword, String inputStr, String plainKeyword, String digitsKeyword) {
        locked = false;
        periodPicker.resetSelection();
        max = 0;
        periodText.setText(R.string.search_result_period_0);

        // parseKeyword gets keyword as its plain argument and inputStr as the raw keyword, so the
        // title is built from inputStr.
        parseKeyword(keyword, inputStr);
        updateTitle();

        setupValueViews();
        // Options use the plainKeyword and digitsKeyword passed in, not the fields parseKeyword
        // derived.
        bindAllValues(keyword, inputStr, plainKeyword, digitsKeyword);
    }

    /**
     * 设置关键字
     *
     * @param key 关键字的文本
     */
    public void setSimpleData(String key, String inputStr, boolean isTail) {
        this.locked = false;
        periodPicker.resetSelection();
        max = 0;
        periodText.setText(R.string.search_result_period_0);

        parseKeyword(key, inputStr);
        updateTitle();
        // A tail search stops after the title, leaving the option views as they were.
        if (isTail) {
            return;
        }
        // Clears the selection and hides options first, so only the options bound next become
        // visible.
        setupValueViews();
        // 按关键字长度生成可选项
        bindValueOptions(key.length(), key, inputStr);
    }

    public int getMax() {
        return max;
    }

    public int getScrollHeight() {
        // Title top minus 10dp in pixels, e.g. top 300 at density 3 gives 300 - 30 = 270.
        return (int) (titleView.getTop() - DisplayUtils.dpToPx(getContext(), 10.0F));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the input dialog from staying open after the header leaves its
        // window.
        if (maxHintDialog != null && maxHintDialog.isShowing()) {
            maxHintDialog.dismiss();
        }
    }

    public void setMaxHintCount(int max) {
        maxHintCount = max;
    }

    public void setOnSearchConditionListener(SearchConditionListener listener) {
        this.conditionListener = listener;
    }
}
