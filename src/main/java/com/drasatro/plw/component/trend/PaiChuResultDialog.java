/*
 * Dialog with a counter and a set of toggleable tags, built when the dialog is first created. The
 * plus and minus icons keep the count within minCount and maxCount. Each tag is created from
 * parallel label and value arrays, filtered by resultType, and preselected from selectedTags.
 * After any count change or tag toggle, notifyResult scans the tag views and reports the selected
 * values, their labels joined into one string, and the count to the listener.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.lottery.bean.LotteryConfig;
import com.drasatro.plw.R;
import com.drasatro.plw.component.InflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 排除结果
 */
public class PaiChuResultDialog extends Dialog {

  /**
   * Used only to preselect tags when they are built; it may be null, in which case nothing starts
   * selected.
   */
  private final List<Integer> selectedTags;
  /**
   * Controls which values get tags: 3 removes eight specific values, 2 or less keeps only 2, 20
   * and 200, and any other type shows all of them.
   */
  private final int resultType;
  private final int maxCount;
  private final int minCount;
  /**
   * Raised to minCount in the constructor but not lowered to maxCount, so a count passed in above
   * the maximum shows as-is until the minus button brings it down.
   */
  private int count;

  private TextView countText;
  private FlexboxLayout tagLayout;

  public PaiChuResultDialog(Context context, int maxCount, int minCount, int count, List<Integer> selectedTags, int resultType) {
    super(context, R.style.DialogTransparent);

    this.maxCount = maxCount;
    this.minCount = minCount;
    this.count = count;
    // Example: minCount 1 and count 0 give a starting count of 1.
    if (count < minCount) {
      this.count = minCount;
    }
    this.selectedTags = selectedTags;
    this.resultType = resultType;
  }

  private void buildView() {
    View contentView = View.inflate(getContext(), R.layout.dialog_pai_chu_result, null);

    contentView.findViewById(R.id.iv_icon0).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The counter only moves while below maxCount, and the listener is told only when the
        // value actually changed.
        if(count < maxCount) {
          ++count;
          countText.setText(String.valueOf(count));
          notifyResult();
        }
      }
    });
    contentView.findViewById(R.id.iv_icon1).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Mirrors the plus button: at minCount a tap does nothing and no result is sent.
        if(count > minCount) {
          --count;
          countText.setText(String.valueOf(count));
          notifyResult();
        }
      }
    });
    // Assigned after the listeners are registered, but clicks can only arrive once the view is
    // shown, so countText is set by then.
    countText = (TextView) contentView.findViewById(R.id.tv_val);
    countText.setText(String.valueOf(count));

    tagLayout = (FlexboxLayout)contentView.findViewById(R.id.view_flex);
    // tagLayout must already be assigned, because buildTags adds its children to it.
    buildTags();

    this.setContentView(contentView);
    Window window = this.getWindow();

    if(window != null) {
      WindowManager.LayoutParams lp = window.getAttributes();
      // Tablets size the dialog from screen height instead of width, less 40dp in both cases.
      if(ScreenUtils.isTablet()) {
        lp.width = ScreenUtils.screenHeight()- ScreenUtils.dp(40f);
      } else {
        lp.width = ScreenUtils.screenWidth()- ScreenUtils.dp(40f);
      }
      window.setAttributes(lp);
      window.setBackgroundDrawable(null);
    }
  }

  private void buildTags() {
    View.OnClickListener tagClick = new View.OnClickListener() {
      @Override public void onClick(View v) {
        v.setSelected(!v.isSelected());
        notifyResult();
      }
    };

    int padding = ScreenUtils.dp(4f);
    // Gives four tags per row after 120dp of margins, with one pixel spare. Example: a 1080px
    // screen at density 3 gives (1080 - 360) / 4 - 1 = 179px.
    int minWidth = (ScreenUtils.screenWidth() - ScreenUtils.dp(120f)) / 4 - 1;

    // displays and values are parallel arrays indexed by i, so values needs at least as many
    // elements as displays.
    String[] displays = LotteryConfig.COMBINED_BET_LABELS;
    int[] values = LotteryConfig.PAYOUT_ODDS;
    LayoutInflater inflater = InflaterUtils.getLayoutInflater(getContext());

    FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dp(28f));
    lp.topMargin = padding;
    lp.leftMargin = lp.rightMargin = padding/2;

    for(int i = 0; i < displays.length; ++i) {
      int value = values[i];
      if(this.resultType == 3) {
        if(value == 4 || value == 5 || value == 40 || value == 50 || value == 300
            || value == 22 || value == 220 || value == 202) {
          continue;
        }
      } else if(this.resultType <= 2) {
        // For types 2 and below, any value other than 2, 20 or 200 is skipped.
        boolean shouldContinue = value != 2 && value != 20 && value != 200;
        if(shouldContinue) {
          continue;
        }
      }

      TextView tv = (TextView) inflater.inflate(R.layout.view_item_text5, tagLayout, false);

      tv.setTextSize(12);
      tv.setText(displays[i]);
      boolean selected = null != this.selectedTags && this.selectedTags.contains(value);
      tv.setSelected(selected);
      // Keeps the numeric value on the view, where notifyResult reads it back.
      tv.setTag(R.id.common_key, value);
      tv.setOnClickListener(tagClick);
      tv.setGravity(Gravity.CENTER);
      // The last three labels get double minimum width, so they take about half a row each.
      if(i < displays.length-3) {
        tv.setMinWidth(minWidth);
      } else {
        tv.setMinWidth(minWidth*2);
      }
      tv.setPadding(padding, padding/2, padding, padding/2);
      // The same LayoutParams object is passed for every tag, so all tags share one size and set
      // of margins.
      tagLayout.addView(tv, lp);
    }
  }

  /**
   * Builds the result from the current view state instead of a separate model, walking the tags in
   * layout order. Example: tags A and C selected give the values of A and C and the text "A，C".
   */
  private void notifyResult() {
    List<Integer> tags = new ArrayList<Integer>();
    StringBuilder sb = new StringBuilder();
    int childCount = this.tagLayout.getChildCount();
    for(int i = 0; i < childCount; ++i) {
      TextView item = (TextView) this.tagLayout.getChildAt(i);
      if(item.isSelected()) {
        sb.append(item.getText().toString()).append("，");
        tags.add((int)item.getTag(R.id.common_key));
      }
    }
    String selected = sb.toString();
    // Drops the trailing full-width comma. With nothing selected the builder is empty and the text
    // stays empty.
    if(selected.length() > 1) {
      selected = selected.substring(0, selected.length()-1);
    }

    if(null != this.listener) {
      this.listener.onResult(tags, selected, count);
    }
  }

  /**
   * Optional; while it is null, changes are only shown in the dialog and not reported.
   */
  private OnResultListener listener;
  public void setOnResultListener(OnResultListener listener) {
    this.listener = listener;
  }


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The view is built on first creation, so the constructor arguments and the listener can be
    // set before show.
    buildView();
  }


  public interface OnResultListener {

    /**
     * tags holds the selected values in layout order, selected holds their labels joined by "，",
     * and count is the current counter value.
     */
    public void onResult(List<Integer> tags, String selected, int count);

  }

}
