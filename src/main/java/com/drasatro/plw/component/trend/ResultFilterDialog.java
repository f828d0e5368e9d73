/*
 * Builds a bottom-sheet picker where the user chooses a range width, a selection type and a
 * selection count, asks a loader for matching number groups, can narrow them with a second filter
 * dialog, and hands the chosen codes back through ResultListener. create() builds every view
 * through initViews(). Click handlers on the three option groups write the shared query,
 * selectedType and selectedCount, then call refreshSummary() to redraw the three summary lines.
 * The confirm button checks login and VIP status before requestResult(), whose callback feeds
 * updateResults(); that method caches the full list in items along with maxCount and charCount.
 * The filter flow reads that cache on a computation thread and shows the narrowed list through
 * showResults() without replacing the cache, and the delete and save buttons report whatever the
 * adapter currently holds before dismissing the sheet.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import binder.OnConfirmListener;
import binder.ViewBinder;
import app.constants.ShareUrls;
import app.content.Metrics;
import app.content.Paragraph;
import app.content.Group2;

import com.google.android.flexbox.FlexboxLayout;
import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.WebPageLauncher;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.share.ShareBottomSheet;
import com.drasatro.plw.event.IssueResultLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 数字胆码 结果筛选器
 */
public class ResultFilterDialog {

    // <editor-fold defaultstate="collapsed" desc="变量">
    private final List<Integer> optionValues = new ArrayList<>();

    /**
     * Currently selected view in each option group: range (1), selection type (2) and count (3).
     * The summary line and the save and delete buttons cast these to TextView and read their text,
     * so they rely on each one being set once initViews() has run.
     */
    private View optionView1, optionView2, optionView3;

    /**
     * 查询参数
     */
    private final Metrics query = new Metrics();

    /**
     * Starts at 1, matching the preselected tv_val16 preset, and is sent to the loader. A
     * successful load copies it into pendingCount.
     */
    private int selectedCount;//选号次数
    private int selectedType;//选号类型
    /**
     * Count reported to ResultListener and shown in the third summary line. It is set from
     * selectedCount on each successful load and replaced by the filter dialog's count2.
     */
    private int pendingCount;//待选选号次数，更新筛选条件之后复制。
    /**
     * Code returned with the last successful load. Save and delete send it unless an active filter
     * is shown, in which case they send an empty string.
     */
    private String remark;//胆码
    /**
     * refreshSummary() gives all three the same plain summary; only summaryText3 is later
     * overwritten with a bold version after filtering.
     */
    private TextView summaryText1;//请求之前统计信息
    private TextView summaryText2;//已确定统计信息
    private TextView summaryText3;//筛选后统计信息
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private TextView groupCountText;//结果信息 组数量
    private TextView statsText;
    /**
     * loadingLayout is shown when a request starts and is hidden by updateResults() or by the
     * failure states. resultLayout appears once results arrive and is hidden by the back button.
     */
    private View resultLayout, loadingLayout;
    private ResultListener listener;

    /**
     * Shown only while a filter with a non-empty description is applied. Tapping it reopens the
     * filter dialog, and its visibility decides whether save and delete mark the result as
     * filtered.
     */
    private View filterLayout;
    private View actionLayout;
    private TextView filterText;

    /**
     * moreView is set only when the type list holds more than twelve codes; it then takes the
     * twelfth button slot and opens PaiChuTypeDialog.
     */
    private TextView moreView, customOptionView2, customOptionView3, customCountView;

    final private Context context;
    final private int appType;
    /**
     * Chooses which type codes initViews() offers and is passed on to PaiChuTypeDialog.
     */
    final private int mode;
    /**
     * True only when mode is -2; the type list then holds the single code 90.
     */
    final private boolean isWrapContent;

    /**
     * Full list from the last successful load. Filtering reads it but never replaces it, and an
     * empty load sets it to null so later filter results are ignored.
     */
    private List<Paragraph> items;
    /**
     * Largest span count in items, recomputed on each non-empty load and passed to
     * PaiChuResultDialog.
     */
    private int maxCount;//最大形态
    /**
     * Last rule returned by PaiChuResultDialog and passed back in when it reopens. A non-empty
     * rule with the filter bar visible marks saved results as filtered.
     */
    private List<Integer> filterIds;//筛选条件
    /**
     * Recomputed in updateResults() from the first result: "12X4" gives 3. It keeps 4 until the
     * first non-empty load.
     */
    private int charCount = 4;//首个结果中非X字符的个数

