/*
 * Turns numbers copied to the clipboard, or a list passed in at construction, into four-position
 * numbers and lets the user choose one of five groups to confirm: the imported list itself and
 * four lists derived from it. Pressing the paste button runs a character scanner over the
 * clipboard text inside an RxManager task. The scanner cuts out tokens of digits and X, expands
 * them according to the current mode, removes duplicates and calls computeGroups; the observer
 * then checks the result against the selected type tab and updates the views. computeGroups fills
 * the four derived group fields from the imported list, NumberFilter.getGroups and
 * LotteryFilter.permute. showGroup then shows at most 24 numbers of the chosen group in a
 * six-column grid. The mode set by the type tab when paste is pressed decides how tokens are
 * expanded, and the same field later drives sorting, computeGroups and the value reported by OK.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import binder.OnCancelCallback;
import binder.ViewBinder;

import com.drasatro.common.utils.ClipboardUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.GlwResultActivity;
import com.drasatro.plw.act.glw.LotteryFilter;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.WebPageLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NumberImportDialog extends Dialog {
    // 导入类型：11 四定，101 三定，102 二定
    private int mode = 11;

    /**
     * Receives the import type, null and the full list of the selected group when OK is pressed;
     * if it stays null, OK only dismisses.
     */
    private ViewBinder<List<String>> confirmListener;
    /**
     * Optional; called after dismiss from either cancel control.
     */
    private OnCancelCallback cancelListener;
    /**
     * Holds only the preview of at most 24 numbers from the visible group, never a whole group
     * list.
     */
    private FilterNodeResultAdapter numberAdapter;

    private TextView tipView;
    private TextView commentView;
    private TextView typeTab1;
    private TextView typeTab2;
    private TextView typeTab3;
    private View contentLayout;
    private TextView headerText;
    /**
     * Each of the five group tabs carries its group number 1 to 5 as a tag under R.id.common_key.
     * After refreshGroup runs exactly one tab is selected, and that selection is how
     * getSelectedNumbers picks the list to return.
     */
    private TextView group1Count;
    private TextView group2Count;
    private TextView group3Count;
    private TextView group4Count;
    private TextView group5Count;
    private TextView hintText;
    private TextView warningText;
    /**
     * Containers behind the five group tabs; selectionIndicator is moved between them to mark the
     * visible group.
     */
    private FrameLayout group1Container;
    private FrameLayout group2Container;
    private FrameLayout group3Container;
    private FrameLayout group4Container;
    private FrameLayout group5Container;
    private View selectionIndicator;

    /**
     * True only for the preset constructor; it switches the hint texts, allows modes 104, 13 and
     * 12, and lets OK report mode unchanged.
     */
    private boolean presetMode = false;
    /**
     * Group 1: the imported numbers, either the preset list or the last accepted paste result.
     */
    private List<String> inputNumbers;
    /**
     * Groups 2 to 5 are written by computeGroups and stay null until it has run on a non-empty
     * list.
     */
    private List<String> group2Numbers;
    private List<String> group3Numbers;
    private List<String> group4Numbers;
    private List<String> group5Numbers;

    /**
     * Starts with mode 11 and no numbers, so numbers can only come from pasting.
     */
    public NumberImportDialog(@NonNull Context context) {
        super(context, R.style.DialogTransparent);
    }

    /**
     * The list is shown as soon as onCreate runs. filterMode selects a type tab or, for 104, 13
     * and 12, a fixed group name; any other value closes the dialog during setup.
     */
    public NumberImportDialog(@NonNull Context context, List<String> inputNumbers, int filterMode) {
        super(context, R.style.DialogTransparent);
        this.inputNumbers = inputNumbers;
        this.mode = filterMode;
        this.presetMode = true;
    }

    // 将X/x位置依次展开为0-9的全部号码
    private void expandPattern(List<String> numbers, char[] numsArray, int index) {
        // Depth-first over the positions: each X or x is replaced by 0 to 9 in turn, so k
        // wildcards add 10 to the power k strings. For example, 1X3X adds 100 numbers in ascending
        // order, from 1030 to 1939. The target list is not checked for duplicates.
        if (index == numsArray.length) {
            numbers.add(new String(numsArray));
        } else if (numsArray[index] == 'X' || numsArray[index] == 'x') {
            for (int j = 0; j <= 9; j++) {
                numsArray[index] = Character.forDigit(j, 10);
                expandPattern(numbers, numsArray, index + 1);
            }
            // Restores the wildcard so callers can reuse the same buffer for the next placement; a
            // lowercase x comes back as uppercase X, which is still treated as a wildcard.
            numsArray[index] = 'X';
        } else {
            expandPattern(numbers, numsArray, index + 1);
        }
    }

    /**
     * Appends the numbers one token stands for to list and returns a code. It returns 0 for an
     * empty token, a token longer than four, or a buffer not of length 4. It returns 1 when the
     * token was added unchanged, 2 when mode 11 expanded its X positions, 3 when mode 11 placed a
     * short all-digit token in every position combination, and -1 when the token does not fit the
     * mode.
     */
    private int expandInput(List<String> list, String input, char[] buffer, int expandMode) {
        if (input == null || "".equals(input)) {
            return 0;
        }
        if (input.length() > 4) {
            return 0;
        }
        if (buffer == null || buffer.length != 4) {
            return 0;
        }
        // Short tokens are padded with X on the right, so 12 becomes 12XX; a position holding X or
        // x in the token also stays X.
        buffer[3] = 'X';
        buffer[2] = 'X';
        buffer[1] = 'X';
        buffer[0] = 'X';
        // Counts both X and x; the count decides which rule below applies.
        int foundCount = 0;
        int len = input.length();
        for (int i = 0; i < len; i++) {
            if (input.charAt(i) == 'X' || input.charAt(i) == 'x') {
                foundCount++;
                continue;
            }
            buffer[i] = input.charAt(i);
        }
        if (expandMode == 11) {
            if (foundCount == 0 && input.length() == 4) {
                list.add(input);
                return 1;
            } else if (foundCount > 0) {
                // Any wildcard, including a short token with X: the right padding also counts as
                // wildcards, so 1X expands 1XXX into 1000 numbers.
                expandPattern(list, buffer, 0);
                return 2;
            } else {
                // Short all-digit token: its digits keep their order and are placed at every
                // combination of positions, with each free slot a wildcard.
                buffer[3] = 'X';
                buffer[2] = 'X';
                buffer[1] = 'X';
                buffer[0] = 'X';
                // One digit at each of the four positions gives 4 × 1000 = 4000 entries, with
                // overlaps such as 5555 from both 5XXX and X5XX.
                if (input.length() == 1) {
                    buffer[0] = input.charAt(0);
                    expandPattern(list, buffer, 0);
                    buffer[0] = 'X';
                    buffer[1] = input.charAt(0);
                    expandPattern(list, buffer, 0);
                    buffer[1] = 'X';
                    buffer[2] = input.charAt(0);
                    expandPattern(list, buffer, 0);
                    buffer[2] = 'X';
                    buffer[3] = input.charAt(0);
                    expandPattern(list, buffer, 0);
                } else if (input.length() == 2) {
                    // Six placements of ab are expanded in turn: abXX, aXbX, aXXb, XXab, XaXb and
                    // XabX, 100 numbers each, 600 in all.
                    buffer[0] = input.charAt(0);
                    buffer[1] = input.charAt(1);
                    expandPattern(list, buffer, 0);
                    buffer[1] = 'X';
                    buffer[2] = input.charAt(1);
                    expandPattern(list, buffer, 0);
                    buffer[2] = 'X';
                    buffer[3] = input.charAt(1);
                    expandPattern(list, buffer, 0);
                    buffer[0] = 'X';
                    buffer[2] = input.charAt(0);
                    expandPattern(list, buffer, 0);
                    buffer[2] = 'X';
                    buffer[1] = input.charAt(0);
                    expandPattern(list, buffer, 0);
                    buffer[3] = 'X';
                    buffer[1] = input.charAt(0);
                    buffer[2] = input.charAt(1);
                    expandPattern(list, buffer, 0);
                } else if (input.length() == 3) {
                    // Four placements of abc: abcX, abXc, aXbc and Xabc, ten numbers each.
                    buffer[0] = input.charAt(0);
                    buffer[1] = input.charAt(1);
                    buffer[2] = input.charAt(2);
                    expandPattern(list, buffer, 0);
                    buffer[0] = input.charAt(0);
                    buffer[1] = input.charAt(1);
                    buffer[2] = 'X';
                    buffer[3] = input.charAt(2);
                    expandPattern(list, buffer, 0);
                    buffer[0] = input.charAt(0);
                    buffer[1] = 'X';
                    buffer[2] = input.charAt(1);
                    buffer[3] = input.charAt(2);
                    expandPattern(list, buffer, 0);
                    buffer[0] = 'X';
                    buffer[1] = input.charAt(0);
                    buffer[2] = input.charAt(1);
                    buffer[3] = input.charAt(2);
                    expandPattern(list, buffer, 0);
                }
                // Returned for every short all-digit token, so the paste observer can warn that
                // numbers were completed.
                return 3;
            }
        } else {
            // Modes 101 and 102 never expand. Only a full four-character token with exactly one
            // wildcard (101) or exactly two (102) is kept, with its X or x unchanged; any other
            // mode or token ends at -1.
            if (input.length() == 4) {
                if (expandMode == 101 && foundCount == 1) {
                    list.add(input);
                    return 1;
                } else if (expandMode == 102 && foundCount == 2) {
                    list.add(input);
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Shows a preset list: it sets the header from the group name, computes groups 2 to 5 in an
     * RxManager task, and in the observer selects group 1 and writes the five counts. The counts
     * stay untouched when the list was empty, because computeGroups then returns early and
     * group2Numbers stays null.
     */
    private void showLoadedNumbers(List<String> showNumbers, String group) {
        headerText.setText(getContext().getString(R.string.glw_input_label3, group));
        contentLayout.setVisibility(View.VISIBLE);
        commentView.setVisibility(View.GONE);
        RxManager.create().subscribe(new ContextTask<Boolean>() {
            @Override
            protected Boolean loadData() {
                computeGroups(showNumbers);
                return true;
            }
        }, new CallbackObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean done) {
                // Clicking the first group tab runs refreshGroup, which shows group 1 unless that
                // tab is already selected.
                group1Count.performClick();
                if (group2Numbers != null) {
                    group1Count.setText(getContext().getString(R.string.glw_input_label4, showNumbers.size()));
                    group2Count.setText(getContext().getString(R.string.glw_input_label5, group2Numbers.size()));
                    group3Count.setText(getContext().getString(R.string.glw_input_label6, group3Numbers.size()));
                    group4Count.setText(getContext().getString(R.string.glw_input_label7, group4Numbers.size()));
                    group5Count.setText(getContext().getString(R.string.glw_input_label8, group5Numbers.size()));
                }
            }
        });
    }

    /**
     * Returns the whole list behind the selected group tab after NumberFilter.sortGroups, or null
     * when no group tab is selected. The flag is true for modes 101 and 102, the same rule
     * showGroup uses, so the full list and its preview are sorted alike.
     */
    private List<String> getSelectedNumbers() {
        boolean removeDuplicate = 101 == mode || 102 == mode;
        if (group1Count.isSelected()) {
            NumberFilter.sortGroups(inputNumbers, removeDuplicate);
            return inputNumbers;
        } else if (group2Count.isSelected()) {
            NumberFilter.sortGroups(group2Numbers, removeDuplicate);
            return group2Numbers;
        } else if (group3Count.isSelected()) {
            NumberFilter.sortGroups(group3Numbers, removeDuplicate);
            return group3Numbers;

        } else if (group4Count.isSelected()) {
            NumberFilter.sortGroups(group4Numbers, removeDuplicate);
            return group4Numbers;

        } else if (group5Count.isSelected()) {
            NumberFilter.sortGroups(group5Numbers, removeDuplicate);
            return group5Numbers;
        }
        return null;
    }

    /**
     * Inflates the layout and wires the type tabs, group tabs and the paste, result, cancel and OK
     * controls, shows a preset list if there is one, then sets the content view and width. Every
     * listener reads the fields assigned here.
     */
    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_glw_input, null);

        typeTab1 = view.findViewById(R.id.tv_label0);
        typeTab2 = view.findViewById(R.id.tv_label1);
        typeTab3 = view.findViewById(R.id.tv_label2);
        // The first type tab is the default, matching the initial mode 11.
        typeTab1.setSelected(true);
        typeTab2.setSelected(false);
        typeTab3.setSelected(false);
        typeTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type tab only changes its selection and mode. Numbers already imported are not
                // parsed again, so the new mode takes effect on the next paste and in later
                // sorting.
                v.setSelected(true);
                typeTab2.setSelected(false);
                typeTab3.setSelected(false);
                mode = 11;
            }
        });
        typeTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeTab2.setSelected(true);
                typeTab1.setSelected(false);
                typeTab3.setSelected(false);
                mode = 101;
            }
        });
        typeTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeTab3.setSelected(true);
                typeTab2.setSelected(false);
                typeTab1.setSelected(false);
                mode = 102;
            }
        });

        view.findViewById(R.id.tv_info0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageLauncher.openWebPage(getContext(), "https://static.example/resources/ueditor/content/html/20220507173045072435.html", "过滤王导入号码");
            }
        });
        tipView = view.findViewById(R.id.tv_tip1);
        commentView = view.findViewById(R.id.tv_comment);
        contentLayout = view.findViewById(R.id.layout_content);
        headerText = view.findViewById(R.id.tv_text0);
        group1Count = view.findViewById(R.id.tv_text1);
        group2Count = view.findViewById(R.id.tv_text2);
        group3Count = view.findViewById(R.id.tv_text3);
        group4Count = view.findViewById(R.id.tv_text4);
        group5Count = view.findViewById(R.id.tv_text5);
        hintText = view.findViewById(R.id.tv_tip);
        warningText = view.findViewById(R.id.tv_tip2);

        // 添加对TextView的切换操作
        group1Count.setTag(R.id.common_key, 1);
        group2Count.setTag(R.id.common_key, 2);
        group3Count.setTag(R.id.common_key, 3);
        group4Count.setTag(R.id.common_key, 4);
        group5Count.setTag(R.id.common_key, 5);
        // Shared by the five group tabs. A tap on the tab that is already selected is ignored;
        // otherwise only the tapped tab is selected, by its tag, and the grid is refreshed. A
        // forced refresh needs the selection cleared first, as the paste observer does.
        View.OnClickListener refreshGroup = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                int tag = (int) v.getTag(R.id.common_key);
                group1Count.setSelected(tag == 1);
                group2Count.setSelected(tag == 2);
                group3Count.setSelected(tag == 3);
                group4Count.setSelected(tag == 4);
                group5Count.setSelected(tag == 5);

                showGroup(tag);
            }
        };
        group1Count.setOnClickListener(refreshGroup);
        group2Count.setOnClickListener(refreshGroup);
        group3Count.setOnClickListener(refreshGroup);
        group4Count.setOnClickListener(refreshGroup);
        group5Count.setOnClickListener(refreshGroup);
        group1Container = view.findViewById(R.id.layout_item0);
        group2Container = view.findViewById(R.id.layout_item1);
        group3Container = view.findViewById(R.id.layout_item2);
        group4Container = view.findViewById(R.id.layout_item3);
        group5Container = view.findViewById(R.id.layout_item4);
        selectionIndicator = view.findViewById(R.id.view_item);

        // Opens the result screen with the full selected list, not the 24-number preview.
        view.findViewById(R.id.tv_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedNumbers = getSelectedNumbers();
                GlwResultActivity.start(getContext(), selectedNumbers, getContext().getString(R.string.glw_input_right));
            }
        });

        numberAdapter = new FilterNodeResultAdapter(getContext());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // With six columns, a preview of 24 numbers fills at most four rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));

        // Only the preset constructor sets inputNumbers before this point, so this block shows the
        // preset list; the type tab matching mode is selected and its text becomes the group name.
        if (inputNumbers != null) {
            String groupName;
            if (11 == mode) {
                typeTab1.setSelected(true);
                groupName = typeTab1.getText().toString();
            } else if (101 == mode) {
                typeTab1.setSelected(false);
                typeTab2.setSelected(true);
                groupName = typeTab2.getText().toString();
            } else if (102 == mode) {
                typeTab1.setSelected(false);
                typeTab3.setSelected(true);
                groupName = typeTab3.getText().toString();
            } else if (presetMode) {
                if (104 == mode) {
                    groupName = getContext().getString(R.string.glw_label7);
                } else if (13 == mode) {
                    groupName = getContext().getString(R.string.glw_label8);
                } else if (12 == mode) {
                    groupName = getContext().getString(R.string.glw_label9);
                } else {
                    // For an unknown mode the dialog dismisses and returns before setContentView,
                    // so none of the later listeners are wired.
                    dismiss();
                    return;
                }
            } else {
                dismiss();
                return;
            }
            contentLayout.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.GONE);
            showLoadedNumbers(inputNumbers, groupName);
        }
        recyclerView.setAdapter(numberAdapter);

        view.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard is read once per click; if it is empty, a message is logged and
                // the button stays enabled.
                final CharSequence clipText = ClipboardUtils.getText();
                if (clipText == null || clipText.length() <= 0) {
                    LogHelper.log("请先复制要导入的号码");
                    return;
                }
                // Disabled so a second paste cannot start while the task runs. It is enabled again
                // only when the import fails, so a successful import leaves it off.
                v.setEnabled(false);
                final String clipString = clipText.toString();
                // A one-element array lets the task report the most recent expansion code 2 or 3
                // to the observer; it stays 0 when no token needed expansion.
                final int[] resultCode = new int[1];
                RxManager.create().subscribeIo(new ContextTask<List<String>>() {
                    @Override
                    protected List<String> loadData() {
                        List<String> list = new ArrayList<>();
                        // Holds the current token. Slots past fillIndex hold spaces, or NUL chars
                        // before the first reset, and trim() removes both.
                        char[] numBuffer = new char[4];
                        // Scratch buffer reused for every token. expandInput resets it to X before
                        // use, and expandPattern puts each X back after expanding it.
                        char[] subBuff = new char[4];
                        // fillIndex is the token length so far, commentIndex the position of the
                        // last 共 seen, and skipWindowEnd is the position of the separator or 组
                        // that last closed a count text.
                        int fillIndex = 0;
                        int commentIndex = 0;
                        int skipWindowEnd = 0;
                        int len = clipString.length();
                        // A separator flushes a token shorter than four characters, and a short
                        // token still pending at the end of the text is parsed after the loop.
                        for (int i = 0; i < len; i++) {
                            char currentChar = clipString.charAt(i);
                            if ((currentChar >= '0' && currentChar <= '9')
                                    || currentChar == 'X' || currentChar == 'x') {
                                numBuffer[fillIndex++] = currentChar;
                                // A run of more than four digits is cut every four characters, so
                                // 12345 yields 1234 at once and leaves 5 pending.
                                if (fillIndex == 4) {
                                    // 跳过“共…组”说明中的数字
                                    if (commentIndex > 0 && i > commentIndex &&
                                            (i <= skipWindowEnd || skipWindowEnd == 0)) {
                                        // Dropped as part of a count text. In 1234 共1000组, 1234 is
                                        // imported, but 1000 completes after 共 while skipWindowEnd
                                        // is still 0, so it is cleared.
                                        numBuffer[3] = ' ';
                                        numBuffer[2] = ' ';
                                        numBuffer[1] = ' ';
                                        numBuffer[0] = ' ';
                                    } else {
                                        // The complete token is expanded at once; the observer
                                        // only needs the codes 2 and 3.
                                        int code = expandInput(list, new String(numBuffer).trim(), subBuff, mode);
                                        if (code == 2) {
                                            resultCode[0] = 2;
                                        } else if (code == 3) {
                                            resultCode[0] = 3;
                                        }
                                        numBuffer[3] = ' ';
                                        numBuffer[2] = ' ';
                                        numBuffer[1] = ' ';
                                        numBuffer[0] = ' ';
                                    }
                                    fillIndex = 0;
                                }
                            } else if (currentChar == ' ' || currentChar == '【' || currentChar == '】' || currentChar == '：'
                                    || currentChar == '[' || currentChar == ']' || currentChar == ':'
                                    || currentChar == ',' || currentChar == '，' || currentChar == ';'
                                    || currentChar == '"' || currentChar == '\''
                                    || currentChar == '“' || currentChar == '”') {
                                // 处理a、b、c、d、e样式组合号码！
                                if (i > 0 && clipString.charAt(i - 1) == '、') {
                                    // A separator directly after 、 counts only when a digit or X
                                    // follows it. Otherwise it is skipped, and at the last
                                    // character it ends the scan.
                                    if (i < len - 1) {
                                        char nextChar = clipString.charAt(i + 1);
                                        if ((nextChar >= '0' && nextChar <= '9')
                                                || nextChar == 'X' || nextChar == 'x') {
                                            // 当前分隔符为组合号码的一部分！
                                        } else {
                                            // 当前分隔符不是组合号码的一部分，跳过！
                                            continue;
                                        }
                                    } else {
                                        // 已到末尾，终止后续处理！
                                        break;
                                    }
                                }
                                // A separator after a 共 closes the count window, so complete
                                // tokens after it are imported again.
                                if (commentIndex > 0) {
                                    skipWindowEnd = i;
                                }
                                // Flushes a pending short token; for example, 12 followed by a
                                // comma goes to expandInput, while an empty buffer returns 0 and
                                // adds nothing.
                                String inputBuffer = new String(numBuffer).trim();
                                int code = expandInput(list, inputBuffer, subBuff, mode);
                                if (code == 2) {
                                    resultCode[0] = 2;
                                } else if (code == 3) {
                                    resultCode[0] = 3;
                                }
                                numBuffer[3] = ' ';
                                numBuffer[2] = ' ';
                                numBuffer[1] = ' ';
                                numBuffer[0] = ' ';
                                fillIndex = 0;
                            } else {
                                // 共 starts a count text; only its position is kept.
                                if (currentChar == '共') {
                                    commentIndex = i;
                                    continue;
                                }
                                // 组 closes the count text and clears the digits of a short count,
                                // such as 24 in 共24组.
                                if (currentChar == '组' && commentIndex > 0) {
                                    numBuffer[3] = ' ';
                                    numBuffer[2] = ' ';
                                    numBuffer[1] = ' ';
                                    numBuffer[0] = ' ';
                                    fillIndex = 0;
                                    skipWindowEnd = i;
                                    continue;
                                }
                                // Any other character, including a newline or a letter other than
                                // X, discards a pending short token without parsing it; only the
                                // listed separators and the end of the text flush short tokens.
                                numBuffer[3] = ' ';
                                numBuffer[2] = ' ';
                                numBuffer[1] = ' ';
                                numBuffer[0] = ' ';
                                fillIndex = 0;
                            }
                        }
                        // A short token left at the end of the text is parsed here; a full one was
                        // already handled in the loop.
                        if (fillIndex > 0) {
                            int code = expandInput(list, new String(numBuffer).trim(), subBuff, mode);
                            if (code == 2) {
                                resultCode[0] = 2;
                            } else if (code == 3) {
                                resultCode[0] = 3;
                            }
                        }
                        // 过滤重复号码
                        Set<String> set = new LinkedHashSet<>(list);
                        // LinkedHashSet keeps the first occurrence of each number in paste order,
                        // which removes the overlaps produced by the expansions.
                        list = new ArrayList<>(set);
                        // Groups 2 to 5 are computed inside the task with the current mode, before
                        // the observer checks the list.
                        computeGroups(list);
                        return list;
                    }
                }, new CallbackObserver<List<String>>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(List<String> numbers) {
                        // Returns early when the hosting activity is missing or finishing, so the
                        // views of a closing screen are not touched.
                        Activity activity = FormatUtils.getActivity(getContext());
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        boolean checkResult = true;
                        String groupName = "";
                        String checkError = "";
                        // The check follows the selected type tab. The first tab only warns when
                        // something was expanded, while the second and third reject the whole
                        // paste at the first number that is not four characters with exactly one
                        // or two X.
                        if (typeTab1.isSelected()) {
                            groupName = typeTab1.getText().toString();
                            if (resultCode[0] == 2 || resultCode[0] == 3) {
                                checkError = "复制的号码中包含非四定格式数据，已自动为您补全";
                            }
                        } else if (typeTab2.isSelected()) {
                            groupName = typeTab2.getText().toString();
                            boolean foundBad = false;
                            for (String number : numbers) {
                                int xCount = 0;
                                for (int i = 0, size = number.length(); i < size; i++) {
                                    if (number.charAt(i) == 'X' || number.charAt(i) == 'x') {
                                        xCount++;
                                    }
                                }
                                if (number.length() != 4 || xCount != 1) {
                                    checkError = "导入失败：您当前选择的导入号码类型是三定，粘贴的结果中包含了非三定号码" + number + "，请选择正确的导入类型或调整后重新粘贴";
                                    foundBad = true;
                                    break;
                                }
                            }
                            checkResult = !foundBad;
                        } else if (typeTab3.isSelected()) {
                            groupName = typeTab3.getText().toString();
                            boolean foundBad = false;
                            for (String number : numbers) {
                                int xCount = 0;
                                for (int i = 0, size = number.length(); i < size; i++) {
                                    if (number.charAt(i) == 'X' || number.charAt(i) == 'x') {
                                        xCount++;
                                    }
                                }
                                if (number.length() != 4 || xCount != 2) {
                                    checkError = "导入失败：您当前选择的导入号码类型是二定，粘贴的结果中包含了非二定号码" + number + "，请选择正确的导入类型或调整后重新粘贴";
                                    foundBad = true;
                                    break;
                                }
                            }
                            checkResult = !foundBad;
                        }
                        boolean finalCheckResult = checkResult;
                        // An empty result fails whichever tab is selected and replaces any earlier
                        // message.
                        if (numbers.isEmpty()) {
                            checkError = "您复制的内容中，没有符合的类型号码";
                            finalCheckResult = false;
                        }
                        if (finalCheckResult) {
                            inputNumbers = numbers;
                            tipView.setVisibility(View.GONE);
                            headerText.setText(getContext().getString(R.string.glw_input_label3, groupName));
                            contentLayout.setVisibility(View.VISIBLE);
                            commentView.setVisibility(View.GONE);
                            commentView.setText(clipText);
                            // 切换到默认值
                            group1Count.setSelected(false);
                            // Deselecting first forces refreshGroup past its already-selected
                            // check, so group 1 is redrawn from the new list.
                            group1Count.performClick();
                            // group2Numbers is non-null here because computeGroups ran on this
                            // non-empty list.
                            if (group2Numbers != null) {
                                group1Count.setText(getContext().getString(R.string.glw_input_label4, numbers.size()));
                                group2Count.setText(getContext().getString(R.string.glw_input_label5, group2Numbers.size()));
                                group3Count.setText(getContext().getString(R.string.glw_input_label6, group3Numbers.size()));
                                group4Count.setText(getContext().getString(R.string.glw_input_label7, group4Numbers.size()));
                                group5Count.setText(getContext().getString(R.string.glw_input_label8, group5Numbers.size()));
                            }
                            // On the first tab the completion notice is shown as a warning while
                            // the import still succeeds.
                            if (!StringUtils.isNullOrTrimmedEmpty(checkError)) {
                                warningText.setVisibility(View.VISIBLE);
                                warningText.setText(checkError);
                            } else {
                                warningText.setVisibility(View.GONE);
                            }
                        } else {
                            // On failure inputNumbers keeps its previous value, the message is
                            // shown in tipView and the paste button is enabled again.
                            warningText.setVisibility(View.GONE);
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText(checkError);
                            v.setEnabled(true);
                        }
                    }
                });
            }
        });
        // Both cancel controls dismiss first and then notify the optional listener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // savedMode follows the selected type tab. If neither the second nor the third is
                // selected, a preset dialog reports its own mode (11, 104, 13 or 12) and a plain
                // one reports 11.
                dismiss();
                int savedMode;
                if (typeTab2.isSelected()) {
                    savedMode = 101;
                } else if (typeTab3.isSelected()) {
                    savedMode = 102;
                } else if (presetMode) {
                    savedMode = mode;
                } else {
                    savedMode = 11;
                }
                if (confirmListener != null) {
                    // Passes the full sorted list of the selected group, or null when no group tab
                    // is selected.
                    confirmListener.bind(savedMode, null, getSelectedNumbers());
                }
            }
        });
        setContentView(view);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog width is the screen width less 40 dp.
            lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40.0F);
            dialogWindow.setAttributes(lp);
        }
    }

    // 根据导入号码计算其余四组号码
    private void computeGroups(List<String> numbers) {
        // A null or empty list returns early and leaves the group fields as they were.
        if (numbers == null || numbers.isEmpty()) {
            return;
        }
        StringBuilder hits = new StringBuilder();
        // NumberFilter receives a comma-separated hit list: 7,8,9,10 for mode 101, 1 to 6 for mode
        // 102, and an empty string for any other mode.
        if (101 == mode) {
            hits.append(7).append(",").append(8).append(",").append(9).append(",").append(10);
        } else if (102 == mode) {
            hits.append(1).append(",").append(2).append(",").append(3)
                    .append(",").append(4).append(",").append(5).append(",").append(6);
        }
        Map<String, Boolean> expandNumbers2 = new HashMap<>();
        Map<String, Boolean> expandNumbers3 = new HashMap<>();
        Map<String, Boolean> expandNumbers4 = new HashMap<>();
        Map<String, Boolean> expandNumbers5 = new HashMap<>();
        NumberFilter filter = new NumberFilter(mode, hits.toString(), false);
        Map<String, Boolean> originalMap = new HashMap<>();
        // Group 3 collects, for every imported number, the keys LotteryFilter.permute writes into
        // its map; originalMap marks the imported numbers themselves.
        for (String number : numbers) {
            originalMap.put(number, true);
            LotteryFilter.permute(number.toCharArray(), 0, expandNumbers3);
        }
        // For each number from the filter, group 2 takes those not imported, group 4 the permute
        // keys of those, and group 5 those that are not in group 3.
        for (String number : filter.getGroups()) {
            if (originalMap.get(number) != Boolean.TRUE) {
                expandNumbers2.put(number, true);
                LotteryFilter.permute(number.toCharArray(), 0, expandNumbers4);
            }
            if (expandNumbers3.get(number) != Boolean.TRUE) {
                expandNumbers5.put(number, true);
            }
        }
        // The lists are built from HashMap key sets, so their order is unspecified until showGroup
        // or getSelectedNumbers sorts them.
        group2Numbers = new ArrayList<>(expandNumbers2.keySet());
        group4Numbers = new ArrayList<>(expandNumbers4.keySet());
        group3Numbers = new ArrayList<>(expandNumbers3.keySet());
        group5Numbers = new ArrayList<>(expandNumbers5.keySet());
    }

    /**
     * Shows at most 24 numbers of the given group in the grid, sets the hint text for preset or
     * pasted use, and moves selectionIndicator under that group's container. Any id other than 1
     * to 5 does nothing; for groups 2 to 5, computeGroups must have run first.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showGroup(int groupId) {
        List<String> selectedNumbers = new ArrayList<>();
        FrameLayout container = null;
        if (groupId == 1) {
            if (inputNumbers != null) {
                // The 24 entries are taken in the list's current order and only then sorted for
                // display.
                for (int i = 0, size = Math.min(24, inputNumbers.size()); i < size; i++) {
                    selectedNumbers.add(inputNumbers.get(i));
                }
            }
            hintText.setText(presetMode ? R.string.glw_input_label91 : R.string.glw_input_label9);
            container = group1Container;
        } else if (groupId == 2) {
            for (String number : group2Numbers) {
                selectedNumbers.add(number);
                // 最多截取24条数据
                if (selectedNumbers.size() >= 24) {
                    break;
                }
            }
            hintText.setText(presetMode ? R.string.glw_input_label101 : R.string.glw_input_label10);
            container = group2Container;
        } else if (groupId == 3) {
            for (String number : group3Numbers) {
                selectedNumbers.add(number);
                // 最多截取24条数据
                if (selectedNumbers.size() >= 24) {
                    break;
                }
            }
            hintText.setText(presetMode ? R.string.glw_input_label111 : R.string.glw_input_label11);
            container = group3Container;
        } else if (groupId == 4) {
            for (String number : group4Numbers) {
                selectedNumbers.add(number);
                if (selectedNumbers.size() >= 24) {
                    break;
                }
            }
            hintText.setText(presetMode ? R.string.glw_input_label131 : R.string.glw_input_label13);
            container = group4Container;
        } else if (groupId == 5) {
            for (String number : group5Numbers) {
                selectedNumbers.add(number);
                // 最多截取24条数据
                if (selectedNumbers.size() >= 24) {
                    break;
                }
            }
            hintText.setText(presetMode ? R.string.glw_input_label121 : R.string.glw_input_label12);
            container = group5Container;
        } else {
            return;
        }
        // Same duplicate flag as getSelectedNumbers, so the preview and the confirmed list are
        // sorted by the same rule.
        boolean removeDuplicate = 101 == mode || 102 == mode;
        NumberFilter.sortGroups(selectedNumbers, removeDuplicate);
        numberAdapter.setItems(selectedNumbers);
        numberAdapter.notifyDataSetChanged();
        // Moves the single indicator view into the new container and swaps the containers'
        // selected states; if it is already there, the container is only marked selected.
        ViewGroup rootGroup = (ViewGroup) selectionIndicator.getParent();
        if (rootGroup != container) {
            rootGroup.removeView(selectionIndicator);
            container.addView(selectionIndicator);
            rootGroup.setSelected(false);
            container.setSelected(true);
        } else {
            rootGroup.setSelected(true);
        }
    }

    public void setCancelListener(OnCancelCallback listener) {
        this.cancelListener = listener;
    }

    public void setConfirmListener(ViewBinder<List<String>> listener) {
        this.confirmListener = listener;
    }

    /**
     * The views are built only here, so the constructor values must be set before the dialog is
     * first shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
