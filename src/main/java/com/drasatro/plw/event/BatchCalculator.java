/*
 * Recomputes a list of rules in place and reports completion through one callback. Only rules
 * whose condition starts at 17 are recomputed. Their condition icon is split on "&": a 9-segment
 * icon is re-requested from the server through IssueResultLoader, and a 6-segment icon is
 * recomputed from local draw records through PlwRecordLoader. Either way the rule's target, tags,
 * values and icon are rewritten and the rule is unlocked. Each branch adds one to pendingCount
 * when its rule is finished, and onFinished receives true once the count reaches the number of
 * rules.
 */
package com.drasatro.plw.event;

import android.content.Context;
import android.view.View;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.WebPageLauncher;
import com.drasatro.plw.component.share.ResultCallback;
import app.content.Group2;
import app.content.Paragraph;
import app.content.Section;
import binder.OnConfirmListener;
import binder.ViewBinder;
import model.ResultSet;

import java.util.ArrayList;
import java.util.List;

public class BatchCalculator extends BaseEvent {

    /**
     * Rules recomputed in place; the single-rule constructor wraps its rule in a new one-element
     * list.
     */
    private final List<Section.Rule> bets;
    private final NumberFilter calculator;
    private final int gameId;
    private ResultCallback<Boolean> onFinished;
    private PlwRecordLoader issueService;
    /**
     * Rules finished so far in the current calculateAll pass, reset to 0 at the start of each pass
     * and compared with the rule count to decide when onFinished fires.
     */
    private int pendingCount;

    public BatchCalculator(
            List<Section.Rule> bets,
            boolean overwrite,
            NumberFilter calculator,
            int gameId) {
        this.pendingCount = 0;
        this.bets = bets;
        this.calculator = calculator;
        this.gameId = gameId;
    }

    public BatchCalculator(
            Section.Rule rule,
            boolean overwrite,
            NumberFilter calculator,
            int gameId) {
        this.pendingCount = 0;
        this.bets = new ArrayList<>();
        this.bets.add(rule);
        this.calculator = calculator;
        this.gameId = gameId;
    }

    private void onAllDone() {
    }

    /**
     * Counts one finished rule and fires the callback once the count reaches total, e.g. with 3
     * rules the third call fires it; if onFinished is null the count still grows but nothing is
     * reported.
     */
    private void countDone(int total) {
        pendingCount += 1;
        if (pendingCount >= total) {
            if (onFinished != null) {
                onFinished.onResult(true);
                onAllDone();
            }
        }
    }

