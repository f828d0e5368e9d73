/*
 * A search-result panel that shows the conditions of one search: a title, an optional pair of key
 * labels (the key with a 现 suffix, and the key padded with X), a period choice, a result-count
 * line and a list of result rows. The host first calls setCallback and updateType, then showResult
 * with each result set; showResult copies the request into the view's fields and sizes the list
 * footer. Label clicks, period picks and the custom-period dialog all report back through
 * SearchCallback.onConditionChanged. Tapping the header row opens SearchResultActivity with extras
 * built from searchType, keyword and altMode.
 */
package com.drasatro.plw.component.ui.num;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.components.search.InputConfirmListener;
import com.drasatro.common.components.search.PeriodInputDialog;
import com.drasatro.common.components.search.PeriodPickerDialog;
import com.drasatro.common.components.search.SelectCallback;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.SearchResultActivity;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.num.SearchConditionFooterAdapter;
import com.drasatro.plw.component.ui.recycler.MRefreshListView;

import model.ResultSet;
import model.ResultSet.ResultRow;

/**
 * Vertical LinearLayout that inflates its own layout and keeps the current search state (key,
 * type, period) in fields shared by its click handlers and showResult.
 */
public class SearchConditionView extends LinearLayout {
    private TextView labelTitle;
    private TextView currentLabel;
    private TextView maskedLabel;
    private ImageView arrowIcon;
    private TextView resultCountText;
    private TextView periodText;
    private MRefreshListView refreshList;
    private SearchConditionFooterAdapter resultAdapter;
    private PeriodPickerDialog periodPicker;
    private PeriodInputDialog periodDialog;

    /**
     * Request content from the last showResult call that was not from cache; null until then.
     */
    private String keyword;
    /**
     * Search type number; it chooses how labels, the arrow and the header intent are built.
     */
    private int searchType;
    /**
     * Chooses the "type" extra sent to SearchResultActivity: 1 when true, 2 when false.
     */
    private boolean altMode;
    /**
     * Number of recent periods searched; 0 stands for the whole history, as in the 历史上 prefix of
     * showResult.
     */
    private int searchCount;
    /**
     * Upper bound handed to the custom-period dialog, taken from the last result set.
     */
    private int maxPeriod;
    private SearchCallback callback;

    public SearchConditionView(Context context) {
        super(context);
        initView();
    }

