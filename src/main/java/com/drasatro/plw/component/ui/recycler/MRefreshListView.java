/*
 * Wraps a SmartRefreshLayout that holds a RecyclerView, with optional header views above it, an
 * empty-state view switched by adapter changes, and a callback on touch-up. As a
 * NestedScrollingParent it accepts nested scrolls whose target is the refresh layout. In
 * onNestedPreScroll it scrolls itself to slide the header out of or back into view while the list
 * is at its top, and scrollTo keeps that offset between 0 and the header height. setAdapter and
 * the attach and detach callbacks share observedAdapter and observerRegistered, so that calls to
 * register and unregister the empty-state observer stay paired.
 */
package com.drasatro.plw.component.ui.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class MRefreshListView extends LinearLayout implements NestedScrollingParent {

    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private NestedScrollingParentHelper scrollHelper;
    private RecyclerView recyclerView;
    /**
     * Header height as last read in onNestedPreScroll; it stays 0 until the first nested scroll,
     * and until then scrollTo has no upper bound.
     */
    private int childHeight;
    private ListFooterView footer;
    private ResultCallback<Integer> touchCallback;
    /**
     * Only onChanged is overridden, so only full data-set notifications toggle the empty view;
     * item-range notifications leave it as it is.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (emptyView != null && recyclerView.getAdapter() != null) {
                // The cast needs a BaseListAdapter, the only adapter type setAdapter accepts.
                BaseListAdapter listAdapter = (BaseListAdapter) recyclerView.getAdapter();
                if (listAdapter.getItems() == null || listAdapter.getItems().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the list's space in the layout.
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    // When items return, the list is made visible again and emptyView is hidden.
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    private boolean topViewFixed;
    /**
     * The adapter the observer belongs to, and whether the observer is currently registered with
     * it.
     */
    private RecyclerView.Adapter<?> observedAdapter;
    private boolean observerRegistered;

    public MRefreshListView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MRefreshListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MRefreshListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        scrollHelper = new NestedScrollingParentHelper(this);
        // Inflated with attachToRoot false and added below, so the refresh layout is child 0 until
        // a header is inserted at index 0.
        View view = InflaterUtils.getLayoutInflater(getContext()).inflate(R.layout.srl_refresh_layout, this, false);
        refreshLayout = (SmartRefreshLayout) view;
        recyclerView = view.findViewById(R.id.recyclerView);
        // This layout manager stays in place unless setAdapterWithLayout replaces it.
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        footer = refreshLayout.findViewById(R.id.view_footer);
        setOrientation(VERTICAL);
        addView(view);
    }

    public void addTopView(View view) {
        addTopViewWithFlag(view, false);
    }

    public void addTopViewWithFlag(View view, boolean topViewFixed) {
        // Each header goes to index 0, so the last one added becomes the child onNestedPreScroll
        // measures, and its flag replaces any earlier one.
        addView(view, 0);
        this.topViewFixed = topViewFixed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && touchCallback != null) {
            // The callback only ever receives ACTION_UP, and the event is still dispatched
            // normally afterwards.
            touchCallback.onResult(ev.getActionMasked());
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recyclerView.addItemDecoration(itemDecoration);

    }


    public void setAdapterWithLayout(BaseListAdapter adapter, RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
        setAdapter(adapter);
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollHelper.getNestedScrollAxes();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach removed the observer; observedAdapter is set only if
        // setAdapter ran while an emptyView was set.
        if (observedAdapter != null && !observerRegistered) {
            observedAdapter.registerAdapterDataObserver(adapterDataObserver);
            observerRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only while the observer is registered; unregistering an observer that is
        // not registered is rejected by the adapter's observable with an exception.
        if (observedAdapter != null && observerRegistered) {
            observedAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            observerRegistered = false;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Returning false from both fling callbacks leaves flings entirely to the child.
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
        if (topViewFixed || topView instanceof SmartRefreshLayout) {
            return;
        }
        childHeight = topView.getHeight();
        // Header 120 px, scrollY 0, list at its top, dy 30: all 30 are consumed and the container
        // scrolls to 30; the list scrolls instead once it has moved away from its top.
        if (dy > 0) {
            if (getScrollY() < childHeight) {
                if (!recyclerView.canScrollVertically(-1)) {
                    consumed[1] = dy;
                    // From scrollY 110 with dy 30, scrollTo clamps the result to 120, though the
                    // full 30 is still reported as consumed.
                    scrollBy(0, dy);
                }
            }
        } else if (dy < 0) {
            // A downward drag brings the header back only while the list is at its top, until
            // scrollY returns to 0.
            if (getScrollY() > 0) {
                if (!recyclerView.canScrollVertically(-1)) {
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
        // Nested scrolls from any other target are refused, so onNestedPreScroll never runs for
        // them.
        return target instanceof SmartRefreshLayout;
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
    }

    @Override
    public void scrollTo(int x, int y) {
        // With the header at 120 px, y -5 becomes 0 and y 150 becomes 120.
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


    public void setAdapter(BaseListAdapter adapter) {
        // Removes the observer from the old adapter before the switch, so the old adapter no
        // longer toggles emptyView.
        if (observedAdapter != null && observerRegistered) {
            observedAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        observedAdapter = null;
        observerRegistered = false;
        recyclerView.setAdapter(adapter);
        // setEmptyView has to come first; otherwise the new adapter gets no observer here or on a
        // later attach.
        if (emptyView != null) {
            // Registering does not call onChanged, so the empty state first updates on the
            // adapter's next full data-set notification.
            adapter.registerAdapterDataObserver(adapterDataObserver);
            observedAdapter = adapter;
            observerRegistered = true;
        }
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    public void setFooterText(String tips) {
        // footer is null when the inflated layout has no view_footer.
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
}
