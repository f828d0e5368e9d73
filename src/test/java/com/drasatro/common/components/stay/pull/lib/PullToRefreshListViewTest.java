/*
 * showList puts a PullToRefreshListView with a short adapter on a fresh activity, counts header
 * and footer refresh callbacks in two one-element arrays, and lays the view out at 480x800. drag
 * sends a DOWN, ten evenly spaced MOVEs and an UP at x 100, then idles the main looper so posted
 * callbacks run. With three rows the same list is both at its top and at its end, so the drag's
 * direction decides which callback should fire.
 */
package com.drasatro.common.components.stay.pull.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The list screens' pull-to-refresh: a pull at the top reloads, a pull at the end loads more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

    /**
     * One-element arrays so the listener lambdas can increment them; JUnit makes a new instance
     * per test, so each test starts at zero.
     */
    private final int[] header = new int[1];
    private final int[] footer = new int[1];

    private PullToRefreshListView showList(int rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        view.setHeaderOnRefreshListener(() -> header[0]++);
        view.setFooterOnRefreshListener(() -> footer[0]++);
        String[] items = new String[rows];
        for (int i = 0; i < rows; i++) items[i] = "row " + i;
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i is i tenths of the way: a drag from 100 to 500 moves through 140, 180 and so
            // on to 500.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pullDownAtTopRefreshesOnceUntilComplete() {
        PullToRefreshListView view = showList(3);
        drag(view, 100, 500);
        assertEquals(1, header[0]);
        assertTrue(view.isRefreshing());
        drag(view, 100, 500); // ignored while refreshing
        assertEquals(1, header[0]);

        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        // A 30 px pull, checked to fire neither callback.
        drag(view, 100, 130); // too short to refresh
        assertEquals(1, header[0]);
        assertEquals(0, footer[0]);
    }

    @Test
    public void pullUpAtEndLoadsMoreUnlessDisabled() {
        PullToRefreshListView view = showList(3);
        view.setPullToRefreshEnabled(false);
        // Pulls up 500 px from near the bottom edge; with refresh disabled the footer callback
        // must not fire.
        drag(view, 700, 200);
        assertEquals(0, footer[0]);

        view.setPullToRefreshEnabled(true);
        drag(view, 700, 200);
        assertEquals(1, footer[0]);
        assertEquals(0, header[0]);
    }
}
