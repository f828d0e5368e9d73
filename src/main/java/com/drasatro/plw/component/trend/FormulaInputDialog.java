/*
 * Builds a bottom-sheet keypad for typing a comparison formula over the letters A–D, digits and a
 * question mark, checks it, and hands the uppercased text to a ResultCallback. create() inflates
 * the layout and builds the keypad, and showDialog() opens the sheet and clears the input. Each
 * keypad press appends or deletes a character, then re-enables keys so that operands and operators
 * alternate, and marks the confirm button when isValidFormula accepts the text. Confirm repeats
 * the same checks with a log message for each failure. A formula with a question mark then opens a
 * 0–9 digit grid whose choices fill a preview, and the add button delivers the formula.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.gridlayout.widget.GridLayout;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.share.ShareBottomSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 弹窗
 */
public class FormulaInputDialog implements OnClickListener {

    /**
     * Used for inflation, resources and the tip dialog; showDialog also checks whether it is a
     * finishing Activity.
     */
    private final Context context;
    /**
     * Created once in setupDialog and reused across show and hide cycles; hideDialog and
     * showDialog both check it for null.
     */
    private ShareBottomSheet dialog;

    /**
     * addButton finishes a formula containing '?' once at least one digit is chosen;
     * confirmButton's selected state mirrors isValidFormula but does not gate its clicks, since
     * onClick always calls onConfirm.
     */
    private TextView addButton, confirmButton;
    /**
     * keypadGrid holds the 24 formula keys; optionGrid holds the ten digit cells and is rebuilt on
     * every showOptionGrid call.
     */
    private GridLayout keypadGrid, optionGrid;
    /**
     * resultText holds the typed formula and is the only input state the keypad listener reads;
     * previewText shows that formula with '?' replaced by the chosen digits.
     */
    private TextView resultText, previewText;
    private Group optionGroup;

    //存放选择的数字 0,1,2,3
    private List<String> selectedOptions;
    /**
     * Optional; when it is null, confirm and add still close the sheet but report nothing.
     */
    private ResultCallback<String> callback;

    /**
     * Private so that instances come from create(), which builds the views before any other method
     * touches the view fields.
     */
    private FormulaInputDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns a fully wired instance; call setCallback and then showDialog on it.
     */
    public static FormulaInputDialog create(Context context) {
        FormulaInputDialog menuDialog = new FormulaInputDialog(context);
        menuDialog.setupDialog();
        return menuDialog;
    }