    /**
     * Created in initViews() with the inflated layout as content; showDialog() and dismissDialog()
     * only act on it when it exists.
     */
    private ShareBottomSheet bottomSheet;

    // </editor-fold>

    private ResultFilterDialog(Context context, int appType, int mode) {
        this.context = context;
        this.appType = appType;
        this.mode = mode;
        this.isWrapContent = mode == -2;
    }

    /**
     * The only way to build an instance. initViews() must run before showDialog(), since the sheet
     * and every view field are created there.
     */
    public static ResultFilterDialog create(Context context, int appType, int mode) {
        final ResultFilterDialog instance = new ResultFilterDialog(context, appType, mode);
        instance.initViews();
        return instance;
    }

    // <editor-fold defaultstate="collapsed" desc="按条件筛选">

    /**
     * 判断是否符合筛选条件
     *
     * @param spanCount  形态数量
     * @param rule       号码
     * @param filterRule 筛选条件
     * @param topN       最小数量
     * @return true符合
     */
    private boolean matchesPattern(int spanCount, String rule, List<Integer> filterRule, int topN) {
        // 数量不足
        if (spanCount < topN) {
            // A group with fewer spans than the requested count fails before the rule is looked
            // at, e.g. 2 spans against topN 3.
            return false;
        }

        // 过滤条件为空直接返回
        if (filterRule == null || filterRule.isEmpty()) {
            // With no rule, only the span count decides.
            return true;
        }

        // 逐位解析，X或无法解析的位记为-1
        HashSet<Integer> usedSum = new HashSet<>();
        HashMap<Integer, Integer> sameMap = new HashMap<>();
        // Always four slots: "1X3" becomes [1, -1, 3, -1]. Shorter rules are padded with -1, and
        // characters past the fourth are ignored.
        int[] boardIssue = new int[4];
        for (int i = 0; i < 4; i++) {
            if (i < rule.length()) {
                if (rule.charAt(i) == 'X' || rule.charAt(i) == 'x') {
                    boardIssue[i] = -1;
                } else {
                    try {
                        // Each character is parsed alone, so "7" gives 7, while a letter such as
                        // "a" falls into the catch and becomes -1.
                        boardIssue[i] = Integer.parseInt(String.valueOf(rule.charAt(i)));
                    } catch (NumberFormatException e) {
                        boardIssue[i] = -1;// 如果解析失败，可以根据需求处理
                    }
                }
            } else {
                boardIssue[i] = -1;
            }
        }
        // The parsed slots, the rule and two new empty collections go to hasPrizeCombination,
        // which makes the final decision. Fresh collections on each call keep state from carrying
        // over between groups.
        return PlwRecordLoader.hasPrizeCombination(boardIssue, filterRule, usedSum, sameMap);
    }

    // </editor-fold>

    private Spannable formatSummary(String footer) {
        // Plain colored version used by refreshSummary(); the bold version is applied only after
        // filtering.
        return buildSummarySpannable(footer, false);
    }

