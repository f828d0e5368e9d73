/*
 * Shows a bottom-sheet dialog for choosing which draw issues a trend view covers, in one of two
 * panels: a range panel with preset buttons plus start and end issue pickers, or a keyboard panel
 * for typing a count of recent issues. The chosen state lives partly in fields and partly in the
 * caller's Metrics object: height holds the range code, width a count or a negative preset code,
 * margin and depth the issue numbers, subheader and header the issue texts, and footer the display
 * text. The constructor reads the previous choice from that object, and each confirm path writes
 * it back before handing the same object to the confirm callback. Presets and the pickers query
 * the local SQLite table table_numberdomain on background tasks. The preset path refreshes a
 * summary of first issue, last issue and count. The picker path first builds a year, month and day
 * index once. Callers obtain the dialog from create(), then call setConfirmCallback() and show().
 */
package com.drasatro.plw.component.trend;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.TGChannelOrderTabLayout;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.share.ShareBottomSheet;

import app.content.Catalog;
import app.content.Metrics;
import binder.ViewBinder;
import com.drasatro.lottery.bean.IssueRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 走势期数范围选择弹窗
 */

public class TrendIssueDialog {
    private final Context context;
    /**
     * Bottom sheet that hosts the inflated layout; it is created in buildView, and dismiss() and
     * show() null-check it.
     */
    private ShareBottomSheet dialog;

    private TextView presetView0;
    private TextView presetView1;
    private TextView presetView2;
    private TextView presetView3;
    /**
     * Preset button that is currently highlighted, or null once a custom pick has replaced the
     * preset.
     */
    private View selectedView;
    private final int appType;
    /**
     * Panel mode: 1 and 3 show the range panel, while 2 and 4 show the keyboard panel. Modes 1 and
     * 2 get switchable tabs, and mode 4 labels the count with "次" instead of "近…期".
     */
    private int selectionType;
    private SearchKeyboardPanelGroupView1 keyboardPanel;// 近期模式
    /**
     * May stay null; every confirm path checks it before calling back.
     */
    private ResultCallback<Metrics> confirmCallback;
    private View contentLayout;// 期数模式
    private TextView startIssueView;
    private TextView endIssueView;
    private TextView summaryView;
    /**
     * Created on first use in showPicker and then reused for both the start field and the end
     * field.
     */
    private TrendIssueSelectDialog calendarPicker;
    /**
     * Range code mirrored into selection height: 1 this year, 2 last year, 3 the year before last,
     * 4 last year to now, 5 the year before last to now, 6 custom issues, 7 all issues.
     * loadRecentIssues also accepts 200.
     */
    private int selectedRangeType;
    /**
     * Set only when the keyboard confirm accepts a parsable non-zero count; getSelectedCount reads
     * it.
     */
    private int selectedCount;// 近期模式
    /**
     * Issue numbers picked for a custom range; 0 means "not picked yet", and loadRecentIssues
     * resets both to 0.
     */
    private int startIssue;
    private int endIssue;
    /**
     * Year key to Catalog index built once by loadYearsAndPick and reused for every later picker
     * opening.
     */
    private Map<String, Catalog> yearIndex;
    /**
     * Caller-owned object that this class mutates in place and passes back through
     * confirmCallback; it is never replaced.
     */
    private final Metrics selection;
    /**
     * Last committed custom or preset bounds; the background query in onConfirm overwrites them
     * with the first and last issue it found.
     */
    private int savedStartIssue;
    private int savedEndIssue;
    private String startIssueText;
    private String endIssueText;

    /**
     * Named range codes; codes 5, 6 and 7 appear only as literals in this class.
     */
    public static final int RANGE_THIS_YEAR = 1;
    public static final int RANGE_LAST_YEAR = 2;
    public static final int RANGE_TWO_YEARS_AGO = 3;
    public static final int RANGE_LAST_YEAR_TO_NOW = 4;

