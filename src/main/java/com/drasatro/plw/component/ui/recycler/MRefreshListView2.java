/*
 * Wraps a SmartRefreshLayout around a ListView, with optional header views above it, an
 * empty-state view switched by adapter changes, a callback on touch-up, and a footer whose text
 * and click can be set. Acting as a NestedScrollingParent, it accepts nested scrolls whose target
 * is the refresh layout. onNestedPreScroll slides the header away or back while the list sits at
 * its top, and scrollTo keeps the offset between 0 and the header height. The data-set observer is
 * added in setAdapter and on attach and removed on detach, with setAdapter and attach catching the
 * IllegalStateException the adapter throws for an observer already registered.
 */
package com.drasatro.plw.component.ui.recycler;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.plw.R;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class MRefreshListView2 extends LinearLayout implements NestedScrollingParent {

    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private NestedScrollingParentHelper scrollHelper;
    private ListView listView;
    /**
     * Header height from the last onNestedPreScroll; until then it is 0 and scrollTo sets no upper
     * bound.
     */
    private int childHeight;
    private ListFooterView footer;
    private ResultCallback<Integer> touchCallback;
    /**
     * Only onChanged is overridden, so only notifyDataSetChanged updates the empty view.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (emptyView != null && listView.getAdapter() != null) {
                // The cast requires the list's adapter to be a BaseAdapter, the type setAdapter
                // takes.
                if (((BaseAdapter) listView.getAdapter()).getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the list's space. When items return, the list is shown
                    // again and emptyView is hidden.
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    private boolean topViewFixed;
    private float lastX;
    private boolean pending = false;
    private float lastY;
    private int touchAction;

    public MRefreshListView2(@NonNull Context context) {
        super(context);
        initView();
    }

    public MRefreshListView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MRefreshListView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        scrollHelper = new NestedScrollingParentHelper(this);
        View view = InflaterUtils.getLayoutInflater(getContext()).inflate(R.layout.srl_refresh_layout2, this, false);
        refreshLayout = (SmartRefreshLayout) view;
        // Keeps the footer following the list content once no more data is flagged, so the text
        // and click handler set below can be seen there.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        listView = view.findViewById(R.id.lv);
        // footer is null when the layout has no view_footer, which setFooterText guards against.
        footer = refreshLayout.findViewById(R.id.view_footer);
        setOrientation(VERTICAL);
        addView(view);
    }

    public void addTopView(View view) {
        addTopViewWithFlag(view, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index, so only a plain ACTION_UP reaches the callback, and the
        // event is still dispatched normally.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP && touchCallback != null) {
            touchCallback.onResult(action);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addTopViewWithFlag(View view, boolean topViewFixed) {
        // Index 0 puts the header above the refresh layout; the most recent call sets both the
        // header that slides and the flag.
        addView(view, 0);
        this.topViewFixed = topViewFixed;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollHelper.getNestedScrollAxes();
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // emptyView must already be set for anything to register here, so calling setEmptyView
        // after attach leaves no observer until setAdapter runs again.
        if (listView != null && listView.getAdapter() != null && emptyView != null) {
            try {
                listView.getAdapter().registerDataSetObserver(dataObserver);
            } catch (IllegalStateException ignored) {
                // Already registered by setAdapter.
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listView != null && listView.getAdapter() != null && emptyView != null) {
            // Removes the observer so that a detached view no longer receives adapter changes.
            listView.getAdapter().unregisterDataSetObserver(dataObserver);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Returning false from both fling callbacks leaves flings to the list.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    /**
     * 滚动之前会回调
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // With only the refresh layout present there is no header to slide.
        if (getChildCount() <= 1) {
            return;
        }
        View topView = getChildAt(0);
        // When the flag is set, or when child 0 is the refresh layout itself, the header never
        // moves.
        if (topViewFixed || topView instanceof SmartRefreshLayout) {
            return;
        }
        childHeight = topView.getHeight();
        // Header 80 px, scrollY 60, list at its top, dy 40: all 40 are consumed, and scrollTo
        // stops the container at 80.
        if (dy > 0) {
            if (getScrollY() < childHeight) {
                if (!listView.canScrollVertically(-1)) {
                    consumed[1] = dy;
                    scrollBy(0, dy);
                }
            }
        } else if (dy < 0) {
            // Dragging down restores the header only while the list is at its top; once scrollY is
            // 0 the list receives the scroll.
            if (getScrollY() > 0) {
                if (!listView.canScrollVertically(-1)) {
                    consumed[1] = dy;
                    scrollBy(0, dy);
                }
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollHelper.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * 返回true 才会进行以下的分发
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Only SmartRefreshLayout targets start a nested scroll here; others get no pre-scroll
        // callbacks.
        return target instanceof SmartRefreshLayout;
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Offsets are kept within 0 and the measured header height, e.g. y 100 becomes 80 for an
        // 80 px header.
        if (y < 0) {
            y = 0;
        } else {
            if (childHeight > 0) {
                if (y > childHeight) {
                    y = childHeight;
                }
            }
        }
        super.scrollTo(x, y);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The observer is registered only if setEmptyView ran earlier, and leaves the old adapter.
        if (listView.getAdapter() != null && emptyView != null) {
            try {
                listView.getAdapter().unregisterDataSetObserver(dataObserver);
            } catch (IllegalStateException ignored) {
                // Not registered: the view is detached, or setEmptyView came after setAdapter.
            }
        }
        listView.setAdapter(adapter);
        // Registering does not call onChanged, so the empty view first updates on the adapter's
        // next notifyDataSetChanged.
        if (emptyView != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    public void setFooterText(String tips) {
        if (footer != null) {
            footer.setNoMoreDataText(tips);
        }
    }

    public void setOnConfirmValueCallback(ResultCallback<Integer> recyclerViewTouchCallback) {
        this.touchCallback = recyclerViewTouchCallback;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        refreshLayout.setOnLoadMoreListener(listener);

    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshLayout.setOnRefreshLoadMoreListener(listener);
    }

    public void setRefreshListener(com.scwang.smart.refresh.layout.listener.OnRefreshListener refreshListener) {
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    public final void setTouTiaoFooter(View.OnClickListener footerClickListener) {
        String playMoreText = "到底了  |  查更多精选 >";
        // getColor(int) reads the color without a theme.
        int color = getResources().getColor(R.color.c4);
        SpannableString ss = new SpannableString(playMoreText);
        // Span indices 8 to 15 cover the text after the bar, "查更多精选 >", which is drawn in color
        // c4; the span depends on the string's exact spacing.
        ss.setSpan(new ForegroundColorSpan(color), 8, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        footer.setNoMoreDataText(ss);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks reach the given listener only while the footer is in its no-more-data
                // state; the listener may be null.
                if (footer.isNoMoreData() && footerClickListener != null) {
                    footerClickListener.onClick(v);
                }
            }
        });
    }
}
