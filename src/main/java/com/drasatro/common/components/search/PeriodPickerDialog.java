/*
 * Shows a bottom-anchored sheet with four period choices. The factory builds the views once. A tap
 * on a choice reports its constant to the SelectCallback, marks that choice selected and dismisses
 * the sheet. The current choice exists only as the selected flags of the four TextViews, with
 * choice 0 selected at build time. show() first shows an empty AlertDialog and then puts the
 * inflated content into its window.
 */
package com.drasatro.common.components.search;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.plw.R;

public class PeriodPickerDialog {

  /**
   * These are the values passed to SelectCallback.onSelect, boxed as Integer.
   */
  public static final int PERIOD_0 = 0;
  public static final int PERIOD_1 = 1;
  public static final int PERIOD_2 = 2;
  public static final int PERIOD_3 = 3;

  private AlertDialog dialog;
  private View contentView;
  private Context context;

  private TextView tvPeriod0;
  private TextView tvPeriod1;
  private TextView tvPeriod2;
  private TextView tvPeriod3;

  private SelectCallback selectCallback;

  /**
   * In each case the callback runs before the highlight moves, so it sees the old highlight still
   * on screen.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tv_text0:
          if (selectCallback != null) {
            selectCallback.onSelect(PERIOD_0);
          }
          selectPeriod(PERIOD_0);
          dismiss();
          break;
        case R.id.tv_text1:
          if (selectCallback != null) {
            selectCallback.onSelect(PERIOD_1);
          }
          selectPeriod(PERIOD_1);
          dismiss();
          break;
        case R.id.tv_text2:
          if (selectCallback != null) {
            selectCallback.onSelect(PERIOD_2);
          }
          selectPeriod(PERIOD_2);
          dismiss();
          break;
        case R.id.tv_text3:
          if (selectCallback != null) {
            selectCallback.onSelect(PERIOD_3);
          }
          selectPeriod(PERIOD_3);
          dismiss();
          break;
        default:
          break;
      }
    }
  };

  /**
   * The constructor is private so that every instance goes through create(), which builds the
   * views that selectPeriod and show depend on.
   */
  private PeriodPickerDialog(Context context) {
    this.context = context;
  }

  public static PeriodPickerDialog create(Context context) {
    PeriodPickerDialog pickerDialog = new PeriodPickerDialog(context);
    pickerDialog.setupDialog();
    return pickerDialog;
  }

  private void setupDialog() {
    // The dialog gets no view here. The content view is kept in a field and placed in the window
    // each time the dialog is shown.
    dialog = new AlertDialog.Builder(context).create();
    dialog.setCanceledOnTouchOutside(true);

    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_four_period, null, false);
    tvPeriod0 = contentView.findViewById(R.id.tv_text0);
    tvPeriod1 = contentView.findViewById(R.id.tv_text1);
    tvPeriod2 = contentView.findViewById(R.id.tv_text2);
    tvPeriod3 = contentView.findViewById(R.id.tv_text3);

    tvPeriod0.setOnClickListener(clickListener);
    tvPeriod1.setOnClickListener(clickListener);
    tvPeriod2.setOnClickListener(clickListener);
    tvPeriod3.setOnClickListener(clickListener);

    this.contentView = contentView;

    bindLabels();
  }

  private void bindLabels() {
    tvPeriod0.setText(R.string.search_result_period_0);
    tvPeriod1.setText(R.string.search_result_period_1);
    tvPeriod2.setText(R.string.search_result_period_2);
    tvPeriod3.setText(R.string.search_result_period_3);
    selectPeriod(PERIOD_0);
  }

  /**
   * For values 0..3, exactly one option ends up selected. Any other value clears all four.
   */
  private void selectPeriod(int period) {
    tvPeriod0.setSelected(period == PERIOD_0);
    tvPeriod1.setSelected(period == PERIOD_1);
    tvPeriod2.setSelected(period == PERIOD_2);
    tvPeriod3.setSelected(period == PERIOD_3);
  }

  private void showAtBottom(AlertDialog dialog, View contentView) {
    // The sheet is always 200dp tall, whatever the content needs.
    int height = (int) DisplayUtils.dpToPx(context, 200);
    applyWindow(dialog, contentView, height);
  }

  private void applyWindow(AlertDialog dialog, View contentView, int height) {
    if (dialog == null) {
      return;
    }

    // show() runs before the window is changed. AlertDialog sets up its own layout when it is
    // first shown, and the later setContentView replaces that layout with the period options.
    dialog.show();
    //获取window窗口
    Window window = dialog.getWindow();
    //获取窗口填充属性
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    //宽度充满屏幕
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = height;
    //添加到窗口
    window.setAttributes(layoutParams);
    //设置Gravity属性，底部显示
    window.setGravity(Gravity.BOTTOM);
    window.setContentView(contentView);
    window.setBackgroundDrawableResource(android.R.color.transparent);
  }

  public void dismiss() {
    if (isShowing()) {
      dialog.dismiss();
    }
  }

  public boolean isShowing() {
    return dialog != null && dialog.isShowing();
  }

  /**
   * This only moves the highlight back to option 0. The callback is not notified.
   */
  public void resetSelection() {
    selectPeriod(PERIOD_0);
  }

  /**
   * A newly set callback is told PERIOD_0 at once, whatever option is highlighted.
   */
  public void setSelectCallback(SelectCallback selectCallback) {
    this.selectCallback = selectCallback;
    if (selectCallback != null) {
      selectCallback.onSelect(PERIOD_0);
    }
  }

  public void show() {
    showAtBottom(dialog, contentView);
  }
}