    public final void calculateAll(final Context context) {
        // Null or empty rules, or a missing calculator, return without calling onFinished at all.
        if (this.bets == null || this.bets.isEmpty() || this.calculator == null) {
            return;
        }
        this.pendingCount = 0;
        final int total = this.bets.size();
        for (Section.Rule rule : this.bets) {
            // Rules whose condition start is not 17 are left unchanged and counted as done at
            // once.
            if (rule.getCondition().getStart() != 17) {
                pendingCount++;
                if (pendingCount >= bets.size()) {
                    if (onFinished != null) {
                        onFinished.onResult(true);
                        onAllDone();
                    }
                }
                continue;
            }
            // Only conditions with start 17 reach this cast to Section.Cell.
            final Section.Cell seq = (Section.Cell) rule.getCondition();
            String data = seq.getIcon();
            // A blank icon skips the rule and counts it as done.
            if (StringUtils.isNullOrTrimmedEmpty(data)) {
                countDone(total);
                continue;
            }
            // The icons match what is written back later: a 9-segment
            // "2&name&date&type&start&end&count&item&times" code from IssueResultLoader and a
            // 6-segment "2&name&issue&type&start&times" code built below.
            final String[] code = data.split("&");
            // 9 段：按开奖历史重新请求计算
            if (code.length == 9) {
                // The loader reads segments 3 to 8 of the icon, and its callbacks arrive on the
                // main thread through its own handler.
                IssueResultLoader loader = new IssueResultLoader(code);
                loader.setCallback(new ViewBinder<Object>() {
                    @Override
                    public void bind(int type, final View source, Object data) {
                        // Every result type adds to pendingCount once.
                        if (type == 1) {
                            // Type 1 carries a Group2, and each paragraph's text becomes one code
                            // for the rebuilt rule.
                            Group2 result = (Group2) data;
                            if (result != null) {
                                List<String> codes = new ArrayList<>();
                                for (Paragraph p : result.getItems()) {
                                    codes.add(p.getText());
                                }
                                // Here 17 is passed as the second argument and seq.getStart() as
                                // the third, with 0 in place of the number that the 6-segment path
                                // takes from seq.getNumber().
                                Section.Rule item = calculator.buildCellRule(
                                        gameId,
                    17,
                                        seq.getStart(),
                                        seq.getTitle(),
                                        seq.getLevel() == 0,
                                        0,
                                        codes,
                                        rule.getSource());
                                rule.setLocked(false);
                                rule.setTarget(item.getTarget());
                                rule.setTags(item.getTags());
                                // Codes are joined with ";", e.g. ["123","456"] becomes "123;456",
                                // and stored as the cell's values.
                                String values = StringUtils.joinCollection(codes, ";");
                                seq.setValues(values);
                                // The new icon is the loader's 9-segment result code, so a later
                                // pass takes this branch again.
                                seq.setIcon(result.getCode());
                            }
                            // Counted even when the Group2 is null, in which case the rule is not
                            // changed.
                            pendingCount += 1;
                            if (pendingCount >= total) {
                                if (onFinished != null) {
                                    onFinished.onResult(true);
                                    onAllDone();
                                }
                            }
                        } else if (type == 2) {
                            String message = (String) data;
                            if (StringUtils.isNullOrTrimmedEmpty(message)) {
                                // The message is only logged; the rule itself is left as it was.
                                message = "计算异常，请稍后再试";
                            }
                            LogHelper.log(message);
                            countDone(total);
                        } else if (type == 3) {
                            // IssueResultLoader sends type 3 when the server answers state "2".
                            // The rule is counted first, then a dialog whose confirm button opens
                            // the login page is shown, but only if a context is available.
                            countDone(total);
                            if (context == null) {
                                return;
                            }
                            CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(context,
                                    context.getString(R.string.str_tishi),
                                    context.getString(R.string.glw_pc_label21),
                                    context.getString(R.string.board_setting_dialog_text53),
                                    context.getString(R.string.cancel));
                            // The dialog cannot be dismissed by tapping outside it.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOkCallback(new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    WebPageLauncher.openLoginPage(context);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
                loader.start(context);
            } else if (code.length == 6) {
                // 6 段：按本地开奖记录重新计算
                if (issueService == null) {
                    // Created lazily with the first context seen, then reused for every 6-segment
                    // rule in this pass and in later ones.
                    issueService = new PlwRecordLoader(context);
                }
                int type;
                String start;
                int times;
                try {
                    // Example: icon "2&N&I&3&S&10" gives type 3, start "S" and times 10; a
                    // non-numeric type or times counts the rule as done and skips it.
                    type = Integer.parseInt(code[3]);
                    start = code[4];
                    times = Integer.parseInt(code[5]);
                } catch (Exception e) {
                    pendingCount += 1;
                    if (pendingCount >= total) {
                        if (onFinished != null) {
                            onFinished.onResult(true);
                            onAllDone();
                        }
                    }
                    continue;
                }
                issueService.queryResultsWithFlag(type, start, times, false, new CallbackObserver<ResultSet>() {
                    @Override
                    public void onSuccess(ResultSet result) {
                        // A null result counts the rule without changing it.
                        if (result == null) {
                            pendingCount += 1;
                            if (pendingCount >= total) {
                                if (onFinished != null) {
                                    onFinished.onResult(true);
                                    onAllDone();
                                }
                            }
                        } else {
                            List<String> nums = new ArrayList<>();
                            for (ResultSet.ResultRow row : result.getRows()) {
                                int[] col = row.getNumbers();
                                if (col == null) {
                                    continue;
                                }
                                // The leading "" makes this string concatenation of the first four
                                // numbers, e.g. {1, 2, 3, 4} gives "1234"; rows without a number
                                // array are skipped.
                                nums.add("" + col[0] + col[1] + col[2] + col[3]);
                            }
                            Section.Rule item = calculator.buildCellRule(
                    gameId,
                    seq.getStart(),
                                    seq.getMode(),
                                    seq.getTitle(),
                                    seq.getLevel() == 0,
                                    seq.getNumber(),
                                    nums,
                                    rule.getSource());
                            rule.setLocked(false);
                            rule.setTarget(item.getTarget());
                            rule.setTags(item.getTags());
                            // Rebuilds a 6-segment icon from the loader's latest name and
                            // formatted issue plus the original type, start and times, so the next
                            // pass parses the same parameters.
                            String icon = "2&" +
                                    issueService.getLatestName() +
                                    "&" +
                                    issueService.getFormattedIssue() +
                                    "&" +
                                    type +
                                    "&" +
                                    start +
                                    "&" +
                                    times;
                            String values = StringUtils.joinCollection(nums, ";");
                            seq.setValues(values);
                            seq.setIcon(icon);
                            pendingCount += 1;
                            if (pendingCount >= total) {
                                if (onFinished != null) {
                                    onFinished.onResult(true);
                                    onAllDone();
                                }
                            }
                        }
                    }
                });
            } else {
                // Icons with any other segment count are counted as done without changes.
                countDone(total);
            }
        }
    }

    public final void calculateAsync(final Context context) {
        // Runs calculateAll on an IO thread; completion is reported through onFinished, not
        // through the returned value.
        RxManager.create().subscribeIo(new ContextTask<Boolean>() {
            @Override
            protected Boolean loadData() {
                calculateAll(context);
                return true;
            }
        }, new CallbackObserver<Boolean>());
    }

    /**
     * Set this before calling calculateAll or calculateAsync: the check runs only when a rule is
     * counted, so a callback set after the last count is never called.
     */
    public void setOnFinished(ResultCallback<Boolean> callback) {
        this.onFinished = callback;
    }
}