    private Spannable buildSummarySpannable(String footer, boolean applyStyle) {
        final String prefix = ((TextView) optionView1).getText().toString();
        final String infix = ((TextView) optionView2).getText().toString();

        // The offsets below assume the formatted string puts the range text at index 1, two
        // characters between range and type, and four between type and footer. Changing the
        // glw_pc_label14 layout means changing these numbers too.
        final String key = context.getString(R.string.glw_pc_label14, prefix, infix, footer);
        final Spannable str = new SpannableString(key);

        final int spanColor = context.getResources().getColor(R.color.c5);
        // Example: with a 2-char range and a 4-char type, colored spans cover [1,3) and [5,9), and
        // a footer "2次" then covers [13,15).
        str.setSpan(new ForegroundColorSpan(spanColor), 1, 1 + prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int start = 1 + prefix.length() + 2;
        int end = start + infix.length();
        str.setSpan(new ForegroundColorSpan(spanColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = end + 4;
        end = start + footer.length();
        str.setSpan(new ForegroundColorSpan(spanColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (applyStyle) {
            // Bold spans repeat exactly the same three ranges, so color and weight line up.
            str.setSpan(new StyleSpan(Typeface.BOLD), 1, 1 + prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            start = 1 + prefix.length() + 2;
            end = start + infix.length();
            str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            start = end + 4;
            end = start + footer.length();
            str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    /**
     * 请求 选号结果
     */
    private void requestResult() {

        // Reads the query, type and count as they stand when confirm is pressed.
        final IssueResultLoader loader = new IssueResultLoader(query, selectedType, selectedCount);

        loader.setCallback(new ViewBinder<Object>() {
            @Override
            public void bind(int state, View view, Object data) {
                // State 1 is handled as success: the filter state is reset to match the fresh list
                // before it is shown.
                if (state == 1) {
                    // pendingCount restarts from selectedCount, so the new list is reported
                    // unfiltered until the user filters again.
                    pendingCount = selectedCount;
                    filterText.setText("");
                    filterLayout.setVisibility(View.GONE);
                    // Only a Group2 payload updates remark and the list.
                    if (data instanceof Group2) {
                        final Group2 response = (Group2) data;
                        remark = response.getCode();
                        updateResults(response.getItems());
                        refreshSummary();
                    }
                } else if (state == 2) {
                    // State 2 carries a message string; a blank one is replaced by a generic
                    // calculation-error text before logging.
                    loadingLayout.setVisibility(View.GONE);
                    final String message = (String) data;
                    LogHelper.log(StringUtils.isNullOrTrimmedEmpty(message) ? "计算异常，请稍后再试" : message);
                } else if (state == 3) {
                    // State 3 hides the loader and shows the same VIP prompt the confirm button
                    // uses.
                    loadingLayout.setVisibility(View.GONE);
                    showErrorDialog();
                }
            }
        });

        loader.start(context);
        // Shown after start() is called; updateResults() and the two failure states hide it again.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // Multiplied by 60 to give the width of the second preset range, 300.
        final int appType5 = 5;
        final View parent = View.inflate(context, R.layout.dialog_pai_chu, null);

        final TextView titleView = parent.findViewById(R.id.tv_text0);
        titleView.setText(R.string.glw_pc_label0);

        {
            final View.OnClickListener rangeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the already-selected preset does nothing. The two custom views stay
                    // clickable while selected, so their range can be edited again.
                    if (optionView1 == v) {
                        if (optionView1 != customOptionView2 && optionView1 != customOptionView3) {
                            return;
                        }
                    }

                    final int id = v.getId();
                    if (id == R.id.tv_val0) {
                        optionView1.setSelected(false);

                        optionView1 = v;
                        optionView1.setSelected(true);

                        // The first preset stores width 0, which is also the starting value set at
                        // the end of this block.
                        query.setWidth(0);
                        refreshSummary();
                    } else if (id == R.id.tv_val1) {
                        optionView1.setSelected(false);

                        optionView1 = v;
                        optionView1.setSelected(true);

                        query.setWidth(appType5 * 60);
                        refreshSummary();
                    } else if (id == R.id.tv_val2) {
                        // Unlike the count picker, this passes the shared query itself. Only on
                        // confirm does customOptionView2 become selected and show the returned
                        // footer.
                        final TrendIssueDialog issueDialog = TrendIssueDialog.create(context, 4, appType, query);
                        final ResultCallback<Metrics> rangeCallback = new ResultCallback<Metrics>() {
                            @Override
                            public void onResult(Metrics value) {
                                if (null != optionView1) {
                                    optionView1.setSelected(false);
                                }
                                optionView1 = customOptionView2;
                                optionView1.setSelected(true);

                                customOptionView2.setText(value.getFooter());
                                refreshSummary();
                            }
                        };
                        issueDialog.setConfirmCallback(rangeCallback);
                        issueDialog.show();

                    } else {
                        // Any other id, such as tv_val3, opens the picker with type 3 instead of 4
                        // and selects customOptionView3 on confirm.
                        final TrendIssueDialog issueDialog = TrendIssueDialog.create(context, 3, appType, query);

                        final ResultCallback<Metrics> rangeCallback = new ResultCallback<Metrics>() {
                            @Override
                            public void onResult(Metrics value) {
                                if (null != optionView1) {
                                    optionView1.setSelected(false);
                                }
                                optionView1 = customOptionView3;
                                optionView1.setSelected(true);

                                customOptionView3.setText(value.getFooter());
                                refreshSummary();
                            }
                        };
                        issueDialog.setConfirmCallback(rangeCallback);
                        issueDialog.show();
                    }
                }
            };

            // The first preset starts selected, matching the query width of 0 set below.
            optionView1 = parent.findViewById(R.id.tv_val0);
            optionView1.setOnClickListener(rangeClickListener);
            optionView1.setSelected(true);

            parent.findViewById(R.id.tv_val1).setOnClickListener(rangeClickListener);

            customOptionView2 = parent.findViewById(R.id.tv_val2);
            customOptionView2.setOnClickListener(rangeClickListener);

            customOptionView3 = parent.findViewById(R.id.tv_val3);
            customOptionView3.setOnClickListener(rangeClickListener);

            query.setWidth(0);
        }

        // 选号类型
        {

            final View.OnClickListener typeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same rule as the range group: reselecting a normal type is ignored, while
                    // the more button can always be reopened.
                    if (optionView2 == v) {
                        if (optionView2 != moreView) {
                            return;
                        }
                    }

                    if (v == moreView) {
                        // 弹出更多
                        final PaiChuTypeDialog dlg = new PaiChuTypeDialog(context, mode, selectedType);
                        dlg.setOnConfirmListener(new ResultCallback<Integer>() {
                            @Override
                            public void onResult(Integer confirmedIndex) {
                                // The confirmed code replaces selectedType, and moreView's label
                                // becomes that code's category label, which the summary then
                                // shows.
                                selectedType = confirmedIndex;
                                moreView.setText(ShareUrls.getCategoryLabel(context, selectedType));
                                if (optionView2 != null) {
                                    optionView2.setSelected(false);
                                }

                                optionView2 = moreView;
                                optionView2.setSelected(true);
                                refreshSummary();
                            }
                        });
                        dlg.show();
                    } else {
                        optionView2.setSelected(false);

                        optionView2 = v;
                        optionView2.setSelected(true);
                        // Each normal button's tag holds its type code. The more button's tag of
                        // -1 is never read here, because its clicks take the branch above.
                        selectedType = (int) v.getTag(R.id.common_key);
                        refreshSummary();
                    }

                }
            };

            final FlexboxLayout typeLayout = parent.findViewById(R.id.view_flex);

            // Mode chooses the type codes: mode 11 puts 11 first and 6 last, mode 101 places 6
            // after 3, and mode 102 has a shorter list. Any other mode adds nothing, leaving no
            // type buttons.
            if (isWrapContent) {
                optionValues.add(90);
            } else {
                if (101 == mode || 11 == mode) {
                    if (11 == mode) {
                        optionValues.add(11);
                    }
                    optionValues.add(1);
                    optionValues.add(2);
                    optionValues.add(3);
                    if (101 == mode) {
                        optionValues.add(6);
                    }
                    optionValues.add(14);
                    optionValues.add(15);
                    optionValues.add(16);
                    optionValues.add(17);
                    optionValues.add(7);
                    optionValues.add(9);
                    optionValues.add(10);
                    optionValues.add(8);

                    optionValues.add(4);
                    optionValues.add(5);

                    if (11 == mode) {
                        optionValues.add(6);
                    }
                } else if (102 == mode) {
                    optionValues.add(1);
                    optionValues.add(2);
                    optionValues.add(3);
                    optionValues.add(6);

                    optionValues.add(14);
                    optionValues.add(15);
                    optionValues.add(16);
                    optionValues.add(17);

                    optionValues.add(4);
                    optionValues.add(5);
                }
            }

            int col = 4;
            final int margin = ScreenUtils.dpToPx(40);
            // Four columns. For example, a 1080 px screen where dpToPx gives 120 for 40 and 135
            // for 45 yields (1080 - 120 - 135) / 4 - 1 = 205 px per button.
            final int width = (ScreenUtils.getScreenWidth()
                    - margin - ScreenUtils.dpToPx(45)) / col - 1;
            final FlexboxLayout.LayoutParams layoutParam = new FlexboxLayout.LayoutParams(width, ScreenUtils.dpToPx(28));
            layoutParam.topMargin = ScreenUtils.dpToPx(10);
            layoutParam.leftMargin = layoutParam.rightMargin = ScreenUtils.dpToPx(7.5f);

            // At most 12 buttons. Mode 11 has 15 codes and mode 101 has 14, so both turn slot 12
            // into the more button; mode 102 has 10 codes and shows them all.
            int maxButtons = 12;
            final int size = Math.min(optionValues.size(), maxButtons);
            for (int i = 0; i < size; i++) {

                final int code = optionValues.get(i);
                final String text = ShareUrls.getRankLabel(context, code);

                final TextView view = (TextView) View.inflate(context, R.layout.view_item_text8, null);
                // The first code starts selected and becomes selectedType, so a type is set before
                // the user touches anything.
                if (i == 0) {
                    view.setSelected(true);
                    optionView2 = view;
                    selectedType = code;
                }

                // The twelfth button becomes "more" only when codes remain beyond it; codes after
                // the eleventh get no button of their own.
                if (i == maxButtons - 1 && optionValues.size() > maxButtons) {
                    view.setText(R.string.glw_pc_label7);
                    view.setTag(R.id.common_key, -1);
                    moreView = view;
                } else {
                    view.setText(text);
                    view.setTag(R.id.common_key, code);
                }
                view.setOnClickListener(typeClickListener);
                typeLayout.addView(view, layoutParam);
            }
        }

        // 查询次数
        {

            final View.OnClickListener countClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int id = v.getId();

                    // Reselecting a preset count is ignored; the custom count view always reopens
                    // its picker.
                    if (optionView3 == v && id != R.id.tv_val19) {
                        return;
                    }

                    if (id == R.id.tv_val19) {
                        // A fresh Metrics is used here, so the count dialog never changes the
                        // shared query. Only its width is read back as the count.
                        final Metrics data = new Metrics();
                        final TrendIssueDialog issueDialog = TrendIssueDialog.create(context, 4, appType, data);
                        final ResultCallback<Metrics> countCallback = new ResultCallback<Metrics>() {
                            @Override
                            public void onResult(Metrics value) {

                                selectedCount = value.getWidth();

                                if (null != optionView3) {
                                    optionView3.setSelected(false);
                                }
                                optionView3 = customCountView;
                                optionView3.setSelected(true);

                                customCountView.setText(selectedCount + "次");
                                refreshSummary();
                            }
                        };
                        issueDialog.setConfirmCallback(countCallback);
                        issueDialog.show();
                    } else {
                        optionView3.setSelected(false);
                        optionView3 = v;
                        optionView3.setSelected(true);

                        if (id == R.id.tv_val16) {
                            // Preset ids map to counts 1, 2 and 3.
                            selectedCount = 1;
                        } else if (id == R.id.tv_val17) {
                            selectedCount = 2;
                        } else if (id == R.id.tv_val18) {
                            selectedCount = 3;
                        }
                        refreshSummary();
                    }
                }
            };
            optionView3 = parent.findViewById(R.id.tv_val16);
            optionView3.setSelected(true);
            optionView3.setOnClickListener(countClickListener);

            parent.findViewById(R.id.tv_val17).setOnClickListener(countClickListener);
            parent.findViewById(R.id.tv_val18).setOnClickListener(countClickListener);

            customCountView = parent.findViewById(R.id.tv_val19);
            customCountView.setOnClickListener(countClickListener);

            // Matches the preselected tv_val16.
            selectedCount = 1;
        }

        summaryText1 = parent.findViewById(R.id.tv_text4);
        summaryText2 = parent.findViewById(R.id.tv_text5);
        summaryText3 = parent.findViewById(R.id.tv_text6);

        resultLayout = parent.findViewById(R.id.layout_result);
        loadingLayout = parent.findViewById(R.id.layout_load);

        groupCountText = parent.findViewById(R.id.tv_text7);
        statsText = parent.findViewById(R.id.tv_text8);

        // 筛选结果
        {
            filterLayout = parent.findViewById(R.id.layout_filter);
            filterText = parent.findViewById(R.id.tv_filter0);
            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the filter bar reopens the filter dialog through the action button's
                    // own handler.
                    actionLayout.performClick();
                }
            });
        }

