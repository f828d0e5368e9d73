/*
 * Shows a full-width drop-down with two choices and reports the chosen one through a callback as a
 * number. Tapping the first item reports 2 and tapping the second reports 1, and the window closes
 * after any tap. dimBackground is a separate helper that callers use to dim or restore the host
 * activity's window around the popup.
 */
package com.drasatro.plw.component.trend;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

/**
 * @Description: 过滤节点
 */
public class FilterNodePopupWindow extends PopupWindow {

  /**
   * Optional listener for the choice; when it is null a tap only dismisses the window.
   */
  private ResultCallback<Integer> selectListener;

  public FilterNodePopupWindow(Activity context) {
    super(context);

    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setOutsideTouchable(true);
    setFocusable(true);
    // A non-null background is set together with outside-touchable and focusable so a touch
    // outside the popup or the back key can close it.
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    View contentView = LayoutInflater.from(context).inflate(R.layout.view_filter_node_result_pop,
        null, false);

    View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        int id = v.getId();
        // The item ids map to fixed results: layout_item0 gives 2 and layout_item1 gives 1.
        if (id == R.id.layout_item0) {
          if(null != selectListener) {
            selectListener.onResult(2);
          }
        } else if (id == R.id.layout_item1) {
          if(null != selectListener) {
            selectListener.onResult(1);
          }
        }

        // Runs for every registered item, whether or not a listener is set.
        dismiss();
      }
    };

    contentView.findViewById(R.id.layout_item0).setOnClickListener(itemClickListener);
    contentView.findViewById(R.id.layout_item1).setOnClickListener(itemClickListener);

    setContentView(contentView);

  }


  /**
   * Changes the whole activity window: alpha becomes 0.4 when dim is true and 1.0 otherwise, so
   * callers pass false after dismissal to undo the dimming. FLAG_DIM_BEHIND is added in both cases
   * and is not cleared here.
   */
  public void dimBackground(Activity context, boolean dim) {
    WindowManager.LayoutParams params = context.getWindow().getAttributes();
    params.alpha = dim ? 0.4f : 1.0f;
    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    context.getWindow().setAttributes(params);
  }


  public void setSelectListener(ResultCallback<Integer> listener) {
    this.selectListener = listener;
  }

}
