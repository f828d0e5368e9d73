/*
 * Each test builds a DrawingView over eight made-up draw rows in setUp, measures and lays it out
 * at the screen width and the height initLayout returns, then drives it with synthetic touch
 * gestures and compares rendered bitmaps pixel by pixel. A tap and a drag must each change more
 * than 50 pixels and clear isReady. Undo must restore the exact starting image. The last test runs
 * initLayout again with twelve rows before asking findCombination for its indices.
 */
package com.drasatro.common.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.drasatro.common.components.draw.TextController;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * The drawing board as ActHuagui uses it: a table of past draws laid out by initLayout, the line
 * mode with the filled-circle marker (theme animationSpeed 0, boardColumns 0), touches sent to
 * onTouchEvent, and undo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {

    /**
     * The view and the size it was laid out at; snapshot draws into a bitmap of exactly this size,
     * so these must match the layout call.
     */
    private DrawingView view;
    private int width;
    private int height;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new DrawingView(activity);
        view.setTextInputLayout(new TextController(activity));
        view.setHandler(new Handler(Looper.getMainLooper()));
        ArrayList<IssueRecord> rows = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            rows.add(new IssueRecord(String.valueOf(24001 + i), String.valueOf(1001 + i), String.valueOf(10 + i),
                    "1", "2", "3", String.valueOf(i), "4", "2024-01-0" + (i + 1)));
        }
        // boardColumns 0 picks the filled-circle marker, animationSpeed 0 the line mode.
        BoardTheme theme = BoardTheme.create(0, 0, rows.size(), 0, 0, 0, 0, 0, BoardTheme.THEME_THIRD);
        // initLayout returns the pixel height the table needs for these rows; that height becomes
        // both the exact measure height and the snapshot height.
        height = view.initLayout(rows, theme);
        width = activity.getResources().getDisplayMetrics().widthPixels;
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Sends the points as one gesture: the first is DOWN, the last UP, any in between MOVE, each
     * 16 ms after the previous one and all sharing one down time. A two-point array is a DOWN then
     * an UP at the same spot, which the tests use as a tap.
     */
    private void touch(float[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, points[i][0], points[i][1], 0);
            view.onTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Renders the view's current state into a fresh ARGB_8888 bitmap of the laid-out size, so two
     * snapshots can be compared.
     */
    private Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts the pixels that differ, taking the size from a; it is a raw count, so 0 means the two
     * images are identical.
     */
    private static int changedPixels(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void tapOnCellPutsMarkAndUndoTakesItBack() {
        Bitmap before = snapshot();
        assertTrue(view.isReady());

        // Two identical points make a DOWN and an UP with no movement, a plain tap at 60 percent
        // of the width, 20 px down.
        float x = width * 0.6f;
        float y = 20;
        touch(new float[][]{{x, y}, {x, y}});

        assertFalse("the tap marks the cell", view.isReady());
        assertTrue(view.hasOverlays());
        // More than 50 changed pixels shows a visible mark was drawn.
        assertTrue(changedPixels(before, snapshot()) > 50);

        view.undo();
        assertTrue(view.isReady());
        assertFalse(view.hasOverlays());
        assertEquals(0, changedPixels(before, snapshot()));
    }

    @Test
    public void dragDrawsLineThatUndoRemoves() {
        Bitmap before = snapshot();

        // Four points give DOWN, two MOVEs and UP; the last MOVE and the UP share a point, so the
        // stroke ends where the finger stops.
        touch(new float[][]{{width * 0.3f, 20}, {width * 0.4f, 60}, {width * 0.5f, 120}, {width * 0.5f, 120}});

        assertFalse("the drag leaves a line", view.isReady());
        assertTrue(changedPixels(before, snapshot()) > 50);

        view.undo();
        assertTrue(view.isReady());
        assertEquals(0, changedPixels(before, snapshot()));
    }

    @Test
    public void findCombinationMatchesEachGroupAgainstTheDrawAfterIt() {
        // Twelve draws give one group: draws 1-4 and the draw after them, 5. Draw 1's 1+1+1+2
        // (positions 0, 1, 2 and 4) is 5, a digit of draw 5; each index comes back one past.
        ArrayList<IssueRecord> rows = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            String d = i == 5 ? "5" : "1";
            rows.add(new IssueRecord(String.valueOf(24001 + i), String.valueOf(1001 + i), "5",
                    "1", d, d, d, i == 1 ? "2" : d, "2024-01-0" + (i % 9 + 1)));
        }
        view.initLayout(rows, BoardTheme.create(0, 0, rows.size(), 0, 0, 0, 0, 0, BoardTheme.THEME_THIRD));

        assertArrayEquals(new int[]{1, 2, 3, 5}, view.findCombination(1));
    }
}