        // 筛选按钮
        actionLayout = parent.findViewById(R.id.layout_action);
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog receives the largest span count, the loaded count, the count now in
                // force, the last rule and the digit count of the first result.
                final PaiChuResultDialog dlg = new PaiChuResultDialog(context, maxCount, selectedCount, pendingCount,
                        filterIds, charCount);
                dlg.setOnResultListener(new PaiChuResultDialog.OnResultListener() {
                    @Override
                    public void onResult(final List<Integer> filterRule, String text, final int count2) {

                        // There is nothing to filter until a non-empty load has filled items.
                        if (items == null || items.isEmpty()) {
                            return;
                        }

                        filterIds = filterRule;

                        pendingCount = count2;

                        // 更新待选次数
                        final String key = pendingCount + "次";
                        // Only summaryText3 changes, in bold, to show the count now in force; the
                        // other two keep the loaded count.
                        final Spannable summary = buildSummarySpannable(key, true);

                        // 刷新第3个统计信息
                        summaryText3.setText(summary);

                        // 不为空，进入过滤结果模式
                        if (!com.drasatro.common.utils.StringUtils.isNullOrTrimmedEmpty(text)) {
                            // A non-empty description means a rule is active, so the bar shows it
                            // and the list is filtered below.
                            filterText.setText(context.getString(R.string.glw_pc_label23, text));
                            filterLayout.setVisibility(View.VISIBLE);
                        } else {
                            // No rule and the count unchanged from the load: the full list is
                            // restored directly, without a background pass.
                            if (selectedCount == count2) {
                                filterText.setText("");
                                filterLayout.setVisibility(View.GONE);
                                updateResults(items);
                                return;
                            }

                            filterText.setText("");
                            filterLayout.setVisibility(View.GONE);
                        }

                        // Otherwise the cached full list is filtered on a computation thread, by
                        // rule and count, or by count alone.
                        ContextTask<List<Paragraph>> filterTask = new ContextTask<List<Paragraph>>() {
                            @Override
                            protected List<Paragraph> loadData() {
                                final List<Paragraph> matched = new ArrayList<>();
                                int spanCount;
                                for (Paragraph it : items) {
                                    spanCount = null == it.getSpans() ? 0 : it.getSpans().size();

                                    if (matchesPattern(spanCount, it.getText(), filterRule, count2)) {
                                        // Groups with no spans are dropped even when
                                        // matchesPattern accepts them, as it does with an empty
                                        // rule and count2 of 0.
                                        if (spanCount > 0) {
                                            matched.add(it);
                                        }
                                    }
                                }
                                return matched;
                            }
                        };

                        CallbackObserver<List<Paragraph>> filterObserver = new CallbackObserver<List<Paragraph>>() {

                            @Override
                            public void onSuccess(List<Paragraph> matched) {
                                // showResults() leaves items untouched, so the next filter starts
                                // again from the full list.
                                showResults(matched);
                            }
                        };
                        RxManager.create().subscribeComputation(filterTask, filterObserver);
                    }
                });

