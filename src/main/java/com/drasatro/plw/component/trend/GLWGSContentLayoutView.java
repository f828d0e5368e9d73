/*
 * Lets the user pick a formula chip from a saved list or a preset list, optionally choose digit
 * conditions for it, and report changes to a host callback. Saved formulas live in shared
 * preferences under "glw_gs" as one ";"-joined string, which the picker path keeps to at most ten
 * entries; loadMineGS fills both chip areas. Selection state lives in view tags: the grid's tag
 * holds the chosen formula and the value text's tag holds the comma-joined digits, and getGSPre
 * and getGSVal read them back. Tapping a chip runs selectItem, which for a formula containing "?"
 * builds a digit grid whose toggles rewrite the condition. The host gets 2 on each selection or
 * condition change and 1 once confirmFormula accepts the formula.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.gridlayout.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.flexbox.FlexboxLayout;
import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.lottery.bean.LotteryConfig;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.share.ResultCallback;

import app.content.Section;
import prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLWGSContentLayoutView extends FrameLayout {
    /**
     * Holds the saved formula chips, ending with a "+" chip while there are fewer than ten.
     */
    private FlexboxLayout mineLayout;
    /**
     * Holds the preset formula chips; the toggle icon shows or hides it.
     */
    private FlexboxLayout presetLayout;
    /**
     * Its children are the digit cells for a "?" formula, and its common_key tag holds the chosen
     * formula text.
     */
    private GridLayout gridLayout;
    /**
     * Shown only while the selected formula contains "?", so the digit grid is visible just when a
     * condition is needed.
     */
    private Group conditionGroup;
    /**
     * Shows the formula with "?" replaced by the chosen digits; its common_key tag holds only the
     * comma-joined digits, or "" when none are chosen.
     */
    private TextView valueText;
    /**
     * The selected chip from either chip area, or null; selectItem and clearSelection keep its
     * selected state in step.
     */
    private View selectedView;
    private ImageView toggleIcon;
    /**
     * Receives 1 after a formula passes confirmFormula, and 2 whenever the selection or the
     * condition changes.
     */
    private ResultCallback<Integer> confirmCallback;
    /**
     * Created on the first showPicker call and reused afterwards, so its callback is registered
     * only once.
     */
    private FormulaInputDialog picker;

    public GLWGSContentLayoutView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GLWGSContentLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GLWGSContentLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnConfirmValueCallback(ResultCallback<Integer> callback) {
        this.confirmCallback = callback;
    }

    /**
     * Runs three checks in order: a formula must be chosen, a formula with "?" needs a non-empty
     * condition, and the formula must pass the dialog's check. Each failure only logs and returns,
     * so the host hears 1 only when all three pass.
     */
    private void confirmFormula() {
        String formula = (String) gridLayout.getTag(R.id.common_key);
        String condition = (String) valueText.getTag(R.id.common_key);

        if (formula == null) {
            LogHelper.log("请选择公式");
            return;
        }

        if (formula.contains("?") && StringUtils.isEmpty(condition)) {
            LogHelper.log("请选择条件过滤");
            return;
        }

        // Validation uses the picker's check; before the picker was first opened a fresh, unshown
        // one does the check.
        if ((picker != null ? picker : FormulaInputDialog.create(getContext())).isValidFormula(formula)) {
            if (confirmCallback != null) {
                confirmCallback.onResult(1);
            }
        } else {
            LogHelper.log("公式格式不正确");
        }
    }

    /**
     * Returns the chosen formula as stored on the grid's tag; this is null before any chip is
     * chosen and "" after clearSelection.
     */
    public final String getGSPre() {
        return (String) gridLayout.getTag(R.id.common_key);
    }

    /**
     * Returns the comma-joined digits, for example "1,3", or "" when a formula was just chosen.
     */
    public final String getGSVal() {
        return (String) valueText.getTag(R.id.common_key);
    }

    /**
     * A formula with "?" also needs at least one digit chosen; any other formula only needs a
     * selected chip.
     */
    public final boolean isReadyToConfirm() {
        String pre = getGSPre();
        String val = getGSVal();

        if (pre.contains("?")) {
            return !StringUtils.isNullOrTrimmedEmpty(val) && selectedView != null;
        }
        return selectedView != null;
    }

    /**
     * Reports false only when a chip is selected and digits are chosen. Formulas without "?"
     * always count as empty, because selectItem clears the value tag, so only a conditioned
     * formula triggers the save prompt on the next tap.
     */
    private boolean isValueEmpty() {
        if (selectedView != null) {
            String val = (String) valueText.getTag(R.id.common_key);
            return StringUtils.isNullOrTrimmedEmpty(val);
        }

        return true;
    }


    /**
     * Returns false when the picker was never created; otherwise returns whatever hideDialog
     * reports.
     */
    public final boolean dismissPickerIfShowing() {
        return picker != null && picker.hideDialog();
    }


    /**
     * Tapping the selected chip again does nothing. Otherwise the old condition is cleared before
     * the new label is shown, so a condition from one formula never carries over to another.
     */
    private void selectItem(String label, View itemView) {
        if (selectedView == itemView) {
            return;
        }

        //item 变更
        itemView.setSelected(true);
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = itemView;
        valueText.setTag(R.id.common_key, "");
        valueText.setText(label);
        //重新设置过滤条件
        if (label.contains("?")) {
            buildGrid(9, label);
            conditionGroup.setVisibility(VISIBLE);
        } else {
            conditionGroup.setVisibility(GONE);
            gridLayout.setTag(R.id.common_key, label);
        }
        if (confirmCallback != null) {
            confirmCallback.onResult(2);
        }
    }

    private String resText(@StringRes int resId) {
        return getContext().getString(resId);
    }

    //读取自定义
    public final void loadMineGS() {
        // Reads the ";"-joined saved string; an empty value gives an empty list and leaves only
        // the "+" chip. Presets are rebuilt in the same call.
        SharedPrefs sp = SharedPrefs.create(getContext());
        String saved = sp.getString("glw_gs", "");
        List<String> data = new ArrayList<>();
        if (!StringUtils.isEmpty(saved)) {
            String[] items = saved.split(";");
            Collections.addAll(data, items);
        }
        setMineGS(data);
        setPresetGS(NumberFilter.ruleItemList);
    }

    /**
     * Takes ownership of the list: it may append the "+" label, so callers pass a fresh list.
     */
    private void setMineGS(List<String> list) {
        if (mineLayout.getChildCount() > 0) {
            mineLayout.removeAllViews();
        }

        String label = resText(R.string.glw_second_label26);
        // With ten saved formulas no "+" chip is added, so a new formula cannot be added until one
        // is deleted.
        if (list.size() < 10) {
            list.add(label);
        }

        // When a conditioned formula has digits chosen, it first asks whether to save. The OK
        // button runs confirmFormula, and however the dialog closes, the dismiss listener then
        // opens the picker for "+" or selects the tapped chip.
        OnClickListener onClickListener = view -> {
            if (!isValueEmpty()) {
                CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), resText(R.string.str_tishi), resText(R.string.glw_toast_label8),
                        resText(R.string.save), resText(R.string.not_save));
                dialog.setOkCallback(() -> {
                    confirmFormula();
                });
                dialog.setOnDismissListener(dialog1 -> {
                    String tag = (String) view.getTag(R.id.common_key);
                    if ("+".equals(tag)) {
                        showPicker();//不保存公式，点击+弹出底部公式选择弹层，
                    } else if (!StringUtils.isEmpty(tag)) {
                        selectItem(tag, view);
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                String tag = (String) view.getTag(R.id.common_key);
                if ("+".equals(tag)) {
                    showPicker();
                } else if (!StringUtils.isEmpty(tag)) {
                    selectItem(tag, view);
                }
            }
        };

        int margin = ScreenUtils.dp2px(10);
        int padding = ScreenUtils.dp2px(8);
        // Chips are 30dp high, with 5dp on each side and 10dp below, so neighbours sit 10dp apart.
        MarginLayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(30));
        layoutParams.leftMargin = margin / 2;
        layoutParams.rightMargin = margin / 2;
        layoutParams.bottomMargin = margin;

        // Long press asks to delete the pressed formula. The "+" chip never gets this listener, so
        // it cannot be deleted.
        OnLongClickListener longClickListener = view -> {
            String formula = (String) view.getTag(R.id.common_key);
            // Records before the dialog whether the pressed chip is the selected one, because
            // setMineGS replaces every chip view.
            boolean isSelect = view.isSelected() && selectedView == view;
            //删除公式
            CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), resText(R.string.str_tishi), getContext().getString(R.string.glw_gs_label1, formula),
                    resText(R.string.delete), resText(R.string.cancel));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOkCallback(() -> {
                SharedPrefs sharedPrefs = SharedPrefs.create(getContext());
                String saved = sharedPrefs.getString("glw_gs", "");
                List<String> formulas = new ArrayList<>();
                if (!StringUtils.isEmpty(saved)) {
                    String[] items = saved.split(";");
                    Collections.addAll(formulas, items);
                    // List.remove drops only the first equal entry, so with "A+B" saved twice one
                    // copy remains.
                    formulas.remove(formula);//删除选择的公式
                    StringBuilder sb = new StringBuilder();
                    int size = formulas.size();
                    for (int i = 0; i < size; i++) {
                        String value = formulas.get(i);
                        sb.append(value);
                        if (i < size - 1) {
                            sb.append(";");
                        }
                    }
                    //存在sp
                    sharedPrefs.putString("glw_gs", sb.toString()).commit();
                }
                //从新设置
                setMineGS(formulas);
                // Clears the selection only when the deleted chip was the selected one; otherwise
                // the old selection still points at a view that rebuilding removed.
                if (isSelect) {//如果需要删除的item被选择的话，回复原状
                    clearSelection();
                }
            });
            dialog.show();
            return true;
        };
        //show
        for (String formula : list) {
            TextView textView = (TextView) View.inflate(getContext(), R.layout.widget_item_text2, null);
            textView.setText(formula);
            textView.setTextSize(14);
            textView.setPadding(padding, 0, padding, 0);
            textView.setOnClickListener(onClickListener);
            // The chip showing the add label is tagged "+" and kept selected to mark it as the add
            // button, while every other chip is tagged with its own formula text.
            if (label.equals(formula)) {
                textView.setTag(R.id.common_key, "+");
                textView.setTextColor(getResources().getColor(R.color.c5));
                textView.setBackgroundResource(R.drawable.btn_c3_c7_bg2);
                textView.setSelected(true);
            } else {
                textView.setTag(R.id.common_key, formula);
                textView.setOnLongClickListener(longClickListener);
            }
            mineLayout.addView(textView, layoutParams);
        }
    }


    private void initViews() {
        // Inflates with attachToRoot true, so the found views are children of this frame.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_glw_gs_content_layout, this, true);
        mineLayout = findViewById(R.id.view_flex0);
        presetLayout = findViewById(R.id.view_flex1);
        gridLayout = findViewById(R.id.grid_layout1);
        conditionGroup = findViewById(R.id.group);
        valueText = findViewById(R.id.tv_text4);
        View clearIcon = findViewById(R.id.iv_icon1);
        //clear
        clearIcon.setOnClickListener(v -> {
            // One child means only the "+" chip is present, so there is nothing saved to clear.
            if (mineLayout.getChildCount() <= 1) {
                LogHelper.log("还没有添加公式噢～");
                return;
            }
            CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), resText(R.string.str_tishi), resText(R.string.glw_gs_label2),
                    resText(R.string.delete), resText(R.string.cancel));
            dialog.setOkCallback(() -> {
                // Removes the whole saved string, then rebuilds with an empty list, which leaves
                // just the "+" chip.
                SharedPrefs.create(getContext()).removeNow("glw_gs");
                setMineGS(new ArrayList<>());
                clearSelection();
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        });

        //hide/show
        toggleIcon = findViewById(R.id.iv_icon2);
        toggleIcon.setOnClickListener(v -> {
            // Tag 1 means presets are shown with the up arrow, 2 means hidden with the down arrow;
            // each click flips it.
            int showState = (int) v.getTag(R.id.common_key);
            if (showState == 1) {
                toggleIcon.setTag(R.id.common_key, 2);
                toggleIcon.setImageResource(R.drawable.icon_arrow_down);
                presetLayout.setVisibility(GONE);
            } else {
                toggleIcon.setTag(R.id.common_key, 1);
                toggleIcon.setImageResource(R.drawable.icon_arrow_up);
                presetLayout.setVisibility(VISIBLE);
            }
        });
        // Seeds the tag that the click listener casts to int, so the first click reads 1 and hides
        // the presets.
        toggleIcon.setTag(R.id.common_key, 1);
    }

    public final void setPresetGS(List<Section.Item> list) {
        String[] array;
        // A null or empty list falls back to LotteryConfig.QUIZ_EQUATIONS, so the preset area is
        // never left without chips from this call.
        if (list == null || list.isEmpty()) {
            array = LotteryConfig.QUIZ_EQUATIONS;
        } else {
            array = new String[list.size()];
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Section.Item item = list.get(i);
                array[i] = item.getFormula();
            }
        }

        // Same save prompt as the saved chips, but presets have no "+" chip, so the dismiss step
        // only selects the tapped chip.
        OnClickListener onClickListener = view -> {
            if (!isValueEmpty()) {
                CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), resText(R.string.str_tishi), resText(R.string.glw_toast_label8),
                        resText(R.string.save), resText(R.string.not_save));
                dialog.setOkCallback(() -> {
                    confirmFormula();
                });
                dialog.setOnDismissListener(dialog1 -> {
                    String tag = (String) view.getTag(R.id.common_key);
                    if (!StringUtils.isEmpty(tag)) {
                        selectItem(tag, view);
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                String tag = (String) view.getTag(R.id.common_key);
                if (!StringUtils.isEmpty(tag)) {
                    selectItem(tag, view);
                }
            }
        };

        int margin = ScreenUtils.dp2px(10);
        int padding = ScreenUtils.dp2px(8);
        MarginLayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(30));
        layoutParams.leftMargin = margin / 2;
        layoutParams.rightMargin = margin / 2;
        layoutParams.bottomMargin = margin;

        // Clears old preset chips first, so repeated loadMineGS calls do not stack duplicates.
        if (presetLayout.getChildCount() > 0) {
            presetLayout.removeAllViews();
        }

        for (String formula : array) {
            TextView textView = (TextView) View.inflate(getContext(), R.layout.widget_item_text2, null);
            textView.setText(formula);
            textView.setTextSize(14);
            textView.setPadding(padding, 0, padding, 0);
            textView.setOnClickListener(onClickListener);
            textView.setTag(R.id.common_key, formula);
            presetLayout.addView(textView, layoutParams);
        }
    }

    /**
     * Builds size + 1 digit cells, 0 through size. Up to 9 they sit five per row in 35dp cells
     * with 18sp text; above 9 they sit ten per row in 26dp cells with 14sp text. The one-element
     * arrays let the click lambda read values that are changed after it is created.
     */
    private void buildGrid(int size, String label) {
        //holder
        final int[] columns = {5};
        final int[] itemSize = {ScreenUtils.dp2px(size > 9 ? 26 : 35)};
        final int[] itemMargin = {ScreenUtils.dp2px(10)};
        final float[] textSize = {size > 9 ? 14 : 18};

        //监听事件
        OnClickListener onClickListener = view -> {
            // Rebuilds the condition from every selected cell in grid order, not in tap order:
            // choosing 3 then 1 gives "1,3", and with label "A+B=?" the text reads "A+B=1,3".
            view.setSelected(!view.isSelected());
            StringBuilder sb = new StringBuilder();
            int childSize = gridLayout.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View child = gridLayout.getChildAt(i);
                if (child.isSelected()) {
                    sb.append((int) child.getTag(R.id.common_key));
                    sb.append(",");
                }
            }

            String condition = sb.toString();
            // Drops the trailing comma left by the loop; "1,3," becomes "1,3".
            if (condition.endsWith(",")) {
                condition = condition.substring(0, condition.length() - 1);
            }

            //设置显示
            if (StringUtils.isNullOrTrimmedEmpty(condition)) {
                // With no digits chosen the raw label, still containing "?", is shown, and the tag
                // becomes "".
                valueText.setText(label);
            } else {
                valueText.setText(label.replace("?", condition));
            }
            valueText.setTag(R.id.common_key, condition);
            if (confirmCallback != null) {
                confirmCallback.onResult(2);
            }
        };

        // Storing the label here is what makes getGSPre return a "?" formula after selectItem.
        gridLayout.setTag(R.id.common_key, label);
        if (gridLayout.getChildCount() > 0) {
            gridLayout.removeAllViews();
        }
        if (size > 9) {
            columns[0] = 10;
        }
        LayoutInflater inflater = InflaterUtils.getLayoutInflater(getContext());
        for (int i = 0; i <= size; i++) {
            TextView item = (TextView) inflater.inflate(R.layout.view_item_text4, gridLayout, false);
            item.setText(String.valueOf(i));
            item.setSelected(false);
            item.setTag(R.id.common_key, i);
            item.setTextSize(textSize[0]);
            item.getPaint().setFakeBoldText(true);
            item.setOnClickListener(onClickListener);

            // Cell i goes to row i / columns and column i % columns; with five columns, digit 7
            // lands in row 1, column 2.
            GridLayout.Spec rSpec = GridLayout.spec(i / columns[0], 1f);
            GridLayout.Spec cSpec = GridLayout.spec(i % columns[0], 1f);
            GridLayout.LayoutParams rParams = new GridLayout.LayoutParams(rSpec, cSpec);
            rParams.width = itemSize[0];
            rParams.height = itemSize[0];
            rParams.topMargin = itemMargin[0];
            rParams.setGravity(Gravity.CENTER);
            gridLayout.addView(item, rParams);
        }
    }

    /**
     * Saving happens in the callback: the new formula is put first, then up to nine earlier
     * non-blank entries follow, so the stored list never exceeds ten. For example, saving "X" over
     * "A;B" stores "X;A;B".
     */
    private void showPicker() {
        if (picker == null) {
            picker = FormulaInputDialog.create(getContext());
            picker.setCallback(new ResultCallback<String>() {
                @Override
                public void onResult(String label) {
                    //保存到sp
                    SharedPrefs sharedPrefs = SharedPrefs.create(getContext());
                    String saved = sharedPrefs.getString("glw_gs", "");
                    // Splitting an empty string gives one blank item, which the blank check below
                    // skips, so an empty store saves just the new label.
                    String[] savedItems = saved.split(";");
                    List<String> formulas = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    sb.append(label);
                    formulas.add(label);
                    int length = Math.min(9, savedItems.length);
                    for (int i = 0; i < length; i++) {
                        String item = savedItems[i];
                        if (!StringUtils.isNullOrTrimmedEmpty(item)) {
                            sb.append(";");
                            sb.append(item);
                            formulas.add(item);
                        }
                    }
                    sharedPrefs.putString("glw_gs", sb.toString()).commit();
                    //更新自定义零时保存
                    setMineGS(formulas);
                    //照顾筛选条件
                    gridLayout.setTag(R.id.common_key, label);
                    //自动选中寄
                    if (mineLayout.getChildCount() > 1) {
                        View view = mineLayout.getChildAt(0);
                        selectItem(label, view);
                    }
                    //条件
                    if (label.contains("?")) {
                        String value = picker.joinSelectedOptions();
                        valueText.setText(label.replace("?", value));
                        valueText.setTag(R.id.common_key, value);
                    }
                    // Runs the same checks as a chip confirm, so an invalid formula is still saved
                    // and listed, but the host only gets 1 if it passes.
                    confirmFormula();//选择公式立马确定
                }
            });
        }
        picker.showDialog();
    }

    private boolean isValidFormula(String formula) {
        if (StringUtils.isEmpty(formula)) {
            return true;
        }

        //格式检验
        if (formula.contains("%") && !formula.matches("%[1-9]")) {
            return false;
        }

        //?检验
        String[] split1 = formula.split("\\?");
        if (split1.length > 2) {
            return false;
        }

        String[] split2 = formula.split("[=\u2260]");
        for (String split : split2) {
            if (StringUtils.isNullOrTrimmedEmpty(split)) {
                return false;
            }

            String[] nums = split.split("\\+|\\-|\\%|\\,");
            for (String num : nums) {
                if (!num.matches("[ABCD0-9\\?]")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resets every piece of selection state: the chip, the grid cells, both tags and the text, and
     * hides the condition area. The host then gets 2, so a caller such as the clear-all action
     * leaves no condition behind.
     */
    public final void clearSelection() {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = null;
        conditionGroup.setVisibility(GONE);
        gridLayout.setTag(R.id.common_key, "");
        int childSize = gridLayout.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View view = gridLayout.getChildAt(i);
            view.setSelected(false);
        }
        valueText.setTag(R.id.common_key, "");
        valueText.setText("");
        if (confirmCallback != null) {
            confirmCallback.onResult(2);
        }
    }
}