    /**
     * Handles a tap on a preset. Tapping the highlighted preset again does nothing. Otherwise it
     * moves the highlight, drops the custom start and end highlights, records the preset's code as
     * the range type in both the field and selection height, and refreshes the summary for that
     * range.
     */
    private final View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedView == v) {
                return;
            }
            // Reads the Integer range code attached in buildView; unboxing would fail on a view
            // that has no such tag.
            int mode = (int) v.getTag(R.id.common_key);

            if (selectedView != null && selectedView != v) {
                selectedView.setSelected(false);
            }
            v.setSelected(true);
            selectedView = v;

            // A preset replaces any custom range. The picked numbers themselves are cleared by
            // loadRecentIssues below.
            endIssueView.setSelected(false);
            startIssueView.setSelected(false);
            selectedRangeType = mode;
            selection.setHeight(selectedRangeType);
            // Width 0 makes getSelectionText return the all-issues preset label; the other presets
            // get their width code only in onConfirm.
            if (mode == 7) {// 全部期数
                selection.setWidth(0);
            }
            loadRecentIssues();// 刷新期数总和
        }
    };

    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismiss();
                    break;
                case R.id.btn_ok:
                    onConfirm();
                    break;
                case R.id.tv_label1:// 开始期数
                    // Opens the issue picker for the start field, loading the issue index first
                    // when it is not cached.
                    loadYearsAndPick(true);
                    break;
                case R.id.tv_label5:// 结束期数
                    loadYearsAndPick(false);
                    break;
            }
        }
    };

    /**
     * The constructor is private, so buildView always runs here; bindState and the listeners need
     * the views that buildView finds.
     */
    public static TrendIssueDialog create(Context context, int selectionType, int appType, Metrics selection) {
        TrendIssueDialog issueDialog = new TrendIssueDialog(context, selectionType, appType, selection);
        issueDialog.buildView();
        return issueDialog;
    }

    /**
     * Restores the previous choice from selection: height becomes the range type, margin and depth
     * the start and end issue numbers, and subheader and header their display texts.
     */
    private TrendIssueDialog(Context context, int selectionType, int appType, Metrics selection) {
        this.context = context;
        this.appType = appType;
        this.selectionType = selectionType;
        this.selection = selection;
        this.selectedRangeType = selection.getHeight();
        this.savedStartIssue = selection.getMargin();
        this.savedEndIssue = selection.getDepth();
        this.startIssueText = selection.getSubheader();
        this.endIssueText = selection.getHeader();
    }

    /**
     * Wires the whole layout once. It sets panel visibility from the mode, the tabs, the preset
     * tags and listeners, the picker fields, the keyboard panel and the sheet background, and it
     * ends by calling bindState so the restored choice shows up.
     */
    private void buildView() {
        dialog = new ShareBottomSheet(context);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_pai_chu_custom_select, null, false);
        this.contentLayout = contentView.findViewById(R.id.layout_content0);
        this.keyboardPanel = contentView.findViewById(R.id.view_board);// 近期模式时显示
        // Modes 1 and 3 use the range panel, while modes 2 and 4 use the count keyboard.
        if (selectionType == 1 || selectionType == 3) {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.keyboardPanel.setVisibility(View.GONE);
        } else {
            this.contentLayout.setVisibility(View.GONE);
            this.keyboardPanel.setVisibility(View.VISIBLE);
        }
        TGChannelOrderTabLayout tabLayout = contentView.findViewById(R.id.tab_layout);
        // The tab codes 1 and 2 equal the mode values, so the tab callback can assign its code
        // straight to selectionType. Mode 1 starts on tab index 0 and mode 2 on index 1.
        if (selectionType == 1 || selectionType == 2) {
            int[] tabcodes = new int[]{1, 2};
            tabLayout.addCircleTabs(new String[]{"期数", "近?期"}, tabcodes, selectionType != 1 ? 1 : 0, true);
            tabLayout.setOnConfirmValueCallback(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer tab) {
                    selectionType = tab;
                    if (selectionType == 1) {
                        contentLayout.setVisibility(View.VISIBLE);
                        keyboardPanel.setVisibility(View.GONE);
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        keyboardPanel.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Modes 3 and 4 get a single fixed tab with no callback, so the panel chosen above
            // never changes.
            tabLayout.addCircleTabs(selectionType == 3 ? new String[]{"期数"} : new String[]{"次数"}, new int[]{selectionType}, 0, true);
        }
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.presetView0 = contentView.findViewById(R.id.tv_val0);//全部期数预设
        this.presetView0.setOnClickListener(presetClickListener);

        this.presetView1 = contentView.findViewById(R.id.tv_val1);//本年挑出预设
        this.presetView1.setOnClickListener(presetClickListener);

        this.presetView2 = contentView.findViewById(R.id.tv_val2);//最近一年挑出预设
        this.presetView2.setOnClickListener(presetClickListener);

        this.presetView3 = contentView.findViewById(R.id.tv_val3);//最近两年挑出预设
        this.presetView3.setOnClickListener(presetClickListener);

        // These tags carry the range codes 7, 1, 4 and 5. presetClickListener and bindState both
        // read them back.
        this.presetView0.setTag(R.id.common_key, 7);// 全部期数
        this.presetView1.setTag(R.id.common_key, RANGE_THIS_YEAR);//本年挑出
        this.presetView2.setTag(R.id.common_key, RANGE_LAST_YEAR_TO_NOW);//最近一年挑出
        this.presetView3.setTag(R.id.common_key, 5);// 最近两年挑出

        this.startIssueView = contentView.findViewById(R.id.tv_label1);// 开始期数
        this.endIssueView = contentView.findViewById(R.id.tv_label5);// 结束期数
        this.startIssueView.setOnClickListener(this.actionClickListener);
        this.endIssueView.setOnClickListener(this.actionClickListener);
        this.summaryView = contentView.findViewById(R.id.tv_label7);// 统计期数

        // The keyboard panel counts from the next issue number. An empty or non-numeric value
        // falls back to the fixed 1000.
        String from = PlwRecordLoader.getNextIssueNumber();
        if (!StringUtils.isNullOrTrimmedEmpty(from)) {
            try {
                int fromNum = Integer.parseInt(from);
                this.keyboardPanel.setFromNum(fromNum);
            } catch (NumberFormatException ignore) {
                this.keyboardPanel.setFromNum(1000);
            }
        } else {
            this.keyboardPanel.setFromNum(1000);
        }
        // Mode 4 counts times, so it gets no "近" prefix and uses "次" as the suffix. Every other
        // mode reads as "近N期".
        if (this.selectionType == 4) {
            this.keyboardPanel.setPreCountText("");
            this.keyboardPanel.setAfterCountText("次");
        } else {
            this.keyboardPanel.setPreCountText("近");
            this.keyboardPanel.setAfterCountText("期");
        }
        this.keyboardPanel.setOnConfirmActionListener(new ViewBinder<String>() {
            @Override
            public void bind(int index, View view, String value) {
                // Only index 2 is the confirm action. Any other index, or a blank value, is
                // ignored and the dialog stays open.
                if (1 == index || StringUtils.isNullOrTrimmedEmpty(value) || 2 != index) {
                    return;
                }
                // 2确认
                int count = 0;
                // Non-numeric input is dropped without any message.
                try {
                    count = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return;
                }
                // Zero is rejected with a log entry, and the dialog stays open for another try.
                if (count == 0) {
                    LogHelper.log("选择期数必须大于0");
                    return;// 期数必须大于0
                }
                // A positive width makes getSelectionText return "近" + count + "期"; for example,
                // 30 gives "近30期".
                selectedCount = count;
                selection.setWidth(selectedCount);
                selection.setFooter(getSelectionText());

                // Unlike onConfirm's custom path, this path closes the sheet before calling back.
                dismiss();
                if (confirmCallback != null) {
                    confirmCallback.onResult(selection);
                }
            }
        });
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this.actionClickListener);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The window can be null before the sheet is attached. When it is present, the sheet
        // container's background is made transparent so the inflated layout's own background
        // shows.
        Window window = dialog.getWindow();
        if (window != null) {
            View bottomSheet = window.findViewById(R.id.design_bottom_sheet);// com.drasatro.plw.R.id.design_bottom_sheet
            bottomSheet.setBackgroundResource(R.color.transparent);
        }

        // 初始化选中值展示
        bindState(selectedRangeType, savedStartIssue, savedEndIssue, startIssueText, endIssueText);
    }


    // ===== 交互 =====

    private void onConfirm() {
        // Commits the current range. A custom range (6) is checked and committed at once. Presets
        // 1, 4 and 5 compute date bounds and query the first and last issue in the background.
        // Preset 7 commits without a query. Custom picks need both ends set and a start strictly
        // below the end; for example, start 120 and end 120 is rejected.
        if (selectedRangeType == 6) {
            if (startIssue == 0) {
                LogHelper.log("请选择开始期数");
                return;
            }
            if (endIssue == 0) {
                LogHelper.log("请选择结束期数");
                return;
            }
            if (startIssue >= endIssue) {
                LogHelper.log("开始期数不能大于结束期数");
                return;
            }
            savedStartIssue = startIssue;
            savedEndIssue = endIssue;

            // Width -4 makes getSelectionText build "第<start>期～第<end>期" from subheader and header.
            this.selection.setWidth(-4);
            this.selection.setMargin(savedStartIssue);
            this.selection.setDepth(savedEndIssue);
            this.selection.setSubheader(startIssueText);
            this.selection.setHeader(endIssueText);
            this.selection.setFooter(getSelectionText());

            // The callback runs before the sheet is dismissed.
            if (confirmCallback != null) {
                confirmCallback.onResult(this.selection);
            }
            dismiss();
            return;
        }
        String beginString;
        String endString;
        // The current year is read before the calendar is changed, so the curYear - 1 and curYear
        // - 2 below are based on today's year.
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(calendar.YEAR);
        // The end bound is today at 23:59:59. The calendar is then moved back to the first of
        // January at midnight of the same year, so the begin bound is the start of this year.
        // Width -1 selects the this-year label.
        if (selectedRangeType == RANGE_THIS_YEAR) {// 本年至今
            // 今天最后一秒
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            endString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));
            // 年初第一天
            calendar.set(calendar.MONTH, 0);
            calendar.set(calendar.DATE, 1);// 1日

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            beginString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));
            selection.setWidth(-1);

        } else if (selectedRangeType == RANGE_LAST_YEAR_TO_NOW) {// 去年至今

            // 今天最后一秒
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            endString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));

            // 去年第一天
            calendar.set(curYear - 1, 0, 1);// 1日

            // set(year, month, date) keeps the 23:59:59 time set above, so the time fields are
            // reset here to get midnight of the first of January last year. Width -2 follows.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            beginString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));

            selection.setWidth(-2);
        } else if (selectedRangeType == 5) {// 前年至今

            // 今天最后一秒
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            endString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));

            // 前年第一天
            calendar.set(curYear - 2, 0, 1);// 1日

            // As in the branch above, but two years back; width -3 follows.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            beginString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));

            selection.setWidth(-3);
        } else if (selectedRangeType == 7) {// 全部期数
            // Width 0 needs no query. The dismiss sits inside the callback check, so without a
            // callback the sheet stays open.
            selection.setWidth(0);

            if (confirmCallback != null) {
                this.selection.setFooter(getSelectionText());

                confirmCallback.onResult(selection);

                dismiss();
            }
            return;
        } else {
            dismiss();
            return;
        }

        // The cast requires the context to be an Activity.
        LoadingDialogUtils.showProgressDialogById((Activity) context, R.string.progress_title, R.string.progress_message_dealing);
        RxManager.create().subscribeComputation(new ContextTask<Boolean>() {
            @Override
            protected Boolean loadData() {
                // Rows are kept when their pubtime text lies between the two formatted bounds.
                // They are ordered by the issue column read as a number, from highest to lowest.
                String sql = "select * from table_numberdomain where pubtime >= '" + beginString + "' and pubtime <= '" + endString + "' order by CAST([issue] AS DECIMAL) desc";
                Cursor cursor = SqliteManager.getInstance().query(sql);
                List<IssueRecord> drawnItems = new ArrayList<IssueRecord>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String c_issue = cursor.getString(cursor.getColumnIndex("cissue"));
                        String issue = cursor.getString(cursor.getColumnIndex("issue"));
                        String one = cursor.getString(cursor.getColumnIndex("one"));
                        String two = cursor.getString(cursor.getColumnIndex("two"));
                        String three = cursor.getString(cursor.getColumnIndex("three"));
                        String four = cursor.getString(cursor.getColumnIndex("four"));
                        String five = cursor.getString(cursor.getColumnIndex("five"));
                        String datatime = cursor.getString(cursor.getColumnIndex("pubtime"));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        String sum = cursor.getString(cursor.getColumnIndex("sum"));

                        IssueRecord item = new IssueRecord();
                        item.setIssue(Long.parseLong(issue));// 期号
                        item.setCissue(c_issue);// 期数
                        item.setOne(Integer.parseInt(one));
                        item.setTwo(Integer.parseInt(two));
                        item.setThree(Integer.parseInt(three));
                        item.setFour(Integer.parseInt(four));
                        item.setFive(Integer.parseInt(five));
                        item.setSum(Integer.parseInt(sum));
                        // If pubtime does not parse with the "yyyy-MM-dd" pattern, the time column
                        // is read as epoch milliseconds instead.
                        try {
                            item.setTime(DateUtils.parseMillisChinaLocale(datatime, "yyyy-MM-dd"));
                        } catch (Exception e) {
                            item.setTime(Long.parseLong(time));
                        }
                        drawnItems.add(item);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                // An empty result keeps the previous range on selection. Because of the descending
                // order, index 0 holds the highest issue, so savedStartIssue gets the lowest
                // number and savedEndIssue the highest.
                if (!drawnItems.isEmpty()) {
                    IssueRecord firstItem = drawnItems.get(drawnItems.size() - 1);
                    savedStartIssue = (int) firstItem.getIssue();
                    startIssueText = firstItem.getCissue();
                    IssueRecord lastItem = drawnItems.get(0);
                    savedEndIssue = (int) lastItem.getIssue();
                    endIssueText = lastItem.getCissue();

                    selection.setMargin(savedStartIssue);
                    selection.setDepth(savedEndIssue);
                    selection.setSubheader(startIssueText);
                    selection.setHeader(endIssueText);
                }
                // Always true, so onSuccess always commits. With no rows, selection keeps its old
                // bounds while width already carries the new preset code.
                return true;
            }
        }, new CallbackObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean isNext) {
                // The progress dialog closes first. The callback and dismiss happen only when a
                // callback is set.
                LoadingDialogUtils.dismissProgressDialog();
                if (isNext) {
                    if (confirmCallback != null) {
                        selection.setFooter(getSelectionText());
                        confirmCallback.onResult(selection);

                        dismiss();
                    }
                }
            }
        });

    }

    // ===== 特殊能力 =====
    private boolean loadingYears = false;

    /**
     * Opens the picker at once when the index is cached. Otherwise it loads the index in the
     * background and then opens the picker for the field from the triggering tap.
     */
    private void loadYearsAndPick(boolean isSelectBegin) {
        if (yearIndex != null && !yearIndex.isEmpty()) {
            showPicker(isSelectBegin);
            return;
        }
        // While a load is running, further taps are dropped instead of starting a second query;
        // the loadingYears flag is cleared in onSuccess.
        if (loadingYears) {
            return;
        }
        loadingYears = true;
        LoadingDialogUtils.showProgressDialogById((Activity) context, R.string.progress_title, R.string.progress_message_dealing);
        RxManager.create().subscribeComputation(new ContextTask<Map<String, Catalog>>() {
            @Override
            protected Map<String, Catalog> loadData() {
                Map<String, Catalog> sourceMap = new TreeMap<>();
                // 今天零点
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long todayStart = calendar.getTimeInMillis();
                // 1555200000 is an int literal; multiplying by 1000L does the math in long, so it
                // cannot overflow int. The lower bound is today's midnight minus this span.
                long thanDays = 1555200000 * 1000L;
                String timeString = FormatUtils.formatYmd(String.valueOf((todayStart - thanDays)));
                String sql = "SELECT * FROM table_numberdomain where pubtime >= '" + timeString + "' order by CAST([issue] AS DECIMAL) desc ";
                Cursor cursor = SqliteManager.getInstance().query(sql);
                List<IssueRecord> drawnItems = new ArrayList<IssueRecord>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Each row is parsed inside its own try, so a malformed row is logged and
                        // skipped rather than ending the load.
                        try {
                            String c_issue = cursor.getString(cursor.getColumnIndex("cissue"));
                            String issue = cursor.getString(cursor.getColumnIndex("issue"));
                            String one = cursor.getString(cursor.getColumnIndex("one"));
                            String two = cursor.getString(cursor.getColumnIndex("two"));
                            String three = cursor.getString(cursor.getColumnIndex("three"));
                            String four = cursor.getString(cursor.getColumnIndex("four"));
                            String five = cursor.getString(cursor.getColumnIndex("five"));
                            String datatime = cursor.getString(cursor.getColumnIndex("pubtime"));
                            String sum = cursor.getString(cursor.getColumnIndex("sum"));

                            IssueRecord item = new IssueRecord();
                            item.setIssue(Long.parseLong(issue));// 期号
                            item.setCissue(c_issue);// 期数
                            item.setOne(Integer.parseInt(one));
                            item.setTwo(Integer.parseInt(two));
                            item.setThree(Integer.parseInt(three));
                            item.setFour(Integer.parseInt(four));
                            item.setFive(Integer.parseInt(five));
                            item.setSum(Integer.parseInt(sum));
                            // This path has no fallback to the time column, so a row whose pubtime
                            // does not parse is skipped by the catch.
                            item.setTime(DateUtils.parseMillisChinaLocale(datatime, "yyyy-MM-dd"));
                            drawnItems.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Groups the records into year, then month, then day. Calendar months are 0-based,
                // so month + 1 gives keys 1 to 12.
                Iterator<IssueRecord> sortIt = drawnItems.iterator();
                while (sortIt.hasNext()) {
                    IssueRecord item = sortIt.next();
                    calendar.setTimeInMillis(item.getTime());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int week = calendar.get(Calendar.DAY_OF_WEEK);
                    String yearKey = String.valueOf(year);

                    // Year keys are strings in a TreeMap, so they sort as text; for four-digit
                    // years this matches numeric order.
                    Catalog catalog = sourceMap.get(yearKey);
                    if (catalog == null) {
                        catalog = new Catalog();
                        sourceMap.put(yearKey, catalog);
                    }
                    // catalog.total is given the year number itself, not a record count.
                    catalog.total = year;
                    month = month + 1;
                    Map<Integer, Catalog.Entry> monthMap = catalog.sections.get(month);
                    if (monthMap == null) {
                        monthMap = new TreeMap<Integer, Catalog.Entry>();
                        catalog.sections.put(month, monthMap);
                    }
                    // A day holds only one entry. Rows arrive from highest issue to lowest, so
                    // when several issues share a day, the later row overwrites the earlier one
                    // and the lowest issue of that day remains.
                    Catalog.Entry entry = monthMap.get(day);
                    if (entry == null) {
                        entry = new Catalog.Entry();
                        monthMap.put(day, entry);
                    }
                    // Entry fields: name is the issue text, position the numeric issue, start the
                    // day of month, and end Calendar's day of week (1 Sunday to 7 Saturday).
                    entry.name = item.getCissue();
                    entry.description = item.getDescription();
                    entry.position = (int) item.getIssue();
                    entry.start = day;
                    entry.end = week;
                }
                return sourceMap;
            }
        }, new CallbackObserver<Map<String, Catalog>>() {
            @Override
            public void onSuccess(Map<String, Catalog> data) {
                LoadingDialogUtils.dismissProgressDialog();
                // The index is cached before the flag is cleared, so later taps go straight to
                // showPicker.
                yearIndex = data;
                loadingYears = false;
                showPicker(isSelectBegin);
            }
        });
    }

    /**
     * Recomputes the summary line for the current preset range. It builds a query from the range
     * code, clears any custom picks, and runs the query in the background. The summary is then set
     * to the lowest and highest issue texts with an issue count.
     */
    private void loadRecentIssues() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(calendar.YEAR);
        String sql = "";
        // No preset button carries 200; this code can only arrive through the constructor or
        // bindState.
        if (selectedRangeType == 200) {// 最近200期
            sql = "select * from table_numberdomain order by CAST([issue] AS DECIMAL) desc limit 200 ";
        } else if (selectedRangeType == RANGE_THIS_YEAR) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            String endString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));
            // 年初第一天
            calendar.set(calendar.MONTH, 0);
            calendar.set(calendar.DATE, 1);// 1日

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);


            String beginString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));

            sql = "select * from table_numberdomain where pubtime >= '" + beginString + "' and pubtime <= '" + endString + "' order by CAST([issue] AS DECIMAL) desc";
        } else if (selectedRangeType == RANGE_LAST_YEAR) {// 去年一整年
            // 去年第一天
            calendar.set(curYear - 1, 0, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            String beginString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));
            // 年初第一天
            calendar.set(curYear, 0, 1);
            // The calendar keeps the 00:00:00 set above, so one second before the first of January
            // this year gives 23:59:59 on the last day of last year as the end bound.
            String endString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis() - 1000));
            sql = "select * from table_numberdomain where pubtime >= '" + beginString + "' and pubtime <= '" + endString + "' order by CAST([issue] AS DECIMAL) desc";
        } else if (selectedRangeType == RANGE_TWO_YEARS_AGO) {// 前年一整年
            // 前年第一天
            calendar.set(curYear - 2, 0, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            String beginString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));
            // 去年第一天
            calendar.set(curYear - 1, 0, 1);
            // 前年最后一天
            String endString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis() - 1000));

            // The year before last is bounded the same way: from its first of January to one
            // second before the first of January last year.
            sql = "select * from table_numberdomain where pubtime >= '" + beginString + "' and pubtime <= '" + endString + "' order by CAST([issue] AS DECIMAL) desc";
        } else if (selectedRangeType == RANGE_LAST_YEAR_TO_NOW) {// 最近一年挑出
            // 今天最后一秒
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            String endString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));
            // 去年第一天
            calendar.set(curYear - 1, 0, 1);

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            String beginString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));

            sql = "select * from table_numberdomain where pubtime >= '" + beginString + "' and pubtime <= '" + endString + "' order by CAST([issue] AS DECIMAL) desc";
        } else if (selectedRangeType == 5) {// 最近两年挑出
            // 今天最后一秒
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            String endString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));
            // 前年第一天
            calendar.set(curYear - 2, 0, 1);

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            String beginString = FormatUtils.formatYmd(String.valueOf(calendar.getTimeInMillis()));

            sql = "select * from table_numberdomain where pubtime >= '" + beginString + "' and pubtime <= '" + endString + "' order by CAST([issue] AS DECIMAL) desc";
        } else if (selectedRangeType == 7) {// 全部期数
            sql = "select * from table_numberdomain order by CAST([issue] AS DECIMAL) desc";
        } else {
            // Unknown codes return before anything is cleared, and so does custom 6. This is why
            // bindState can call here without wiping a restored custom range.
            return;
        }

        // A preset range replaces the custom pick, so both issue numbers, their texts and both
        // picker labels are emptied before the query runs.
        this.startIssue = 0;
        this.endIssue = 0;
        this.startIssueText = "";
        this.endIssueText = "";
        this.startIssueView.setText("");
        this.endIssueView.setText("");

        final String query = sql;
        // Unlike onConfirm and loadYearsAndPick, this uses subscribe rather than
        // subscribeComputation and shows no progress dialog.
        RxManager.create().subscribe(new ContextTask<String>() {
            @Override
            protected String loadData() {
                Cursor cursor = SqliteManager.getInstance().query(query);
                List<IssueRecord> drawnItems = new ArrayList<IssueRecord>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String c_issue = cursor.getString(cursor.getColumnIndex("cissue"));
                        String issue = cursor.getString(cursor.getColumnIndex("issue"));
                        String one = cursor.getString(cursor.getColumnIndex("one"));
                        String two = cursor.getString(cursor.getColumnIndex("two"));
                        String three = cursor.getString(cursor.getColumnIndex("three"));
                        String four = cursor.getString(cursor.getColumnIndex("four"));
                        String five = cursor.getString(cursor.getColumnIndex("five"));
                        String datatime = cursor.getString(cursor.getColumnIndex("pubtime"));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        String sum = cursor.getString(cursor.getColumnIndex("sum"));
                        IssueRecord item = new IssueRecord();
                        item.setIssue(Long.parseLong(issue));// 期号
                        item.setCissue(c_issue);// 期数
                        item.setOne(Integer.parseInt(one));
                        item.setTwo(Integer.parseInt(two));
                        item.setThree(Integer.parseInt(three));
                        item.setFour(Integer.parseInt(four));
                        item.setFive(Integer.parseInt(five));
                        item.setSum(Integer.parseInt(sum));
                        try {
                            item.setTime(DateUtils.parseMillisChinaLocale(datatime, "yyyy-MM-dd"));
                        } catch (Exception e) {

                            item.setTime(Long.parseLong(time));
                        }
                        drawnItems.add(item);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                String summary = "";
                // An empty result leaves summary as "", which clears the summary view.
                if (!drawnItems.isEmpty()) {
                    IssueRecord firstItem = drawnItems.get(drawnItems.size() - 1);
                    IssueRecord endItem = drawnItems.get(0);
                    long start_issue = firstItem.getIssue();
                    long end_issue = endItem.getIssue();
                    // The count comes from the issue numbers, not the row count, so gaps are
                    // included; for example, lowest 100 and highest 150 give 51.
                    int total_count = (int) Math.abs(start_issue - end_issue) + 1;
                    summary = TrendIssueDialog.this.context.getString(R.string.dialog_trend_issue_label9, firstItem.getCissue(), endItem.getCissue(), total_count);
                }

                return summary;
            }
        }, new CallbackObserver<String>() {
            @Override
            public void onSuccess(String summary) {
                // Sets the summary computed in the background onto the summary view.
                summaryView.setText(summary);      // 当前状态
            }
        });
    }


    /**
     * Opens the issue picker for one field. The picker and its listener are created on the first
     * call only. updateData receives the index, which field is being picked, and that field's
     * current issue number, which is 0 when none is picked.
     */
    private void showPicker(boolean isSelectBegin) {
        if (calendarPicker == null) {
            calendarPicker = new TrendIssueSelectDialog(this.context);
            calendarPicker.setOnConfirmListener(new ResultCallback<Catalog.Entry>() {
                @Override
                public void onResult(Catalog.Entry result) {
                    // A null result means nothing was chosen, and both fields stay as they are.
                    if (result == null) {
                        return;
                    }
                    // The picker and this listener are created once and reused for both fields, so
                    // the listener cannot capture isSelectBegin. Which field gets set is read from
                    // calendarPicker.isPickingBegin() on every result.
                    boolean pickBeginDate = calendarPicker.isPickingBegin();

                    if (pickBeginDate) {
                        // The start must stay below an already picked end. For example, with end
                        // 150, picking 150 or higher is refused.
                        if (result.position >= endIssue && endIssue > 0) {
                            LogHelper.log("开始期数不能大于结束期数");
                            return;
                        }
                        String start_issue;
                        String name = result.name;

                        // Names shorter than five characters get one leading "0"; for example,
                        // "123" becomes "0123" and "12" becomes "012".
                        if (name.length() < 5) {
                            start_issue = "0" + name;
                        } else {
                            start_issue = name;
                        }
                        startIssueView.setText(start_issue);
                        startIssue = result.position;
                        startIssueView.setSelected(true);
                        startIssueText = start_issue;

                        // The end field is marked again only while it still lies above the new
                        // start.
                        if (endIssue > startIssue) {
                            endIssueView.setSelected(true);
                        }
                    } else {
                        // The end must stay above an already picked start; for example, with start
                        // 120, picking 120 or lower is refused.
                        if (result.position <= startIssue && startIssue > 0) {
                            LogHelper.log("结束期数不能小于开始期数");
                            return;
                        }
                        String end_issue;
                        String name = result.name;

                        if (name.length() < 5) {
                            end_issue = "0" + name;
                        } else {
                            end_issue = name;
                        }
                        endIssueView.setText(end_issue);
                        endIssue = result.position;
                        endIssueText = end_issue;
                        endIssueView.setSelected(true);

                        if (startIssue > endIssue) {
                            startIssueView.setSelected(true);
                        }
                    }
                    // Any accepted pick switches the dialog to custom range 6 and clears the
                    // preset highlight below. Both ends must be set for a non-zero count; for
                    // example, 120 and 150 give 31.
                    selectedRangeType = 6;// 自定义范围
                    selection.setHeight(selectedRangeType);
                    int totalCount = (startIssue > 0 && endIssue > 0) ? Math.abs(endIssue - startIssue) + 1 : 0;
                    summaryView.setText(context.getString(R.string.dialog_trend_issue_label9, startIssueView.getText(), endIssueView.getText(), totalCount));      // 当前状态

                    if (selectedView != null) {
                        selectedView.setSelected(false);
                        selectedView = null;
                    }
                }
            });
        }
        calendarPicker.show();
        calendarPicker.updateData(yearIndex, isSelectBegin, isSelectBegin ? startIssue : endIssue);
    }


    // ===== 对外 API =====
    public boolean dismiss() {
        // Returns whether a visible sheet was actually closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public String getSelectionText() {
        // Maps selection width to display text. 0 and -1 to -3 give the matching preset button's
        // label, -4 gives the custom issue span, a positive value gives "近N期", and other negative
        // values give "".
        int widthCode = selection.getWidth();
        if (widthCode == 0) {
            return presetView0.getText().toString();
        }
        if (widthCode == -1) {
            return presetView1.getText().toString();
        }
        if (widthCode == -2) {
            return presetView2.getText().toString();
        }
        if (widthCode == -3) {
            return presetView3.getText().toString();
        }
        // For example, subheader "0123" and header "0150" give "第0123期～第0150期".
        if (widthCode == -4) {
            return "第" + selection.getSubheader() + "期～第" + selection.getHeader() + "期";
        }
        if (widthCode > 0) {
            return "近" + widthCode + "期";
        } else {
            return "";
        }
    }

    /**
     * 绑定已有选择状态，用于从外部传入时初始化 UI
     *
     * @param rangeType         范围类型，大于0时覆盖当前状态
     * @param beginIssueNumber  自定义开始期号
     * @param endIssueNumber    自定义结束期号
     * @param beginIssueFullStr 自定义开始期号完整字符串
     * @param endIssueFullStr   自定义结束期号完整字符串
     */
    public final void bindState(int rangeType, int beginIssueNumber, int endIssueNumber, String beginIssueFullStr, String endIssueFullStr) {
        // A code of 0 or less keeps the stored state. The UI is still synced below from
        // selectedRangeType.
        if (rangeType > 0) {
            this.selectedRangeType = rangeType;
            this.savedStartIssue = beginIssueNumber;
            this.savedEndIssue = endIssueNumber;
            this.startIssueText = beginIssueFullStr;
            this.endIssueText = endIssueFullStr;
        }
        // UI sync
        int type0 = (Integer) presetView0.getTag(R.id.common_key);
        // Each preset is highlighted only when its tag code equals the range type; custom 6 and
        // code 200 highlight none.
        presetView0.setSelected(selectedRangeType == type0);
        int type1 = (Integer) presetView1.getTag(R.id.common_key);
        presetView1.setSelected(selectedRangeType == type1);
        int type2 = (Integer) presetView2.getTag(R.id.common_key);
        presetView2.setSelected(selectedRangeType == type2);
        int type3 = (Integer) presetView3.getTag(R.id.common_key);
        presetView3.setSelected(selectedRangeType == type3);

        if (selectedRangeType == 6) { // 自定义范围
            this.startIssueView.setSelected(true);
            this.endIssueView.setSelected(true);
            // This reads the arguments rather than the fields, so a call with rangeType 0 still
            // fills the pickers from its arguments when the stored type is 6. An end with no
            // number or text leaves that side's previous value.
            if (beginIssueNumber > 0 && !StringUtils.isEmpty(beginIssueFullStr)) {
                this.startIssueView.setText(beginIssueFullStr);
                this.startIssue = beginIssueNumber;
            }
            if (endIssueNumber > 0 && !StringUtils.isEmpty(endIssueFullStr)) {
                this.endIssueView.setText(endIssueFullStr);
                this.endIssue = endIssueNumber;
            }
            // The summary formatting is wrapped in a try, so a formatting failure is logged and
            // does not stop the UI sync.
            try {
                int totalCount = (startIssue > 0 && endIssue > 0) ? Math.abs(endIssue - startIssue) + 1 : 0;
                this.summaryView.setText(context.getString(R.string.dialog_trend_issue_label9, startIssueView.getText(), endIssueView.getText(), totalCount));      // 当前状态
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any preset or unknown code clears both picker labels and their highlights.
            this.startIssueView.setText("");
            this.endIssueView.setText("");
            this.startIssueView.setSelected(false);
            this.endIssueView.setSelected(false);
        }
        // selectedView changes only when some preset matched; otherwise it keeps its previous
        // value.
        if (presetView0.isSelected()) {
            this.selectedView = presetView0;
        } else if (presetView1.isSelected()) {
            this.selectedView = presetView1;
        } else if (presetView2.isSelected()) {
            this.selectedView = presetView2;
        } else if (presetView3.isSelected()) {
            this.selectedView = presetView3;
        }
        // For presets this clears the picked numbers and refreshes the summary; for custom 6 it
        // returns at once and keeps the restored range.
        loadRecentIssues();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setConfirmCallback(ResultCallback<Metrics> callback) {
        this.confirmCallback = callback;
    }

    public void show() {
        // Showing an already visible sheet does nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Set after show(), so the sheet cannot be dragged away and closes only through the
            // close, confirm and outside-tap paths.
            dialog.setHideable(false);
            try {
                View view = dialog.getContentView();
                // On wide screens the content is narrowed to the dialog width and centred
                // horizontally. A layout-params type other than FrameLayout's is caught and
                // logged.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (layoutParams != null && ScreenUtils.isWideScreen()) {
                    layoutParams.width = ScreenUtils.getDialogWidth();
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    view.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
