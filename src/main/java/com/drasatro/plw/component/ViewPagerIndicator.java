/*
 * Draws one rounded bar per page and tracks a ViewPager through a listener. bindViewPager
 * registers that listener and sets the mark count and current page. The listener stores the page
 * and scroll fraction, and onDraw reads them to share the extra width between two marks. onMeasure
 * reserves room for the row. The attach and detach hooks unregister the listener while the view is
 * off-window and re-register it when it comes back. Nothing is drawn until bindViewPager gives a
 * count above zero.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.drasatro.common.utils.ScreenUtils;

/**
 * A row of page marks under a ViewPager: one short bar per page, the bar of the current page drawn
 * wider and in the active colour. It follows the pager while it scrolls.
 */
public class ViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Set only in bindViewPager, and never below 0.
     */
    private int pageCount;
    private int currentPage;
    /**
     * Fraction from 0 to 1 of the way scrolled from currentPage toward the next page.
     */
    private float offset;
    private int normalColor = 0xFFD8D8D8;
    private int activeColor = 0xFFE53935;
    private ViewPager viewPager;

    /**
     * ViewPager reports the left-hand page and the fraction toward the next page while scrolling;
     * a settled selection resets the fraction to 0.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPage = position;
            offset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            offset = 0f;
            invalidate();
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows the pager from now on; count is the number of marks drawn, which may differ from the
     * adapter's count while the adapter is not set yet.
     */
    public void bindViewPager(@NonNull ViewPager pager, int count) {
        // Detaching from the old pager stops it from redrawing this view after a rebind.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pageCount = Math.max(0, count);
        // The page is clamped into the mark range; for example, pager item 5 with count 3 gives 2,
        // and count 0 gives 0.
        currentPage = Math.min(pager.getCurrentItem(), Math.max(0, pageCount - 1));
        offset = 0f;
        pager.addOnPageChangeListener(pageListener);
        // Layout is redone because the measured width depends on pageCount.
        requestLayout();
        invalidate();
    }

    public void setColors(int normal, int active) {
        normalColor = normal;
        activeColor = active;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private int markWidth() {
        return ScreenUtils.dp2px(6);
    }

    private int activeWidth() {
        return ScreenUtils.dp2px(14);
    }

    private int gap() {
        return ScreenUtils.dp2px(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pages, this still reserves the width of one active mark.
        int count = Math.max(pageCount, 1);
        int desiredWidth = getPaddingLeft() + getPaddingRight() + activeWidth()
                + (count - 1) * (markWidth() + gap());
        int desiredHeight = getPaddingTop() + getPaddingBottom() + ScreenUtils.dp2px(4);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 0) {
            return;
        }
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // If the view is shorter than 4dp, the bar shrinks to fit.
        float barHeight = Math.min(contentHeight, ScreenUtils.dp2px(4));
        float top = getPaddingTop() + (contentHeight - barHeight) / 2f;
        float radius = barHeight / 2f;
        int total = activeWidth() + (pageCount - 1) * (markWidth() + gap());
        // The row is centred horizontally inside the padding.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        int extra = activeWidth() - markWidth();
        for (int i = 0; i < pageCount; i++) {
            // The extra width moves from the current mark to the next one as the pager scrolls.
            float share;
            // Example with 3 pages, currentPage 0 and offset 0.3, in dp: mark 0 is 6 + 8*0.7 =
            // 11.6, mark 1 is 6 + 8*0.3 = 8.4 and mark 2 is 6. The shares add up to 1, so the row
            // keeps its width of 34dp.
            if (i == currentPage) {
                share = 1f - offset;
            } else if (i == currentPage + 1) {
                share = offset;
            } else {
                share = 0f;
            }
            float width = markWidth() + extra * share;
            // At offset 0.5, both marks get the active colour.
            paint.setColor(share >= 0.5f ? activeColor : normalColor);
            rect.set(x, top, x + width, top + barHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
            x += width + gap();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pager reference is kept so that onAttachedToWindow can register again.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Removing before adding prevents a second registration when bindViewPager has already
            // added the listener.
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.addOnPageChangeListener(pageListener);
        }
    }
}
