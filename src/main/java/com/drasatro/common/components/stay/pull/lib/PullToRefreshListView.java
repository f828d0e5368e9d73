package com.drasatro.common.components.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drasatro.common.components.PinnedSectionListView;

/**
 * A ListView with pull-to-refresh: a pull down at the top calls the header listener, a pull up at
 * the end, or a scroll that comes to rest on the last row, calls the footer listener. The inner
 * list pins section rows when its adapter is a {@link PinnedSectionListView.PinnedSectionListAdapter}.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new PinnedSectionListView(context, attrs);
        // The wrapper keeps the id from the layout; the inner list gets the framework's list id.
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean scrolledByUser;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    scrolledByUser = true;
                    return;
                }
                if (scrolledByUser && isReadyForPullUp()) {
                    startFooterRefresh();
                }
                scrolledByUser = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        return listView.getVisibility() != VISIBLE || !listView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getVisibility() != VISIBLE) {
            return false;
        }
        return listView.getLastVisiblePosition() >= adapter.getCount() - 1 && !listView.canScrollVertically(1);
    }
}
