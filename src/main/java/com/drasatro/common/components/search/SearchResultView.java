/*
 * Shows search results under a collapsible head view and runs each search through NumberSearch.
 * search() does a type search and searchByKeyword() a keyword search; reload() repeats the last
 * one. Each result fills the head statistics and the result adapter. Acting as a nested scrolling
 * parent, the view scrolls the head away, up to its scroll height, before the list moves. The
 * adapter's footer holds a horizontal list of bet records, filled through showResults. Once the
 * head has been laid out, the view's height is fixed.
 */
package com.drasatro.common.components.search;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.ShareUrls;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.lottery.bean.BetRecord;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.CommentHeadAdapter;
import com.drasatro.plw.adapter.SearchResultAdapter;
import com.drasatro.plw.component.CallbackObserver;

import java.util.List;

public class SearchResultView extends RelativeLayout implements NestedScrollingParent {

    /**
     * Stores the showExtra flag of the latest search call.
     */
    private boolean searchAgain;
    private int sortType;
    private int searchType;
    private String keyword;
    private boolean isTypeSearch;

    private Scroller scroller;
    /**
     * Screen height minus 40dp, set once in initViews.
     */
    private int maxHeight;
    /**
     * Updated from the head's scroll height at each nested pre-scroll. Until then it is 0, and
     * scrollTo applies only the lower clamp.
     */
    private int scrollRange;
    private NestedScrollingParentHelper nestedHelper;
    private SearchResultHeadView headView;
    private FixHeightRecyclerView recyclerView;

    private SearchResultAdapter resultAdapter;
    private CommentHeadAdapter horizontalAdapter;

    private View contentLayout;
    private View emptyView;
    private TextView tipView;
    private RecyclerView innerRecyclerView;

    public SearchResultView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SearchResultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchResultView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void searchNumber() {
        // The head's max value limits both kinds of search.
        int maxCount = headView.getMax();

        if (isTypeSearch) {
            int tagColor = getContext().getResources().getColor(R.color.c6);

            NumberSearch.searchWithFilters(keyword, searchType, sortType, maxCount, tagColor, new CallbackObserver<SearchPage>() {
                @Override
                public void onSuccess(SearchPage data) {
                    // The SearchPage fields go straight to the head. The timestamp is narrowed to
                    // int for the max hint count, and the page number also becomes the adapter's
                    // current issue.
                    headView.showStats(data.getHintCount(), data.getTotalCount(), data.getPageNo(), data.getKeyword());
                    headView.setMaxHintCount((int) data.getTimestamp());
                    resultAdapter.setCurrentIssue(data.getPageNo());
                    resultAdapter.setCompact(false);
                    setData(data.getItems());
                }
            });
            return;
        }
        NumberSearch.searchNumbers(keyword, maxCount, new CallbackObserver<SearchPage>() {
            @Override
            public void onSuccess(SearchPage data) {
                headView.showStats(data.getHintCount(), data.getTotalCount(), data.getPageNo(), data.getKeyword());
                headView.setMaxHintCount((int) data.getTimestamp());
                resultAdapter.setCurrentIssue(data.getPageNo());
                // Keyword results are compact only when the head reports a current value. Type
                // results are never compact.
                resultAdapter.setCompact(headView.hasCurrent());
                setData(data.getItems());
            }
        });
    }

