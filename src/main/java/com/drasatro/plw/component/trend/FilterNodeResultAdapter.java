/*
 * Binds a list of strings to single-TextView rows for a filter result list, using
 * BaseListAdapter's holder pattern. The colour and size fields are applied when a holder
 * initialises its view, and the text is set on each bind. Subclasses can change the row layout and
 * decorate each bound TextView through two hooks.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;

/**
 * @Description: 过滤节点
 */
public class FilterNodeResultAdapter extends BaseListAdapter<String> {

  /**
   * Starts as the c0 colour resource and is read only in initViews, not in bind. So setTextColor2
   * affects only rows whose views are initialised after the call.
   */
  private int textColor;
  /**
   * Zero or negative means the layout's own text size is kept.
   */
  private float textSize;

  public FilterNodeResultAdapter(Context context) {
    textColor = context.getResources().getColor(R.color.c0);
  }

  @NonNull
  @Override protected ViewHolder<String> createHolder(@NonNull ViewGroup parent, int viewType) {
    // The root view of the item layout is cast to TextView, so any layout returned by
    // getItemLayoutId must have a TextView as its root.
    View view = createInflater(parent.getContext()).inflate(getItemLayoutId(), parent, false);

    return new ViewHolder<String>(view) {

      private TextView textView;

      @Override
      protected void initViews(View itemView) {
        this.textView = (TextView) itemView;
        textView.setTextColor(textColor);
        if (textSize > 0) {
          textView.setTextSize(textSize);
        }
      }

      @Override
      protected void onChildClick(View childView, Object data) {
        // Passes the click and its data to the adapter's shared item-click dispatch.
        dispatchItemClick(childView, data);
      }

      @Override protected View findClickView(View itemView) {
        return textView;
      }

      @Override protected void bind(String object, int position) {
        setItemTag(position);
        textView.setText(object);

        // Called after the default text is set, so an override can replace or style that text.
        onBindItemText(textView, object, position);
      }

    };
  }

  @LayoutRes
  protected int getItemLayoutId() {
    // Subclasses overriding this must still return a layout whose root is a TextView.
    return R.layout.view_filter_node_result_item;
  }

  protected void onBindItemText(TextView textView, String object, int position) {}

  public void setTextColor2(int textColor) {
    this.textColor = textColor;
  }

  public void setTextSize(float textSize) {
    this.textSize = textSize;
  }
}
