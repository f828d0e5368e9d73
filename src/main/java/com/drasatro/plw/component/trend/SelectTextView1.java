/*
 * TextView for a filter row that draws a state icon after its text and a title icon behind it. The
 * title icon is loaded once and shows only while the view is selected. The state icon comes from a
 * pair set through setStateIcons and is chosen by the selected state on each draw. setChoose and
 * setIgnore manage the text colour, and while ignored, setChoose is blocked.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.FormatUtils;

/**
 * @Description: 筛选文本
 */
public class SelectTextView1 extends AppCompatTextView {

  /**
   * Loaded in every constructor and drawn behind the text only while the view is selected.
   */
  private Bitmap titleIcon;
  /**
   * Both are null until setStateIcons is called, and until then no state icon is drawn.
   */
  private Bitmap selectedIcon, unselectedIcon;

  public SelectTextView1(Context context) {
    super(context);
    loadTitleIcon();
  }

  public SelectTextView1(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadTitleIcon();
  }

  public SelectTextView1(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadTitleIcon();
  }

  private void loadTitleIcon() {
    titleIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.filter_title_icon);
  }

  /**
   * The old pair is recycled before decoding, so icons can be swapped at any time. A recycled
   * bitmap is skipped when drawing.
   */
  public void setStateIcons(@DrawableRes int unselected, @DrawableRes int selected) {
    FormatUtils.recycleBitmap(unselectedIcon);
    FormatUtils.recycleBitmap(selectedIcon);
    unselectedIcon = BitmapFactory.decodeResource(this.getResources(), unselected);
    selectedIcon = BitmapFactory.decodeResource(this.getResources(), selected);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override protected void onDraw(Canvas canvas) {
    // Read once so that the title icon and the state icon in the same frame agree.
    boolean selected = isSelected();
    if(selected && null != titleIcon && !titleIcon.isRecycled()) {
      // Placed 6dp from the left and centred as a 15dp-tall icon, before the text is painted.
      canvas.drawBitmap(titleIcon, ScreenUtils.dp(6f), (getHeight()-ScreenUtils.dp(15f)) / 2.f, null);
    }

    super.onDraw(canvas);
    // Example: in a 40px-high view, a 20px icon is drawn with its top at 10px, 16dp from the left
    // edge.
    Bitmap icon = selected ? selectedIcon : unselectedIcon;

    if(null != icon && !icon.isRecycled()) {
      float l = ScreenUtils.dp(16f);
      float t = (getHeight()-icon.getHeight()) / 2.f;
      canvas.drawBitmap(icon, l, t, null);
    }
  }

  private boolean ignored;
  /**
   * Blocked while ignored. Otherwise a selected row gets the fixed c5 colour and an unselected row
   * gets the c0/c5 state list.
   */
  public void setChoose(boolean selected) {
    if(ignored) {
      return;
    }

    if(selected) {
      setTextColor(getContext().getResources().getColor(R.color.c5));
    } else {
      setTextColor(AppCompatResources.getColorStateList(getContext(), R.color.text_color_c0_c5));
    }
  }

  /**
   * Only turning ignore on sets a colour (c2). Turning it off leaves the colour until the next
   * setChoose.
   */
  public void setIgnore(boolean ignore) {
    ignored = ignore;
    if(ignored) {
      setTextColor(getContext().getResources().getColor(R.color.c2));
    }
  }

}
