/*
 * Stacks the wrapped view and two indicator rows in a frame and moves all three together by one
 * vertical offset. Touch handling drives a small state machine: past the touch slop, a drag toward
 * a free end becomes a pull, the offset follows the finger at half speed, and release past the
 * indicator height starts a refresh. During a refresh the content rests one indicator height away
 * and touches are ignored until onRefreshComplete animates it back. Subclasses supply the view and
 * say when each end is reached.
 */
package com.drasatro.common.components.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasatro.plw.R;

/**
 * A frame that hosts one scrollable view and adds pull-to-refresh at both ends: dragging down while
 * the view is at its top starts the header refresh, dragging up while it is at its end starts the
 * footer refresh (load more). The host calls {@link #onRefreshComplete()} when the load is done.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Only pulls and refreshes leave IDLE; DOWN and resetState return to it.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_PULL_DOWN = 1;
    static final int STATE_PULL_UP = 2;
    static final int STATE_REFRESHING_HEADER = 3;
    static final int STATE_REFRESHING_FOOTER = 4;

    /** The content moves half as far as the finger. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LinearLayout headerIndicator;
    private final LinearLayout footerIndicator;
    private final TextView headerText;
    private final TextView footerText;
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;
    /**
     * One indicator height, 50dp, is both the release threshold and the offset held while
     * refreshing.
     */
    private final int indicatorHeight;
    private final int touchSlop;

    private OnRefreshListener headerListener;
    private OnRefreshListener footerListener;
    private boolean pullToRefreshEnabled = true;
    private int state = STATE_IDLE;
    private float initialY;
    private float lastY;
    /**
     * Current translation of the content; positive moves it down to reveal the header.
     */
    private int offset;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());

        // Runs inside this constructor, so it may rely on its parameters but not on fields a
        // subclass sets up.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerIndicator = buildIndicator(context, headerProgress, headerText);
        // Indicators are added after the content, so they are drawn over it.
        addView(headerIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.TOP));

        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerIndicator = buildIndicator(context, footerProgress, footerText);
        addView(footerIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.BOTTOM));

        // Offset 0 puts the header one indicator height above the frame and the footer one below
        // it, out of view.
        setOffset(0);
    }

    private static LinearLayout buildIndicator(Context context, ProgressBar progress, TextView text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        progress.setVisibility(View.GONE);
        layout.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER);
        // Padding is in raw pixels.
        text.setPadding(16, 0, 16, 0);
        layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** Creates the wrapped view; attrs are the wrapper's own XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True while the wrapped view shows its first row at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** True while the wrapped view shows its last row at the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setHeaderOnRefreshListener(OnRefreshListener listener) {
        headerListener = listener;
    }

    public void setFooterOnRefreshListener(OnRefreshListener listener) {
        footerListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
        // Disabling ends an unfinished pull, but a refresh already running keeps going until
        // onRefreshComplete.
        if (!enabled && (state == STATE_PULL_DOWN || state == STATE_PULL_UP)) {
            resetState();
        }
    }

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING_HEADER || state == STATE_REFRESHING_FOOTER;
    }

    /** Ends a header or footer refresh and slides the content back. */
    public void onRefreshComplete() {
        resetState();
    }

    /** Starts the footer refresh without a drag, e.g. when a scroll reached the last row. */
    protected void startFooterRefresh() {
        // A disabled view, a missing listener or any pull or refresh in progress leaves the call
        // without effect.
        if (!pullToRefreshEnabled || footerListener == null || state != STATE_IDLE) {
            return;
        }
        startRefresh(STATE_REFRESHING_FOOTER);
    }

    /**
     * The listener for the chosen end must be set; each caller checks this before getting here.
     */
    private void startRefresh(int refreshingState) {
        state = refreshingState;
        if (refreshingState == STATE_REFRESHING_HEADER) {
            headerText.setText(R.string.pull_to_refresh_refreshing_label);
            headerProgress.setVisibility(View.VISIBLE);
            animateOffset(indicatorHeight);
            headerListener.onRefresh();
        } else {
            footerText.setText(R.string.pull_to_refresh_loading_label);
            footerProgress.setVisibility(View.VISIBLE);
            animateOffset(-indicatorHeight);
            footerListener.onRefresh();
        }
    }

    private void resetState() {
        state = STATE_IDLE;
        headerProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        animateOffset(0);
    }

    /**
     * Animates over 200ms; when the offset is already at the target it is set at once.
     */
    private void animateOffset(final int target) {
        final int start = offset;
        if (start == target) {
            setOffset(target);
            return;
        }
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(start, target);
        animator.setDuration(200);
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Moves the content by value pixels (positive: down) and the indicators along with it. */
    private void setOffset(int value) {
        offset = value;
        refreshableView.setTranslationY(value);
        // Example: with offset 50dp the header's translation is 0, so it fills the top band; with
        // -50dp the footer's is 0 at the bottom.
        headerIndicator.setTranslationY(value - indicatorHeight);
        footerIndicator.setTranslationY(value + indicatorHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing, every touch goes to the wrapped view.
        if (!pullToRefreshEnabled || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from IDLE with the down point as the origin.
                initialY = lastY = event.getY();
                state = STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && headerListener != null && isReadyForPullDown()) {
                        state = STATE_PULL_DOWN;
                    } else if (dy < 0 && footerListener != null && isReadyForPullUp()) {
                        state = STATE_PULL_UP;
                    }
                    // Taking the gesture over moves the origin to this point so the pull starts at
                    // zero offset; the child then receives a cancel.
                    if (state != STATE_IDLE) {
                        initialY = lastY = event.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // Children did not take the touch (e.g. an empty area): keep it to see a pull.
                return true;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                float dy = lastY - initialY;
                // Reached when no child took the DOWN. The origin moves here once the slop is
                // passed even if neither end is ready, so the slop check starts again from this
                // point.
                if (state == STATE_IDLE && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && headerListener != null && isReadyForPullDown()) {
                        state = STATE_PULL_DOWN;
                    } else if (dy < 0 && footerListener != null && isReadyForPullUp()) {
                        state = STATE_PULL_UP;
                    }
                    initialY = lastY;
                    dy = 0;
                }
                if (state == STATE_PULL_DOWN) {
                    // Example: a finger 120px below the origin gives an offset of 60; moving back
                    // above the origin stops at 0 and never shifts the content up.
                    int value = Math.max(0, Math.round(dy / FRICTION));
                    setOffset(value);
                    // The label switches to the release text as soon as the offset reaches the
                    // indicator height.
                    headerText.setText(value >= indicatorHeight ? R.string.pull_to_refresh_release_label
                            : R.string.pull_to_refresh_pull_label);
                    return true;
                } else if (state == STATE_PULL_UP) {
                    int value = Math.min(0, Math.round(dy / FRICTION));
                    setOffset(value);
                    footerText.setText(-value >= indicatorHeight ? R.string.pull_to_refresh_footer_release_label
                            : R.string.pull_to_refresh_footer_pull_label);
                    return true;
                }
                // While still idle the events are kept, so a later move can still turn into a
                // pull.
                return state == STATE_IDLE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At density 2 the indicator is 100px, so the finger must travel 200px; a cancel
                // past that point starts the refresh just as a release does.
                if (state == STATE_PULL_DOWN && offset >= indicatorHeight) {
                    startRefresh(STATE_REFRESHING_HEADER);
                } else if (state == STATE_PULL_UP && -offset >= indicatorHeight) {
                    startRefresh(STATE_REFRESHING_FOOTER);
                } else if (state == STATE_PULL_DOWN || state == STATE_PULL_UP) {
                    resetState();
                }
                return true;
            default:
                return false;
        }
    }
}