    /**
     * Inflates the layout, routes the confirm, cancel, icon and add clicks to this object, builds
     * the keypad and installs the view in the sheet; every view field is assigned here, so it must
     * run before showDialog or any click handler.
     */
    private void setupDialog() {
        dialog = new ShareBottomSheet(context);
        @SuppressLint("InflateParams")
        View view = View.inflate(context, R.layout.dialog_glw_gs, null);
        keypadGrid = view.findViewById(R.id.grid_layout1);
        optionGrid = view.findViewById(R.id.grid_layout2);
        resultText = view.findViewById(R.id.tv_result);
        optionGroup = view.findViewById(R.id.group);
        previewText = view.findViewById(R.id.tv_text2);
        TextView tipView1 = view.findViewById(R.id.tv_text1);

        String string = context.getString(R.string.glw_gs_label3);
        // The colour span covers characters 6 and 7 of the glw_gs_label3 text, so that string must
        // be at least 8 characters long or setSpan throws.
        SpannableString tipSpannable = new SpannableString(string);
        //设置指定位置颜色
        tipSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c5)), 6, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 设置颜色
        tipView1.setText(tipSpannable);

        confirmButton = view.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        // Starts unselected because the input is empty and therefore invalid.
        confirmButton.setSelected(false);

        // The icon opens FormulaTipDialog; cancel only clears the input and leaves the sheet open.
        view.findViewById(R.id.iv_icon).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        addButton = view.findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
        // Key widths are computed from the screen width rather than from the measured grid.
        setupKeypad();
        dialog.setContentView(view);
        //点击外部区域,是否可关闭
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);


        // design_bottom_sheet is the container id used by the material bottom-sheet dialog;
        // clearing its background leaves only the inflated layout's own background visible.
        Window window = dialog.getWindow();
        if (window != null) {
            View bottomSheetView = window.findViewById(R.id.design_bottom_sheet);
            bottomSheetView.setBackgroundResource(R.color.transparent); // 设置背景为透明色
        }
    }

    /**
     * Creates the 24 keys and one shared listener; at start only letters, digits and '?' are
     * enabled, so the first press must be an operand.
     */
    private void setupKeypad() {
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every decision below is made from the text before and after this press; no other
                // record of the input is kept.
                String preString = resultText.getText().toString();

                // The tag carries the key string, including two-character keys such as ">=".
                String currentKey = (String) v.getTag(R.id.common_key);
                String afterString;
                if ("删除".equals(currentKey)) {
                    if (StringUtils.isNullOrTrimmedEmpty(preString)) {
                        return;
                    }

                    // Delete removes one character, so a two-character operator shrinks rather
                    // than vanishing: "A>=" becomes "A>".
                    resultText.setText(preString.substring(0, preString.length() - 1));

                    // Once the text is empty the keypad returns to its starting state through
                    // resetInput, which also hides the digit options.
                    if (StringUtils.isNullOrTrimmedEmpty(resultText.getText().toString())) {
                        v.setEnabled(false);
                        resetInput();
                        return;
                    }

                    afterString = resultText.getText().toString();
                    // The last remaining character becomes currentKey so the enabling rules below
                    // run as if it had just been typed; for "A+2" it is "2".
                    currentKey = String.valueOf(afterString.charAt(afterString.length() - 1));

                } else {
                    afterString = preString + currentKey;
                    resultText.setText(afterString);
                }

                // Tells whether the formula now ends in an operand; after "A" it is true, after
                // "A+" it is false.
                boolean afterOperand = currentKey.matches("[ABCD]|[0-9]|\\?");
                boolean hasQuestionMark = afterString.contains("?");
                // Re-enables every key from scratch: after an operand only operators and delete
                // are live, and after an operator only operands are, with '?' allowed only while
                // the text has none.
                for (int i = 0, len = keypadGrid.getChildCount(); i < len; i++) {
                    TextView childView = (TextView) keypadGrid.getChildAt(i);
                    String s = childView.getText().toString();
                    if ("删除".equals(s)) {
                        childView.setEnabled(!StringUtils.isNullOrTrimmedEmpty(afterString));
                    } else if (afterOperand) {
                        //abcd, 数字, 不能自己连续输入,
                        childView.setEnabled(!s.matches("[ABCD]|[0-9]|\\?"));
                    } else if ("?".equals(s)) {
                        //问号每条公式只能使用一次
                        childView.setEnabled(!hasQuestionMark);
                    } else {
                        // Operators stay disabled after an operator, so the keypad does not let
                        // one symbol follow another.
                        childView.setEnabled(s.matches("[ABCD]|[0-9]|\\?"));
                    }
                }

                //公式, 输入正确才可点击确认按钮
                confirmButton.setSelected(isValidFormula(afterString));
            }
        };

        // Row-major layout four keys wide: index i goes to row i/4 and column i%4, so "删除" at
        // index 7 sits at row 1, column 3 and "<=" at index 23 at row 5, column 3.
        String[] keys = {"A", "B", "C", "D", 
                "1", "2", "3", "删除",
                "4", "5", "6", "+", 
                "7", "8", "9", "-", 
                "?",  "0", "≠", "=", 
                ">", "<", ">=", "<="};

        GridLayout.Spec rowSpec;
        GridLayout.Spec colSpec;
        GridLayout.LayoutParams keyLayoutParams;
        TextView textView;

        int cellHeight = ScreenUtils.dpToPx(50);
        int cellMargin = ScreenUtils.dpToPx(10);
        // Four cells share the screen width minus 30 dp and three 10 dp gaps; at 3 px per dp on a
        // 1080 px screen that is (1080 - 90 - 90) / 4 = 225 px.
        int cellWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(30) - 3 * cellMargin) / 4;

        LayoutInflater inflater = InflaterUtils.getLayoutInflater(context);
        for (int i = 0, len = keys.length; i < len; i++) {
            textView = (TextView) inflater.inflate(R.layout.view_item_text6, keypadGrid, false);
            textView.setText(keys[i]);
            textView.setSelected(false);
            textView.getPaint().setFakeBoldText(true);
            textView.setTag(R.id.common_key, keys[i]);
            // Uses the same operand pattern as the listener and resetInput, so only operands start
            // enabled.
            textView.setEnabled(keys[i].matches("[ABCD]|[0-9]|\\?"));
            textView.setOnClickListener(onClickListener);
            rowSpec = GridLayout.spec(i / 4, 1.0f);
            colSpec = GridLayout.spec(i % 4, 1.0f);
            keyLayoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            keyLayoutParams.width = cellWidth;
            keyLayoutParams.height = cellHeight;
            // Only rows after the first get a top margin, spacing the rows without adding space
            // above the grid.
            if (i >= 4) {
                keyLayoutParams.topMargin = cellMargin;
            }
            keyLayoutParams.setGravity(Gravity.CENTER);
            keypadGrid.addView(textView, keyLayoutParams);
        }
    }

    /**
     * 重置输入
     */
    private void resetInput() {
        // Clears the text and confirm state and restores the starting key set; selectedOptions and
        // previewText are left as they are, and showOptionGrid clears the list before its next
        // use.
        resultText.setText("");
        confirmButton.setSelected(false);
        for (int i = 0, len = keypadGrid.getChildCount(); i < len; i++) {
            TextView childView = (TextView) keypadGrid.getChildAt(i);
            String key = childView.getText().toString();
            childView.setEnabled(key.matches("[ABCD]|[0-9]|\\?"));
        }

        optionGroup.setVisibility(View.GONE);

        // The option cells exist only after showOptionGrid has run at least once.
        if (optionGrid.getChildCount() > 0) {
            for (int i = 0, len = optionGrid.getChildCount(); i < len; i++) {
                optionGrid.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Rebuilds the ten digit cells each time so that earlier selections do not carry over, shows
     * the option group, and disables add until a digit is picked.
     */
    private void showOptionGrid() {
        if (optionGrid.getChildCount() > 0) {
            optionGrid.removeAllViews();
        }

        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>();
        } else {
            selectedOptions.clear();
        }

        optionGroup.setVisibility(View.VISIBLE);
        addButton.setEnabled(false);

        OnClickListener optionClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                // The tag is the Integer set below and unboxes here; converting it to a String
                // makes the remove call below use remove(Object) instead of removing by index.
                int value = (int) v.getTag(R.id.common_key);
                if (v.isSelected()) {
                    selectedOptions.add(String.valueOf(value));
                } else {
                    selectedOptions.remove(String.valueOf(value));
                }

                String preString = resultText.getText().toString();
                String s = joinSelectedOptions();
                // Selections are sorted as strings before joining, which for single digits matches
                // numeric order: picking 7 and then 2 puts "2" before "7" in the text that
                // replaces '?'.
                previewText.setText(preString.replace("?", s));

                addButton.setEnabled(selectedOptions.size() > 0);
            }
        };

        int cellSize = ScreenUtils.dpToPx(35);
        int marginTop = ScreenUtils.dpToPx(10);
        LayoutInflater inflater = InflaterUtils.getLayoutInflater(context);
        TextView numView;
        GridLayout.Spec rowSpec;
        GridLayout.Spec colSpec;
        GridLayout.LayoutParams gridLayoutParams;
        // Ten cells 0 to 9 fill two rows of five: cell i goes to row i/5 and column i%5, so 7 sits
        // at row 1, column 2.
        for (int i = 0; i <= 9; i++) {
            numView = (TextView) inflater.inflate(R.layout.view_item_text4, optionGrid, false);
            numView.setText(String.valueOf(i));
            numView.setSelected(false);
            numView.setTag(R.id.common_key, i);
            numView.setTextSize(18);
            numView.getPaint().setFakeBoldText(true);
            numView.setOnClickListener(optionClickListener);
            rowSpec = GridLayout.spec(i / 5, 1f);
            colSpec = GridLayout.spec(i % 5, 1f);
            gridLayoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            gridLayoutParams.width = cellSize;
            gridLayoutParams.height = cellSize;
            if (i >= 5) {
                gridLayoutParams.topMargin = marginTop;
            }
            gridLayoutParams.setGravity(Gravity.CENTER);
            optionGrid.addView(numView, gridLayoutParams);
        }
    }

    /**
     * A new FormulaTipDialog is created on every icon click and is not kept.
     */
    private void showTipDialog() {
        Dialog tipDialog = new FormulaTipDialog(context);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();
    }

    /**
     * 公式校验
     *
     * @param content  公式
     */
    public final boolean isValidFormula(String content) {
        // Returns false at the first failed rule; the checks are the same as in onConfirm without
        // the log messages, so both must be changed together.
        if (StringUtils.isNullOrTrimmedEmpty(content)) {
            return false;
        }

        // Text whose split on '?' gives more than two pieces is rejected; "A+?=?+1" splits into
        // "A+", "=", "+1".
        String[] split = content.split("\\?");
        if (split.length > 2) {
            return false;
        }

        //匹配数字, ABCD, ?, 首尾必须是数字, ABCD, ?
        boolean matches = content.matches("[ABCD0-9\\\\?].*[ABCD0-9\\\\?]");
        // matches() tests the whole text, and the pattern needs at least two characters, so a
        // one-character formula such as "A" fails here.
        if (!matches) {
            return false;
        }

        // The outer loop only finds the first letter A–D; once it is found, the whole text is
        // checked and the method returns, so later iterations never run.
        for (int i = 0, len = content.length(); i < len; i++) {
            char c = content.charAt(i);
            if (c == 'A' || c == 'B' || c == 'C' || c == 'D') {
                StringBuilder sb = new StringBuilder();
                String temp;
                char currentChar;
                //按比较符号拆分出的各部分
                List<String> list = new ArrayList<>();
                //公式中必须有一个比较符号
                boolean mark = false;
                // Splits the text on comparison symbols and consumes ">=" or "<=" as one symbol
                // through the extra j++; "A+2>=B+4" yields "A+2" and "B+4".
                for (int j = 0, contentLen = content.length(); j < contentLen; j++) {
                    currentChar = content.charAt(j);
                    if (j < contentLen - 1 && content.charAt(j + 1) == '=' &&
                            (currentChar == '>' || currentChar == '<')) {
                        temp = sb.toString();
                        list.add(temp);
                        sb.delete(0, sb.length());
                        mark = true;
                        j++;
                    } else if (currentChar == '=' || currentChar == '≠' || currentChar == '>' || currentChar == '<') {
                        temp = sb.toString();
                        list.add(temp);
                        sb.delete(0, sb.length());
                        mark = true;
                    } else {
                        sb.append(currentChar);
                    }
                    // This check runs after the j++ above, so a text ending in ">=" would still
                    // add a final empty piece.
                    if (j == contentLen - 1) {
                        temp = sb.toString();
                        list.add(temp);
                    }
                }

                if (!mark) {
                    //公式中至少包含=、≠、>、<、>=、<=其中一个运算符
                    return false;
                }

                if (list.size() <= 1) {
                    //公式不完整, =、≠、>、<、>=、<= 符号前后必须为字母、数字或问号
                    return false;
                }

                // Seven or more pieces, that is six or more comparison symbols, are rejected;
                // "A=B=C=D=1=2" has six pieces and passes.
                if (list.size() > 6) {
                    //最多6个公式
                    return false;
                }
                for (String expression : list) {
                    // An empty piece comes from two adjacent symbols; "A==B" gives "A", "", "B".
                    if (StringUtils.isNullOrTrimmedEmpty(expression)) {

                        //公式不完整, 等于(=) 或 不等于(≠) 符号后面必须为字母、数字或问号
                        return false;
                    }

                    String regex = "\\+|\\-|\\*";

                    // Each operand must be exactly one character, so a multi-digit number such as
                    // "12" fails, while "A+2" splits into "A" and "2" and passes.
                    for (String s : expression.split(regex)) {
                        if (StringUtils.isNullOrTrimmedEmpty(s)) {
                            //符号(+,-)前后必须是字母、数字或问号
                            return false;
                        }

                        if (!s.matches("[ABCD0-9\\\\?]")) {
                            //公式中存在不合法的字母或者数字
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        //公式至少包含ABCD其中一个
        return false;
    }

    /**
     * Returns whether this call actually dismissed the sheet; it returns false when the sheet was
     * not showing.
     */
    public boolean hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Sorts the shared list in place, so selectedOptions stays ordered after each call; it returns
     * "" if showOptionGrid has never run.
     */
    public final String joinSelectedOptions() {
        if (selectedOptions == null) {
            return "";
        }
        Collections.sort(selectedOptions);
        return StringUtils.joinCollection(selectedOptions, ",");
    }

    /**
     * Returns this so the call can be chained after create().
     */
    public FormulaInputDialog setCallback(ResultCallback<String> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View v) {
        // One listener serves confirm, cancel, the tip icon and add, so the views are told apart
        // by their id.
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            onConfirm();

        } else if (id == R.id.tv_cancel) {
            resetInput();


        } else if (id == R.id.iv_icon) {
            showTipDialog();

        } else if (id == R.id.tv_add) {
            // The callback receives the formula with '?' still in it; the chosen digits are
            // available through joinSelectedOptions.
            if (callback != null) {
                String preString = resultText.getText().toString();
                callback.onResult(preString.toUpperCase());
            }
            hideDialog();
        } 
    }

    /**
     * 输入确认回调
     */
    private void onConfirm() {
        // Repeats isValidFormula step by step so that each failure logs its own message through
        // LogHelper.
        String content = resultText.getText().toString();

        if (StringUtils.isNullOrTrimmedEmpty(content)) {
            LogHelper.log("请输入公式");
            return;
        }

        String[] split = content.split("\\?");
        if (split.length > 2) {
            LogHelper.log("公式中最多含有一个问号(?)");
            return;
        }

        //匹配数字, ABCD, ?, 首尾必须是数字, ABCD, ?
        boolean matches = content.matches("[ABCD0-9\\\\?].*[ABCD0-9\\\\?]");
        if (!matches) {
            LogHelper.log("公式必须以字母、数字、问号开头或结尾");
            return;
        }

        for (int i = 0, len = content.length(); i < len; i++) {
            char c = content.charAt(i);
            if (c == 'A' || c == 'B' || c == 'C' || c == 'D') {
                StringBuilder sb = new StringBuilder();
                String temp;
                char currentChar;
                //按比较符号拆分出的各部分
                List<String> list = new ArrayList<>();
                //公式中必须有一个比较符号
                boolean mark = false;
                for (int j = 0, contentLen = content.length(); j < contentLen; j++) {
                    currentChar = content.charAt(j);
                    if (j < contentLen - 1 && content.charAt(j + 1) == '=' &&
                            (currentChar == '>' || currentChar == '<')) {
                        temp = sb.toString();
                        list.add(temp);
                        sb.delete(0, sb.length());
                        mark = true;
                        j++;
                    } else if (currentChar == '=' || currentChar == '≠' || currentChar == '>' || currentChar == '<') {
                        temp = sb.toString();
                        list.add(temp);
                        sb.delete(0, sb.length());
                        mark = true;
                    } else {
                        sb.append(currentChar);
                    }
                    if (j == contentLen - 1) {
                        temp = sb.toString();
                        list.add(temp);
                    }
                }

                if (!mark) {
                    LogHelper.log("公式中至少包含=、≠、>、<、>=、<= 其中一个符号");
                    return;
                }

                if (list.size() <= 1) {
                    LogHelper.log("公式不完整，=、≠、>、<、>=、<= 符号前后必须为字母、数字或问号");
                    return;
                }

                if (list.size() > 6) {
                    LogHelper.log("最多同时添加6个公式");
                    return;
                }
                for (String expression : list) {
                    if (StringUtils.isNullOrTrimmedEmpty(expression)) {

                        LogHelper.log("公式不完整，等于(=) 或 不等于(≠) 符号后面必须为字母、数字或问号");
                        return;
                    }

                    String regex = "\\+|\\-|\\*";

                    for (String s : expression.split(regex)) {
                        if (StringUtils.isNullOrTrimmedEmpty(s)) {
                            LogHelper.log("符号(+,-)前后必须是字母、数字或问号");
                            return;
                        }

                        if (!s.matches("[ABCD0-9\\\\?]")) {
                            LogHelper.log("公式中存在不合法的字母或者数字");
                            return;
                        }
                    }
                }

                // A valid formula with '?' moves on to digit selection and keeps the sheet open;
                // one without '?' is delivered uppercased and the sheet closes.
                if (content.contains("?")) {
                    showOptionGrid();
                } else {
                    if (callback != null) {
                        callback.onResult(content.toUpperCase());
                    }
                    hideDialog();
                }

                // Returns after the first letter is found, so the message below is logged only
                // when the text has no A–D.
                return;
            }
        }
        LogHelper.log("公式至少包含ABCD其中一个");
    }


    /**
     * 显示弹窗并重置输入
     */
    public void showDialog() {
        // Does nothing if the context is an Activity that is already finishing.
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        // Shows the sheet only if it is not already showing, and turns hiding off after showing
        // it; the input is reset in either case, so a reopened sheet starts empty.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            dialog.setHideable(false);
        }
        resetInput();
    }
}