    private void adjustHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The layout is one head height taller than maxHeight, so once the head is fully scrolled
        // away the visible area is maxHeight.
        params.height = maxHeight + headView.getHeight();
        setLayoutParams(params);
        // 重新设置recyclerView的maxHeight
        int scrollHeight = headView.getHeight() - headView.getScrollHeight();
        // The list's cap is maxHeight minus the part of the head that cannot scroll away. For
        // example, with maxHeight 1880, a head 600px tall and a scroll height of 400, 200px stays
        // on screen and the list is capped at 1680.
        recyclerView.setMaxHeight(maxHeight - scrollHeight);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search_result, this, true);
        setPadding(0, 0, 0, ScreenUtils.dp2px(20));

        headView = findViewById(R.id.view_head);
        recyclerView = findViewById(R.id.recyclerView);

        setBackgroundColor(getResources().getColor(R.color.b9));

        nestedHelper = new NestedScrollingParentHelper(this);
        scroller = new Scroller(getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The footer views are found only when the adapter builds its footer. Until then they are
        // null, which is why setEmptyView, clearResults and showContent check them.
        resultAdapter = new SearchResultAdapter() {
            @Override
            protected void onFooterViewInit(View footerView) {
                emptyView = footerView.findViewById(R.id.view_empty);
                tipView = footerView.findViewById(R.id.tv_tip);
                contentLayout = footerView.findViewById(R.id.layout_content);
                contentLayout.setVisibility(horizontalAdapter.getDataItemCount() > 0 ? VISIBLE : GONE);

                innerRecyclerView = (RecyclerView) footerView.findViewById(R.id.recyclerView1);
                // Nested scrolling is turned off so drags on this inner horizontal list do not
                // start nested scrolling here. onStartNestedScroll would accept any RecyclerView.
                innerRecyclerView.setNestedScrollingEnabled(false);
                innerRecyclerView.setLayoutManager(new LinearLayoutManager(SearchResultView.this.getContext(), LinearLayoutManager.HORIZONTAL, false));
                innerRecyclerView.setAdapter(horizontalAdapter);
            }
        };
        recyclerView.setAdapter(resultAdapter);
        maxHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dp2px(40);

        // The listener waits for a layout pass in which the head has a nonzero height, then
        // removes itself, so adjustHeight runs once.
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (headView.getHeight() > 0) {
                    headView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adjustHeight();
                    resultAdapter.notifyChanged();
                }
            }
        });
        horizontalAdapter = new CommentHeadAdapter();
        horizontalAdapter.setFooterVisible(searchAgain);
        horizontalAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // The click data is the item's position in the horizontal adapter.
                int pos = (Integer) data;
                BetRecord.BetItem item = horizontalAdapter.getItem(pos);

                if (item != null) {
                    int id = view.getId();
                    if (id == R.id.tv_name || id == R.id.iv_photo) {
                        // the name or photo opens that user's page
                        Context context = SearchResultView.this.getContext();
                        context.startActivity(new Intent(context, ActViewUser.class)
                                .putExtra("upk", item.getContent().upk));
                    }
                }
            }
        });
    }

    private void setData(List<SearchResultItem> items) {
        // An empty result shows the empty view only when no rows are already shown. search() and
        // searchByKeyword() clear the adapter first, so there it always shows. After a reload()
        // that finds nothing, the earlier rows stay.
        if (items == null || items.isEmpty()) {
            // 空空如也
            if (resultAdapter.getDataItemCount() == 0) {
                setEmptyView(true);
            }
        } else {
            setEmptyView(false);
            resultAdapter.setItems(items);
            resultAdapter.notifyChanged();
        }
        // 处理显示
        if (horizontalAdapter.getDataItemCount() > 0) {
            showContent();
        }
    }

    private void setEmptyView(boolean isEmpty) {
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
            tipView.setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame of a fling started in onNestedPreFling moves the view to the scroller's
        // position, and scrollTo clamps it, until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override public int getNestedScrollAxes() {
        return nestedHelper.getNestedScrollAxes();
    }

    /**
     * Clearing the keyword means the next searchByKeyword, even with the previous keyword, is not
     * skipped as a repeat.
     */
    public void reset() {
        keyword = "";
        setVisibility(GONE);
    }

    public void clearResults() {
        if (contentLayout != null) contentLayout.setVisibility(GONE);
        if (horizontalAdapter != null) {
            horizontalAdapter.clear();
            horizontalAdapter.notifyChanged();
        }
    }

    @Override public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        int scrollY = getScrollY();
        // The view takes over an upward fling only while the head is partly collapsed (0 < scrollY
        // < scrollRange). It flings within 0..scrollRange and returns true so the list does not
        // fling as well. All other flings go to the list.
        if (velocityY > 0 && scrollY < scrollRange && scrollY > 0) {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scroller.fling(0, scrollY, 0, (int) velocityY, 0, 0, 0, scrollRange);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    /**
     * When the head is the first child, the scroll range is refreshed to its current scroll
     * height. While the list is at its top, the view takes the whole dy to collapse the head (dy >
     * 0) or expand it (dy < 0). For example, with scrollY 380, range 400 and dy 50, all 50 are
     * reported consumed but scrollTo stops at 400.
     */
    @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {if (getChildCount() > 1) {
        View top = getChildAt(0);
        if (top == headView) scrollRange = headView.getScrollHeight();

        if (dy > 0 && getScrollY() < scrollRange && !recyclerView.canScrollVertically(-1)) {
            consumed[1] = dy;
            scrollBy(0, dy);
        } else if (dy < 0 && getScrollY() > 0 && !recyclerView.canScrollVertically(-1)) {
            consumed[1] = dy;
            scrollBy(0, dy);
        }
    }}

    @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override public boolean onStartNestedScroll(View child, View target, int axes) {
        // Nested scrolls are accepted on any axis, but only from RecyclerView targets.
        return target instanceof RecyclerView;
    }

    @Override public void onStopNestedScroll(View target) {
        nestedHelper.onStopNestedScroll(target);
    }

    public void search(boolean showExtra, String keyword, int type, String title, int sort) {
        this.keyword = keyword;
        this.searchAgain = showExtra;
        this.sortType = sort;
        this.searchType = type;

        // For type 5 the keyword is read as an integer and passed in place of sort, so it must be
        // numeric or parseInt throws NumberFormatException. The head gets an empty keyword in that
        // case.
        if (5 == type) {
            headView.setLockedData("", type, title, Integer.parseInt(keyword));
        } else {
            headView.setLockedData(keyword, type, title, sort);
        }
        resultAdapter.setShowExtra(showExtra);
        resultAdapter.clear();
        resultAdapter.notifyChanged();
        setVisibility(VISIBLE);
        isTypeSearch = true;
        searchNumber();
    }

    public void searchByKeyword(boolean showExtra, String keyword, boolean resumeAction) {
        // A keyword equal to the last one, ignoring case, is dropped. The keyword must not be
        // null.
        if (keyword.equalsIgnoreCase(this.keyword)) return;

        this.keyword = keyword;
        this.searchAgain = showExtra;
        // Every character other than a digit or 单双大小 is removed. For example, "12 大,单" becomes
        // "12大单".
        String input = keyword.replaceAll("[^0-9单双大小]", "");
        headView.setSimpleData(input, keyword, resumeAction);
        resultAdapter.setShowExtra(showExtra);
        resultAdapter.clear();
        resultAdapter.notifyChanged();
        setVisibility(VISIBLE);
        isTypeSearch = false;
        searchNumber();
    }

    /**
     * The sort argument is not used. The last keyword, type, sort and mode are searched again
     * without clearing the current rows.
     */
    public void reload(int sort) {
        searchNumber();
    }

    /**
     * y is clamped to 0..scrollRange. Both this method and the scrollBy calls in onNestedPreScroll
     * go through this clamp.
     */
    @Override public void scrollTo(int x, int y) {
        if (y < 0) y = 0;
        else if (scrollRange > 0 && y > scrollRange) y = scrollRange;
        super.scrollTo(x, y);
    }

    public void setOnSearchConditionListener(SearchConditionListener listener) {
        headView.setOnSearchConditionListener(listener);
    }

    public void setSearchOptions(boolean lhc, String types, String levels,
                            String number) {

    }

    public void showResults(List<BetRecord.BetItem> items, int type) {
        if (items != null && !items.isEmpty()) {
            String tip = getContext().getString(R.string.search_result_label);
            // The footer title fills the category label for type into a format string resource.
            String label = ShareUrls.getCategoryLabel(getContext(), type);
            horizontalAdapter.setFooterData(String.format(tip, label), type, label);
            horizontalAdapter.setItems(items);
            horizontalAdapter.notifyChanged();
            showContent();
        } else {
            clearResults();
        }
    }

    public void showContent() {
        // Before the footer exists, this does nothing.
        if (contentLayout != null) contentLayout.setVisibility(VISIBLE);
    }
}