    public SearchConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Stores the chosen count first, so later label clicks and getSearchCount use it even when no
     * callback is set.
     */
    private void dispatchSearch(int searchCount) {
        this.searchCount = searchCount;
        if (callback != null) {
            // When the two labels are shown, the selected one decides the key sent. The current
            // label sends the bare keyword with isNow false. The masked label sends its padded
            // text with isNow true, with an "X" appended to a 3-character type 14 key.
            if (currentLabel.getVisibility() == VISIBLE) {
                if (currentLabel.isSelected()) {
                    callback.onConditionChanged(keyword, searchCount, false);
                    return;
                } else if (maskedLabel.isSelected()) {
                    String s = maskedLabel.getText().toString();
                    callback.onConditionChanged(searchType == 14 && s.length() == 3 ? s + "X" : s, searchCount, true);
                    return;
                }
            }
            callback.onConditionChanged(keyword, searchCount, false);
        }
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search_condition, this, true);
        labelTitle = findViewById(R.id.tv_label0);
        // One listener serves both labels and acts only when the tapped label is not already
        // selected, so tapping the selected label again sends nothing.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (R.id.tv_label1 == id) {
                    if (!currentLabel.isSelected()) {
                        currentLabel.setSelected(true);
                        maskedLabel.setSelected(false);
                        if (callback != null) {
                            // Picking the current label sends the key with the 现 suffix and isNow
                            // true.
                            callback.onConditionChanged(keyword + "现", searchCount, true);
                        }
                    }
                } else if (R.id.tv_label2 == id) {
                    if (!maskedLabel.isSelected()) {
                        maskedLabel.setSelected(true);
                        currentLabel.setSelected(false);
                        String s = maskedLabel.getText().toString();
                        if (callback != null) {
                            if (searchType == 14
                                    && s.length() == 3) {
                                callback.onConditionChanged(s + "X", searchCount, true);
                            } else {
                                callback.onConditionChanged(s, searchCount, true);
                            }
                        }
                    }
                }
            }
        };
        currentLabel = findViewById(R.id.tv_label1);
        maskedLabel = findViewById(R.id.tv_label2);
        currentLabel.setOnClickListener(onClickListener);
        maskedLabel.setOnClickListener(onClickListener);

        // The period label only opens the picker; the picker's callback below does the work.
        periodText = findViewById(R.id.tv_label3);
        periodText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                periodPicker.show();
            }
        });

        arrowIcon = findViewById(R.id.iv_arrow);
        // The header row opens a result page only while the arrow is showing, which updateType
        // controls from the type and keyword.
        findViewById(R.id.layout_item0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) {
                    return;
                }
                if (arrowIcon.getVisibility() != VISIBLE) {
                    return;
                }
                String name = "";
                int from = -1;
                switch (searchType) {
                    case 0:
                        String searchKeyword;
                        // A key holding X is fitted to exactly four characters: "1X" becomes
                        // "1XXX", and a key longer than four is cut to its first four.
                        if (keyword.contains("X")) {
                            char[] chars = new char[4];
                            int length = keyword.length();
                            for (int j = 0; j < 4; j++) {
                                if (j < length) {
                                    chars[j] = keyword.charAt(j);
                                } else {
                                    chars[j] = 'X';
                                }
                            }
                            searchKeyword = new String(chars);
                        } else {
                            // Without an X, the masked text is used only if that label is both
                            // shown and selected; otherwise the key gets the 现 suffix.
                            if (maskedLabel.getVisibility() == VISIBLE && maskedLabel.isSelected()) {
                                searchKeyword = maskedLabel.getText().toString();
                            } else {
                                searchKeyword = keyword + "现";
                            }
                        }
                        Intent intent1 = new Intent(getContext(), SearchResultActivity.class);
                        intent1.putExtra("type", altMode ? 1 : 2);
                        intent1.putExtra("keyword", searchKeyword);
                        intent1.putExtra("from", 12);
                        getContext().startActivity(intent1);
                        return;
                    // Types 1 to 8 each set a name and a numeric from code for the second intent;
                    // any other type falls through with an empty name and from -1.
                    case 1:
                        name = "头尾合";
                        from = 22;
                        break;
                    case 2:
                        name = "中肚合";
                        from = 23;
                        break;
                    case 3:
                        name = "二数合";
                        from = 12;
                        break;
                    case 4:
                        name = "三数合";
                        from = 13;
                        break;
                    case 5:
                        name = "千百合";
                        from = 26;
                        break;
                    case 6:
                        name = "千十合";
                        from = 27;
                        break;
                    case 7:
                        name = "百个合";
                        from = 28;
                        break;
                    case 8:
                        name = "十个合";
                        from = 29;
                        break;
                }
                // Unlike the type 0 intent, this one sends the bare keyword plus name, index and
                // the from code as a string value.
                Intent intent = new Intent(getContext(), SearchResultActivity.class);
                intent.putExtra("index", 5);
                intent.putExtra("name", name);
                intent.putExtra("keyword", keyword);
                intent.putExtra("value", String.valueOf(from));
                intent.putExtra("from", 4);
                intent.putExtra("type", altMode ? 1 : 2);
                getContext().startActivity(intent);
            }
        });
        resultCountText = findViewById(R.id.tv_label4);
        refreshList = findViewById(R.id.refreshList);
        // The list has no pull-to-refresh or load-more; it only shows the rows passed to
        // showResult.
        refreshList.getRefreshLayout().setEnableRefresh(false);
        refreshList.getRefreshLayout().setEnableLoadMore(false);
        // Any scroll state change counts as user activity for the callback, like a touch-down on
        // the view.
        refreshList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (callback != null) {
                    callback.onUserAction();
                }
            }
        });

        // The picker is created once per view, and updateType resets its selection when the type
        // changes.
        periodPicker = PeriodPickerDialog.create(getContext());
        periodPicker.setSelectCallback(new SelectCallback() {
            @Override
            public void onSelect(Object data) {
                // The picker passes its selected index as an Integer; indices 0 to 2 fix the count
                // directly, while 3 defers to the dialog.
                switch ((int) data) {
                    case 0:
                        // 全部
                        periodText.setText(R.string.search_result_period_0);
                        dispatchSearch(0);
                        break;
                    case 1:
                        // 近100期
                        periodText.setText(R.string.search_result_period_1);
                        dispatchSearch(100);
                        break;
                    case 2:
                        // 近200期
                        periodText.setText(R.string.search_result_period_2);
                        dispatchSearch(200);
                        break;
                    case 3:
                        // 自定义
                        showPeriodDialog();
                        break;
                }
            }
        });
    }

    /**
     * Shows the two key labels for type 0 when the key has no X, and for type 14 only when the key
     * has no X, is shorter than 4 characters and isTianyi is true. For example, type 0 with key
     * "123" gives "123现" and "123X"; type 14 with "12" gives "12现" and "12X". In every other case
     * the key is written into the title and both labels are hidden.
     */
    private void updateConditionLabels(boolean isTianyi, String searchKey, String requestTitle) {
        String content;
        if ((searchType == 14
                || searchType == 0)
                && !searchKey.contains("X")
                && !(searchType != 0
                && (searchKey.length() >= 4 || !isTianyi))) {
            content = requestTitle + ": ";
            labelTitle.setText(content);
            String label1 = searchKey + "现";
            currentLabel.setText(label1);
            // Each time the labels are rebuilt, the current label starts out selected and the
            // masked one unselected.
            currentLabel.setSelected(true);
            if (searchType == 0) {
                content = StringUtils.padRight(searchKey, 4, "X");
            } else {
                content = StringUtils.padRight(searchKey, 3, "X");
            }
            maskedLabel.setText(content);
            maskedLabel.setSelected(false);
            currentLabel.setVisibility(VISIBLE);
            maskedLabel.setVisibility(VISIBLE);
        } else {
            content = requestTitle + ": " + searchKey;
            labelTitle.setText(content);
            currentLabel.setVisibility(GONE);
            maskedLabel.setVisibility(GONE);
        }
    }

    private void showPeriodDialog() {
        // The dialog is built once and reused, so its listener is set only on the first call,
        // while its max value is refreshed on every call.
        if (periodDialog == null) {
            periodDialog = new PeriodInputDialog(getContext());
            periodDialog.setCanceledOnTouchOutside(true);
            periodDialog.setConfirmListener(new InputConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    String input = periodDialog.getInput();
                    // Empty input is ignored, leaving the period label and count unchanged;
                    // otherwise the typed number becomes both the label text and the searched
                    // count.
                    if (!StringUtils.isEmpty(input)) {
                        int value = Integer.parseInt(input);
                        periodText.setText(String.format(getContext().getString(R.string.search_result_period_4), value));
                        dispatchSearch(value);
                    }
                }
            });
        }
        periodDialog.setMaxValue(maxPeriod);
        periodDialog.show();
    }

    /**
     * Returns the last count set by the picker, the dialog or a type change; 0 means all periods.
     */
    public int getSearchCount() {
        return searchCount;
    }

    /**
     * Consumes every touch event, so touches on empty parts of the panel never reach views behind
     * it; only ACTION_DOWN is reported as user activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (callback != null) {
                callback.onUserAction();
            }
        }
        return true;
    }

    /**
     * When fromCache is true, keyword, maxPeriod, the labels and the arrow keep their earlier
     * state, and only the count line, rows and footer are refreshed.
     */
    public final void showResult(ResultSet resultSet, boolean isTianyi, String requestTitle, String requestContent, int footerHeight, boolean fromCache) {
        if (!fromCache) {
            keyword = requestContent;
            maxPeriod = resultSet.getMaxPeriod();
            updateConditionLabels(isTianyi, requestContent, requestTitle);
            // Called with the stored type, so the period choice is kept and only the arrow
            // visibility is recomputed for the new keyword.
            updateType(searchType, altMode);
        }

        String end;
        // The prefix is 历史上 for the whole history, or for example 近100期 when searchCount is 100.
        if (searchCount == 0) {
            end = "历史上";
        } else {
            end = "近" + searchCount + "期";
        }
        String text = end + getContext().getString(R.string.search_conf_result_text0, resultSet.getRightCount(), resultSet.getToothCount());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // Digit counts of the two numbers, used to find their spans in the formatted text.
        int rightCount = String.valueOf(resultSet.getRightCount()).length();
        int toothCount = String.valueOf(resultSet.getToothCount()).length();
        int index0 = end.length();
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, index0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The offsets assume the formatted string puts the right count 4 characters after the
        // prefix and the tooth count 7 characters after the right count. With prefix "近100期" (5
        // characters) and a right count of 12, the first colour span covers characters 9 to 11.
        stringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.c6)), 4 + index0, rightCount + index0 + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.c6)), index0 + rightCount + 4 + 7, index0 + rightCount + 4 + +7 + toothCount, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        resultCountText.setText(stringBuilder);

        // The adapter and its click listener are built once; later calls only swap the rows. The
        // layout manager has reverseLayout true, so item 0 sits at the bottom.
        if (resultAdapter == null) {
            resultAdapter = new SearchConditionFooterAdapter(isTianyi);
            resultAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, Object data) {
                    // The click passes the row position, which is mapped to the row's own index
                    // before the callback gets it.
                    int position = (int) data;
                    ResultRow resultRow = resultAdapter.getItem(position);
                    if (resultRow != null && callback != null) {
                        callback.onItemSelected(resultRow.getIndex());
                    }
                }
            });
            resultAdapter.setItems(resultSet.getRows());
            refreshList.setAdapterWithLayout(resultAdapter, new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true));
        } else {
            resultAdapter.setItems(resultSet.getRows());
        }

        // A footer height of 0 means the caller gave none, and 250dp is used instead.
        if (footerHeight == 0) {
            footerHeight = ScreenUtils.dp2px(250f);
        }

        // 每个item高度
        final int itemHeight = ScreenUtils.dp2px(50f);
        // 标题高度
        final int headerHeight = ScreenUtils.dp2px(30f);

        int totalHeight = getHeight();

        // 列表可用高度
        int listHeight = totalHeight - footerHeight - ScreenUtils.dp2px(86f);
        // If every row plus its header fits above the footer, the footer grows to fill the
        // leftover space. For example, with listHeight = 600px and three 50px rows, one of them with a
        // 30px header, the footer grows by 600 - 180 = 420px. The check is skipped while the view
        // has no height yet (getHeight() is 0 before layout).
        if (totalHeight > 0 && (resultSet.getRows() == null ? 0 : resultSet.getRows().size()) * itemHeight < listHeight) {
            int itemTotalHeight = 0;
            if (resultSet.getRows() != null) {
                for (ResultRow resultRow : resultSet.getRows()) {
                    itemTotalHeight += itemHeight;
                    if (resultRow.getHeaderCount() > 0) {
                        itemTotalHeight += headerHeight;
                    }
                }
            }
            // 占位区域高度
            int emptyHeight = Math.max(0, listHeight - itemTotalHeight);
            footerHeight = footerHeight + emptyHeight;
        }
        resultAdapter.setFooterHeight(footerHeight);
        resultAdapter.notifyDataSetChanged();
        // With the reversed layout this shows the first row at the bottom edge after each update.
        refreshList.getRecyclerView().scrollToPosition(0);
        setVisibility(VISIBLE);
    }

    /**
     * Changing the type resets the period to all history and clears the picker's selection before
     * the arrow is recomputed.
     */
    public final void updateType(int searchType, boolean altMode) {
        if (this.searchType != searchType) {
            periodPicker.resetSelection();
            searchCount = 0;
            periodText.setText(R.string.search_result_period_0);
        }
        this.searchType = searchType;
        this.altMode = altMode;
        switch (searchType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // The arrow shows only when the keyword is non-blank and contains none of the
                // listed characters.
                if (!StringUtils.isNullOrTrimmedEmpty(keyword)
                        && !keyword.contains("零") && !keyword.contains("壹")
                        && !keyword.contains("贰") && !keyword.contains("质")
                        && !keyword.contains("合")) {
                    arrowIcon.setVisibility(VISIBLE);
                } else {
                    arrowIcon.setVisibility(GONE);
                }
                break;
            // Types 9 to 15 always hide the arrow; any other value leaves it as it was.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                arrowIcon.setVisibility(GONE);
                break;
        }
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * Host hooks: user activity (touch or scroll), a tapped row's index, and a new key/period pair
     * with whether the 现 form is active.
     */
    public interface SearchCallback {
        void onUserAction();

        void onItemSelected(int index);

        void onConditionChanged(String key, int period, boolean isNow);
    }
}
