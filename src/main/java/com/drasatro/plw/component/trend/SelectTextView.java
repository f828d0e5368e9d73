/*
 * TextView for a filter row that paints extra bitmaps around its text. When the view is selected,
 * a title icon is drawn at the left behind the text. An optional right tag is drawn over the
 * top-right corner. setChoose and setIgnore switch the text colour, and while ignored, setChoose
 * is blocked. The bitmaps are decoded from resources and the old ones are recycled before they are
 * replaced.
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
public class SelectTextView extends AppCompatTextView {

  /**
   * Drawn only while the view is selected. setRightTag sets it to null, after which no left icon
   * appears.
   */
  private Bitmap titleIcon;
  /**
   * Optional bitmap drawn at the top-right corner after the text.
   */
  private Bitmap rightTagIcon;

  public SelectTextView(Context context) {
    super(context);
    loadTitleIcon();
  }

  public SelectTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadTitleIcon();
  }

  public SelectTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadTitleIcon();
  }

  private void loadTitleIcon() {
    titleIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.filter_title_icon);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override protected void onDraw(Canvas canvas) {
    // Drawn before super.onDraw so the text paints over it. It sits 6dp from the left and is
    // centred as a 15dp-tall icon; for example, a 45dp-high view puts its top at 15dp.
    if(isSelected() && null != titleIcon && !titleIcon.isRecycled()) {
      canvas.drawBitmap(titleIcon, ScreenUtils.dp(6f), (getHeight()-ScreenUtils.dp(15f)) / 2.f, null);
    }

    super.onDraw(canvas);
    // Right-aligned using the bitmap's own pixel width, with no top offset.
    if(null != rightTagIcon && !rightTagIcon.isRecycled()) {
      canvas.drawBitmap(rightTagIcon, getWidth()-rightTagIcon.getWidth(), 0, null);
    }
  }

  private boolean ignored;
  /**
   * Has no effect while ignored. A selected row gets the fixed c5 colour, and an unselected row
   * gets a colour state list.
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

  public void setIcon(@DrawableRes int iconId) {
    // The old bitmap is recycled before the new one is decoded. onDraw skips recycled bitmaps, so
    // a frame drawn in between shows no icon.
    FormatUtils.recycleBitmap(this.titleIcon);
    this.titleIcon = BitmapFactory.decodeResource(this.getResources(), iconId);
  }

  /**
   * Turning ignore off does not restore a colour; the next setChoose does that.
   */
  public void setIgnore(boolean ignore) {
    ignored = ignore;
    if(ignored) {
      setTextColor(getContext().getResources().getColor(R.color.c2));
    }
  }

  /**
   * Replaces both bitmaps. The title icon is recycled and set to null, and the text switches to
   * the c8/c2 colour state list.
   */
  public void setRightTag(@DrawableRes int resId) {
    FormatUtils.recycleBitmap(rightTagIcon);
    FormatUtils.recycleBitmap(titleIcon);
    rightTagIcon = BitmapFactory.decodeResource(getResources(), resId);
    setTextColor(AppCompatResources.getColorStateList(getContext(), R.color.text_color_c8_c2));
    titleIcon = null;
  }
}