                dlg.show();
            }
        });

        recyclerView = parent.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new HistoryAdapter();
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(View view, Object data) {
                // The click payload is the position, used both to look up the item and to pass to
                // HistoryDialog.
                int pos = (int) data;
                final Paragraph item = (Paragraph) adapter.getItem(pos);
                if (item != null) {
                    final Dialog dlg = new HistoryDialog(context, appType, item, pos);
                    dlg.setCanceledOnTouchOutside(true);
                    dlg.show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Draws the summary once, now that all three option groups have their starting selection.
        refreshSummary();

        final View confirmView = parent.findViewById(R.id.btn_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked first, then VIP; only a logged-in VIP reaches requestResult().
                if (!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }

                if (!UserManager.isVip()) {
                    showErrorDialog();
                } else {
                    requestResult();
                }

            }
        });

        parent.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    return;
                }

                final List<Paragraph> data = adapter.getItems();
                // With no results the sheet simply closes without calling the listener.
                if (data == null || data.isEmpty()) {
                    dismissDialog();
                    return;
                }

                final List<String> codes = new ArrayList<>();
                for (Paragraph it : data) {
                    codes.add(it.getText());
                }

                if (listener != null) {
                    final TextView footerView = (TextView) optionView2;
                    final TextView headerView = (TextView) optionView1;
                    final String footer = footerView.getText().toString();
                    String header = headerView.getText().toString();
                    String code = remark;
                    // 过滤形态
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        if (filterIds != null && !filterIds.isEmpty()) {
                            header += ",有筛选";
                            code = "";
                        }
                    }
                    final String description = context.getString(R.string.glw_pc_label20,
                            footer,
                            pendingCount,
                            header);

                    // Type 1 identifies this delete button; the save button sends 2 with otherwise
                    // identical arguments.
                    listener.onResultSelected(1,
                            codes,
                            query.getWidth(),
                            selectedType,
                            footer,
                            pendingCount,
                            description, code);
                }
                // The sheet closes whether or not a listener was set.
                dismissDialog();
            }
        });

        parent.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    return;
                }
                final List<Paragraph> data = adapter.getItems();
                if (data == null || data.isEmpty()) {
                    dismissDialog();
                    return;
                }

                final List<String> codes = new ArrayList<>();
                for (Paragraph it : data) {
                    codes.add(it.getText());
                }

                if (listener != null) {
                    final TextView footerView = (TextView) optionView2;
                    final TextView headerView = (TextView) optionView1;
                    final String footer = footerView.getText().toString();
                    String header = headerView.getText().toString();
                    String code = remark;
                    // 过滤形态
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        if (filterIds != null && !filterIds.isEmpty()) {
                            header += ",有筛选";
                            code = "";
                        }
                    }
                    final String description = context.getString(R.string.glw_pc_label20,
                            footer,
                            pendingCount,
                            header);

                    // 2 identifies the save button; everything else matches the delete handler.
                    listener.onResultSelected(2,
                            codes,
                            query.getWidth(),
                            selectedType,
                            footer,
                            pendingCount,
                            description, code);
                }
                dismissDialog();
            }
        });

        final View backView = parent.findViewById(R.id.layout_pre);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hides both overlays and returns to the options; the loaded list stays
                // cached in items.
                resultLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        });

        // The sheet is built here the first time; if one already exists, only its content is
        // replaced.
        if (null == bottomSheet) {
            bottomSheet = new ShareBottomSheet(context);
            bottomSheet.setDraggable(false);
            bottomSheet.setContentView(parent);
            bottomSheet.setCanceledOnTouchOutside(true);
            bottomSheet.setCancelable(true);

            final Window window = bottomSheet.getWindow();
            if (null != window) {
                // The sheet container's background is set to transparent, so the inflated layout
                // supplies the visible background.
                final View view = window.findViewById(R.id.design_bottom_sheet);
                view.setBackgroundResource(R.color.transparent);
            }
        } else {
            bottomSheet.setContentView(parent);
        }

    }

    /**
     * 刷新统计信息
     */
    private void refreshSummary() {

        // The footer is the selected count view's text, such as a preset label or "3次" from the
        // custom picker.
        final TextView tv = (TextView) optionView3;
        final String footer = tv.getText().toString();

        final Spannable summary = formatSummary(footer);

        summaryText1.setText(summary);
        // Every option change overwrites all three lines, including any bold filtered text in
        // summaryText3.
        summaryText2.setText(summary);
        summaryText3.setText(summary);
    }

    /**
     * 结果
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showResults(List<Paragraph> items) {

        // Nothing is drawn before the adapter is attached in initViews().
        if (recyclerView.getAdapter() == null) {
            return;
        }

        // 更新结果
        groupCountText.setText("共: " + items.size() + "组");
        // Unlike updateResults(), this changes only the visible list and its group count;
        // statistics, maxCount and items stay as loaded.
        adapter.setItems(items);

        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    /**
     * 更新结果
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateResults(List<Paragraph> items) {
        // A null list is logged as a network error, and the views are left as they were.
        if (items == null) {
            LogHelper.log(context.getString(R.string.toast_tips_network_error));
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        if (!items.isEmpty()) {

            groupCountText.setText("共: " + items.size() + "组");

            // Example: span counts 5, 3 and 4 give max 5, min 3 and integer average 12 / 3 = 4.
            // minSpan starts at -1 to mark that no item has been seen yet.
            int maxSpan = 0;
            int minSpan = -1;
            int total = 0;
            int codeLength = 0;

            if (!items.isEmpty()) {
                for (Paragraph it : items) {
                    maxSpan = Math.max(maxSpan, it.getSpanCount());
                    if (minSpan == -1) {
                        minSpan = it.getSpanCount();
                    } else {
                        minSpan = Math.min(minSpan, it.getSpanCount());
                    }
                    total += it.getSpanCount();
                }
                // Only the first result's text is scanned: every character except X or x counts
                // toward charCount.
                String region = items.get(0).getText();
                for (int i = 0; i < region.length(); i++) {
                    if (region.charAt(i) == 'X' || region.charAt(i) == 'x') {
                        continue;
                    }
                    codeLength++;
                }
            }
            charCount = codeLength;

            int avgSpan = total / items.size();
            statsText.setText(context.getString(R.string.glw_dialog_label16, maxSpan, minSpan, avgSpan));

            adapter.setItems(items);

            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);

            // maxCount and items are stored only for non-empty lists; the filter dialog reads them
            // the next time it opens.
            maxCount = maxSpan;
            this.items = items;
        } else {

            // An empty load clears the list and sets items to null, which makes later filter
            // results return early.
            adapter.clear();
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);

            groupCountText.setText("共: 0组");
            this.items = null;

            LogHelper.log("没有符合条件的数据");
        }

    }


    /**
     * 登录弹窗
     */
    private void showLoginDialog() {
        if (context == null) {
            return;
        }
        // Confirming opens the login page; the cancel button gets no handler.
        DialogUtils.showConfirmDialog(com.drasatro.plw.component.FormatUtils.getActivity(context),
                R.string.dialog_tips,
                R.string.dlg_to_login_tips,
                R.string.dlg_btn_to_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebPageLauncher.openLoginPage(context);
                    }
                }, R.string.cancel, null);
    }

    /**
     * VIP弹窗
     */
    private void showErrorDialog() {
        // Used both for users without VIP and for loader state 3; confirming opens the VIP page.
        final CommonDialog dlg = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(context,
                context.getString(R.string.str_tishi),
                context.getString(R.string.glw_pc_label21),
                context.getString(R.string.board_setting_dialog_text53),
                context.getString(R.string.cancel));

        // Outside taps don't dismiss it, so the user must pick one of the two buttons.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                WebPageLauncher.openVipPage(context);
            }
        });
        dlg.show();
    }

    /**
     * 关闭窗口
     */
    public boolean dismissDialog() {
        // Returns true only when a showing sheet was dismissed.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 设置回调
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * 显示窗口
     */
    public void showDialog() {
        if (bottomSheet != null && !bottomSheet.isShowing()) {
            bottomSheet.show();
            // setHideable(false) is applied after show(), on top of the dragging that was already
            // turned off when the sheet was built.
            bottomSheet.setHideable(false);
        }
    }

    /**
     * type is 1 for delete and 2 for save. width is the query width, count is pendingCount, and
     * code is remark, or empty when a filter is active.
     */
    public interface ResultListener {
        void onResultSelected(int type, List<String> codes, int width, int selectedType, String typeLabel, int count,
                              String description, String code);
    }
}
