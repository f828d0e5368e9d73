/*
 * Drives four user journeys through the app's screens from the launcher and checks each screen
 * against values recomputed here from the draw list in stubs/server/draws.csv. Draw numbers come
 * from nums and digit, smart-rule answers from set and held, and strip images are checked cell by
 * cell in assertStrip. Each test builds its own LauncherDriver, signs in with its own phone
 * number, opens a tool from the home tab, moves between screens with tap, tapRow and back, waits
 * with runUntil, and stops the driver in finally. Some tests also read server state through
 * app.call with the id and token UserManager holds.
 */
package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.act.ActCTTJImage;
import com.drasatro.plw.act.ActChangtiao;
import com.drasatro.plw.act.ActChangtiaoLeibie;
import com.drasatro.plw.act.ActChangtiaoTJ;
import com.drasatro.plw.act.ActChangtiaoTJItemHistory;
import com.drasatro.plw.act.ActChangtiaoZuheTJItemHistory;
import com.drasatro.plw.act.ActFavoriteZhinenggui;
import com.drasatro.plw.act.ActGalleryExplore;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActMoreTool;
import com.drasatro.plw.act.ActWodeZuhe;

import com.drasatro.plw.act.ActYunguiDetail;
import com.drasatro.plw.act.ActYunguiStaticsHistory;
import com.drasatro.plw.act.ActYunguiStaticsHistoryDetail;
import com.drasatro.plw.act.ActYunguiV3;
import com.drasatro.plw.act.ActZixuangui;
import com.drasatro.plw.act.ActZixuanguiDetail;
import com.drasatro.plw.act.ActZixuanguiResult;
import com.drasatro.plw.act.CTDetailActivity;
import com.drasatro.plw.act.CTImageActivity;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Cloud rules, smart rules and their favourites, strip charts with their statistics, and strip uploads, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class RuleJobsTest {

    /** The draws' numbers from stubs/server/draws.csv, oldest first (index 0 is issue 1). */
    private static List<String> nums() throws Exception {
        // Collects the third comma-separated field of each line, so list index i holds issue i+1
        // and issue 300 is nums.get(299).
        List<String> nums = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/draws.csv"))) {
            String[] f = line.split(",");
            // Only five-digit fields are kept, so a header line or any row without a five-digit
            // number takes no index and does not shift the issue numbering; a line with fewer than
            // three fields would throw ArrayIndexOutOfBoundsException.
            if (f[2].matches("\\d{5}")) nums.add(f[2]);
        }
        return nums;
    }

    /** The digit at a position (0 千, 1 百, 2 十, 3 个) of issue i (from 1). */
    private static int digit(List<String> nums, int issue, int pos) {
        // Subtracting the char '0' turns the digit character into its value; for example if issue
        // 1 were "38105", digit(nums, 1, 1) reads charAt(1) = '8' and returns 8.
        return nums.get(issue - 1).charAt(pos) - '0';
    }

    private static String text(LauncherDriver app, int id) {
        // Reads from whatever activity app.top() returns at call time, so callers must already
        // have waited for the expected screen; the cast throws ClassCastException if the view is
        // not a TextView.
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    private static ListView list(LauncherDriver app) {
        return (ListView) app.top().findViewById(R.id.lv);
    }

    private static void tapRow(LauncherDriver app, int position) {
        ListView lv = list(app);
        // Building the row with getView and clicking that view fires the row view's own click
        // listener rather than the ListView's item-click path; the wait for dialogs to close is
        // not asserted, so a dialog still open after 3000 ms does not fail here.
        lv.getAdapter().getView(position, null, lv).performClick();
        app.runUntil(3000, LauncherDriver::noDialog);
    }

    /** Leaves the top screen as its back button does, until the screen below is on top. */
    private static void back(LauncherDriver app, Class<?> below) {
        // finish() is called directly instead of sending a back key, and the wait is asserted, so
        // a screen below that does not come to the top within 5000 ms fails the test.
        app.top().finish();
        assertTrue(app.runUntil(5000, () -> below.isInstance(app.top())));
    }

    /** The drawable resource an ImageView shows. */
    private static int icon(View image) {
        // Uses the Robolectric shadow's record of which resource the drawable was created from, so
        // callers compare it with R.drawable ids such as icon_right and icon_delete.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The showing dialog's message. */
    private static String message(LauncherDriver app) {
        // When no AlertDialog is showing the result is an empty string rather than an exception,
        // which lets runUntil conditions poll message(app) before the dialog appears.
        return app.topDialog() instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) app.topDialog()).getMessage()) : "";
    }

    /** Taps the showing dialog's positive button. */
    private static void confirm(LauncherDriver app) {
        ((AlertDialog) app.topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 300 ms run lets the click's dismissal and any follow-up work on the main looper
        // happen before the caller checks the next screen.
        app.runFor(300);
    }

    /** Opens a tool of 更多工具 from the home tab. */
    private static void tool(LauncherDriver app, int id) {
        // Going through the home tab and the 更多工具 button each time means callers only need the
        // main screen on top, not any particular tab.
        app.tap(R.id.region_shouye);
        app.tap(R.id.btn_more_tool);
        app.tap(id);
    }

    /** Drags row from of a RecyclerView down over the next row, by touch: long press, move, lift. */
    private static void dragDown(LauncherDriver app, RecyclerView rv, int from) {
        // from is a child index of the laid-out RecyclerView, so it counts visible rows, not
        // adapter positions.
        View row = rv.getChildAt(from);
        float x = row.getWidth() / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        // The 800 ms pause after ACTION_DOWN gives the press time to count as a long press before
        // any movement.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        app.runFor(800);
        for (int step = 1; step <= 6; step++) {
            // Six moves of a quarter row each carry the finger 1.5 row heights down in steps,
            // matching where ACTION_UP lifts it; with 100 px rows the moves go to y+25, y+50 and
            // so on up to y+150.
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 0.25f * step, 0));
            app.runFor(50);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f, 0));
        app.runFor(500);
    }

    /** Swipes a pager one page on, as a finger does from right to left. */
    private static void swipeLeft(LauncherDriver app, View pager) {
        // Starts at 90% of the width; eight moves of 10% each bring the finger to 10% of the
        // width, where ACTION_UP lifts it, e.g. on a 1000 px pager from x 900 to x 100.
        float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++) {
            // Running the looper 20 ms between moves spreads the events over time instead of
            // giving them all one timestamp.
            app.runFor(20);
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - pager.getWidth() * 0.1f * step, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
        app.runFor(500);
    }

    /** The digits of each class of the strip kinds 大小, 单双, 质合, 012路. */
    private static final String[][] KIND_CLASSES = {{"56789", "01234"}, {"13579", "02468"}, {"12357", "04689"}, {"0369", "147", "258"}};

    /** The strip at url: the 30 draws up to issue, a row each from the oldest; per position 千百十个 a column per class, the digit's class filled. */
    private static void assertStrip(List<String> nums, String url, String[] classes, int issue) throws Exception {
        // Fetches and decodes the image straight from the URL the app was given, independently of
        // how the app itself draws it.
        BufferedImage strip = ImageIO.read(new URL(url));
        // Columns are grouped by position and, within a position, by class, so 大小 with 2 classes
        // gives 8 columns and 012路 with 3 gives 12; the two asserts that follow require the image
        // to divide evenly into those columns and 30 rows.
        int cols = 4 * classes.length, w = strip.getWidth() / cols, h = strip.getHeight() / 30;
        assertEquals(cols * w, strip.getWidth());
        assertEquals(30 * h, strip.getHeight());
        for (int row = 0; row < 30; row++) {
            for (int col = 0; col < cols; col++) {
                // Samples the centre pixel of each cell and masks off alpha, so any colour other
                // than pure white counts as filled.
                boolean filled = (strip.getRGB(col * w + w / 2, row * h + h / 2) & 0xFFFFFF) != 0xFFFFFF;
                // Row 0 is issue-29, so for issue 300 the rows cover issues 271 to 300; column col
                // checks class col % classes.length at position col / classes.length, e.g. for
                // 012路 column 7 is class "147" at 十 (position 2), and the cell must be filled
                // exactly when that digit belongs to the class.
                assertEquals(url + " row " + row + " column " + col,
                        classes[col % classes.length].contains("" + digit(nums, issue - 29 + row, col / classes.length)), filled);
            }
        }
    }

    /**
     * Walks the cloud-rule pages, the first rule's history and detail, and the rule menu, then
     * checks the history again after the stub server publishes one more draw.
     */
    @Test
    public void cloudRulesAreMarkedOnTheDrawsAndTheirHistoryGrowsWithANewDraw() throws Exception {
        List<String> nums = nums();
        LauncherDriver app = new LauncherDriver(null);
        try {
            app.toMain();
            app.signIn("13800000018", "云规甲");
            tool(app, R.id.layout_yg);
            // The page indicator reading "1/9" is taken as the sign that the first of nine rule
            // pages has loaded.
            assertTrue(app.runUntil(20000, () -> app.top() instanceof ActYunguiV3 && text(app, R.id.menu_title_tips).equals("1/9")));

            // page 1, 千位 对应规1: five digits on from the 千 digit of the draw before; held when the 千 digit is among them
            int held = 0;
            // The rule holds when the current 千 digit is 0 to 4 steps after the previous one,
            // wrapping past 9; e.g. previous 8 and current 1 gives (1 - 8 + 10) % 10 = 3, inside
            // 8,9,0,1,2. Issues 281 to 300 are the last 20.
            for (int i = 281; i <= 300; i++) if ((digit(nums, i, 0) - digit(nums, i - 1, 0) + 10) % 10 < 5) held++;
            assertEquals("1.千位-对应规1", text(app, R.id.regular_type_desc));
            assertEquals("近20期中" + held + "期", text(app, R.id.regular_statics_desc));
            // the title reads the next issue as the board does: the csv ends at 2024300
            assertEquals("第2024301期", text(app, R.id.regular_showissue));

            // the rule's history: one row per issue it was judged on, 2..300
            app.top().findViewById(R.id.regular_title_desc_part).performClick();
            // Issue 1 has no draw before it, so judged issues run 2 to 300, which is 299 rows.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActYunguiStaticsHistory && list(app).getAdapter().getCount() == 299));
            assertEquals("千位-对应规1", text(app, R.id.menu_title));
            // Row 298 is the last of the 299 rows, the one for issue 300, whose number is
            // nums.get(299).
            tapRow(app, 298);
            assertTrue(app.runUntil(5000, () -> app.top() instanceof ActYunguiStaticsHistoryDetail));
            assertEquals(nums.get(299), text(app, R.id.regular_num));
            assertEquals("第2024300期", text(app, R.id.regular_showissue));
            back(app, ActYunguiStaticsHistory.class);
            back(app, ActYunguiV3.class);

            // the 千位 group from the page list opens its two rules
            app.tap(R.id.btnMenuRight);
            // The rule menu is shown in a popup window, so its views are found through the latest
            // popup's content view rather than through the activity.
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ListView rules = (ListView) menu.findViewById(R.id.lv);
            assertEquals(9, rules.getAdapter().getCount());
            // 目录 is of the undrawn 2024301: its codes, none marked as hit
            assertEquals("第2024301期", ((TextView) menu.findViewById(R.id.group_issue)).getText().toString());
            for (int row = 0; row < 9; row++) {
                CharSequence name = ((TextView) rules.getAdapter().getView(row, null, rules).findViewById(R.id.name)).getText();
                // Only row 0 is checked against a computed value: "对应规1:" followed by the five
                // digits from issue 300's 千 digit on, as set(nums, 300, 0, 5) builds them.
                if (row == 0) assertEquals("对应规1:" + set(nums, 300, 0, 5), name.toString());
                // The name must be a Spanned for the cast to succeed; with no draw yet for that
                // issue, none of the nine rows may carry a foreground-colour span.
                assertEquals(0, ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class).length);
            }
            // The click goes to the row's group_title view, not the row itself, to open the detail
            // screen.
            rules.getAdapter().getView(0, null, rules).findViewById(R.id.group_title).performClick();
            assertTrue(app.runUntil(5000, () -> app.top() instanceof ActYunguiDetail));
            assertEquals("对应规1", text(app, R.id.menu_title));
            back(app, ActYunguiV3.class);

            // a new draw is judged too: the history grows by that issue
            app.server.draw("12345");
            app.top().findViewById(R.id.regular_title_desc_part).performClick();
            // Reopening the history after the new draw must show 300 rows, the new last row being
            // issue 2024301.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActYunguiStaticsHistory && list(app).getAdapter().getCount() == 300));
            View drawn = list(app).getAdapter().getView(299, null, list(app));
            assertEquals("第2024301期", ((TextView) drawn.findViewById(R.id.issue)).getText().toString());
            assertEquals("12345", ((TextView) drawn.findViewById(R.id.num)).getText().toString());
            // The new 千 digit is 1 from "12345", judged against issue 300's 千 digit with the same
            // wrap rule used above for the hit count.
            boolean heldOnNew = (1 - digit(nums, 300, 0) + 10) % 10 < 5;
            assertEquals(heldOnNew ? R.drawable.icon_right : R.drawable.icon_delete, icon(drawn.findViewById(R.id.ismatch)));
        } finally {
            app.stop();
        }
    }

    /** Sets the issue count and the digit count of the smart-rule query and taps 查找; true when the results opened. */
    private static boolean search(LauncherDriver app, String issues, String digits) {
        ((EditText) app.top().findViewById(R.id.et_3)).setText(issues);
        ((EditText) app.top().findViewById(R.id.et_5)).setText(digits);
        app.runFor(1000);   // the button takes one tap in 800 ms
        app.top().findViewById(R.id.btnSearch).performClick();
        // Returns the wait's result instead of asserting it, so the caller decides whether a
        // missing result screen is a failure.
        return app.runUntil(10000, () -> app.top() instanceof ActZixuanguiResult);
    }

    /** 千位 对应规1 with offset k and n digits: n digits on from the 千 digit of the draw before, plus k. */
    private static String set(List<String> nums, int before, int k, int n) {
        // Appends n digits starting at the 千 digit of issue before plus k, wrapping mod 10; e.g. 千
        // digit 8, k 1, n 4 gives (8+1+0)%10 = 9, then 0, 1, 2, so "9012".
        StringBuilder b = new StringBuilder();
        for (int j = 0; j < n; j++) b.append((digit(nums, before, 0) + k + j) % 10);
        return b.toString();
    }

    /** The results a user without VIP sees for the next issue: the first three rules that held on each of the last issues. */
    private static List<String> held(List<String> nums, int issues, int n) {
        List<String> sets = new ArrayList<>();
        // Offsets k are tried from 0 upwards and the loop stops at three hits, so only the first
        // three offsets that held are returned even when more would.
        for (int k = 0; k < 10 && sets.size() < 3; k++) {
            boolean held = true;
            // An offset holds only if, for every one of the last issues draws (301-issues to 300),
            // the set built from the draw before contains that draw's 千 digit; with issues 2 that
            // means issues 299 and 300.
            for (int i = 301 - issues; i <= 300; i++) held &= set(nums, i - 1, k, n).contains("" + digit(nums, i, 0));
            // A held offset contributes the set built from issue 300, the prediction for the next
            // issue 2024301.
            if (held) sets.add(set(nums, 300, k, n));
        }
        return sets;
    }

    /**
     * First checks, signed out, the rule and ratio pickers and that 查找 asks for login; then signs
     * in, compares two searches with held, favourites the first result and removes it from 我的收藏,
     * including on the server.
     */
    @Test
    public void smartRulesThatHeldAreListedAndOneIsFavouritedAndRemoved() throws Exception {
        List<String> nums = nums();
        LauncherDriver app = new LauncherDriver(null);
        try {
            app.toMain();
            // signed out, 查找 asks to log in first
            tool(app, R.id.layout_zng);
            // noDialog is part of the wait so any dialog the screen opens while loading is gone
            // before the rule picker is opened.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActZixuangui && LauncherDriver.noDialog()));
            // 铁杀规 sets the ratio 1, which 铁率规 keeps; its ratio picker offers 1–6 with 1 chosen
            for (int rule : new int[]{R.id.tv_tieshagui, R.id.tv_tielv}) {
                app.top().findViewById(R.id.tv_regular).performClick();
                app.runFor(300);
                // The rule choices live in the dialog that tv_regular opens, so they are looked up
                // through topDialog rather than the activity.
                app.topDialog().findViewById(rule).performClick();
                app.topDialog().findViewById(R.id.btn_confirm).performClick();
                app.runFor(1000);   // the rule label takes one tap in 800 ms
            }
            assertEquals("铁率规", text(app, R.id.tv_regular));
            assertEquals("1", text(app, R.id.et_6));
            app.top().findViewById(R.id.et_6).performClick();
            app.runFor(300);
            TextView one = app.topDialog().findViewById(R.id.btn1);
            // Text and selected state are joined into one string so a single assertion reports
            // both.
            assertEquals("1 true", one.getText() + " " + one.isSelected());
            app.topDialog().findViewById(R.id.btn_confirm).performClick();
            assertTrue(app.runUntil(3000, LauncherDriver::noDialog));
            assertEquals("1", text(app, R.id.et_6));
            app.top().findViewById(R.id.btnSearch).performClick();
            app.runFor(300);
            // The login prompt's message must equal the app's common_login_tips string; the
            // negative button then closes it without signing in.
            assertEquals(app.top().getString(R.string.common_login_tips), message(app));
            ((AlertDialog) app.topDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            back(app, ActMoreTool.class);
            back(app, ActMain.class);
            app.signIn("13800000019", "智能乙");

            tool(app, R.id.layout_zng);
            // After sign-in the screen must name issue 2024301 before searching, since held
            // computes its sets for that next issue from issue 300.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActZixuangui && text(app, R.id.tv_issue).startsWith("第2024301期")));
            assertEquals("千位 - 对应规1", text(app, R.id.tv_regular));
            // two condition sets for the next issue: held on the last 2 issues with 2 digits, and with 6 (more than the three shown without VIP)
            String[][] sets = {{"2", "2"}, {"2", "6"}};
            for (String[] set : sets) {
                assertTrue(search(app, set[0], set[1]));
                app.runFor(300);
                ((AlertDialog) app.topDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // the VIP offer for all results
                List<String> expected = held(nums, Integer.parseInt(set[0]), Integer.parseInt(set[1]));
                ListView rows = list(app);
                // Footer rows are excluded from the count so only result rows are compared with
                // held.
                assertEquals(expected.size(), rows.getCount() - rows.getFooterViewsCount());
                for (int i = 0; i < expected.size(); i++) {
                    View row = rows.getAdapter().getView(i, null, rows);
                    assertEquals("结果：" + expected.get(i), ((TextView) row.findViewById(R.id.tvResult)).getText().toString());
                }
                // Reference comparison with sets[0] goes back to the query screen after the first
                // set only; after the second the results stay on top for the favourite step.
                if (set == sets[0]) back(app, ActZixuangui.class);
            }
            // The second search, with 6 digits, must give more than one row, so row 0 is a real
            // result to favourite.
            assertTrue(list(app).getCount() > 1);
            // The result text is kept to find the same entry later among the favourites.
            String result = ((TextView) list(app).getAdapter().getView(0, null, list(app)).findViewById(R.id.tvResult)).getText().toString();

            // the first is favourited from its page
            tapRow(app, 0);
            assertTrue(app.runUntil(5000, () -> app.top() instanceof ActZixuanguiDetail));
            app.top().findViewById(R.id.tv_favorite).performClick();
            // The favourite button's label switching to the str_quxiaoshoucang string is taken as
            // the favourite having been saved.
            assertTrue(app.runUntil(5000, () -> text(app, R.id.tv_favorite).equals(app.top().getString(R.string.str_quxiaoshoucang))));
            back(app, ActZixuanguiResult.class);
            back(app, ActZixuangui.class);
            back(app, ActMoreTool.class);
            back(app, ActMain.class);

            // 我的收藏 → 智能规 lists it under its issue, and it is removed again
            app.tap(R.id.region_wo);
            app.tap(R.id.wo_collection);
            app.tap(R.id.item_zhinenggui);
            // Two rows are expected once the favourite is listed, and the favourite itself is read
            // from row 1.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActFavoriteZhinenggui && rows(app).getCount() == 2));
            // getView is given a null parent since only the row's text and action tag are used.
            View favourite = rows(app).getView(1, null, null);
            assertEquals(result, ((TextView) favourite.findViewById(R.id.tvResult)).getText().toString());
            favourite.findViewById(R.id.actionTag).performClick();
            app.runFor(300);
            confirm(app);
            assertTrue(app.runUntil(5000, () -> rows(app).getCount() == 0));
            String[] me = {UserManager.getUserId(), UserManager.getUserToken()};
            // Removal is also checked on the server: the favourite list fetched with the user's id
            // and token must have an empty data array.
            assertEquals(0, app.call(ApiUrls.getFavoriteListUrl(), me, new JSONObject().put("count", "0")).getJSONArray("data").length());
        } finally {
            app.stop();
        }
    }

    /**
     * Checks the strip kinds, the viewer and its miss table, the 大小 statistics at three spans with
     * their history and strip, the hot combinations, and adding, reordering and deleting
     * combinations along with the server's stored order.
     */
    @Test
    public void stripChartStatisticsAreCountedOverTheDrawsAndCombinationsAreKept() throws Exception {
        List<String> nums = nums();
        LauncherDriver app = new LauncherDriver(null);
        try {
            app.toMain();
            app.signIn("13800000020", "长条丙");
            tool(app, R.id.layout_ct);
            // Five categories are expected: the four strip kinds plus the users' strips that the
            // upload test looks at.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActChangtiao && list(app).getAdapter().getCount() == 5));
            View kind = list(app).getAdapter().getView(0, null, list(app));
            assertEquals("大小", ((TextView) kind.findViewById(R.id.name)).getText().toString());
            assertEquals("第2024300期", ((TextView) kind.findViewById(R.id.issue)).getText().toString());
            assertEquals(nums.get(299), ((TextView) kind.findViewById(R.id.num)).getText().toString());

            // the viewer pages through each kind's strip of 2024300
            kind.performClick();
            assertTrue(app.runUntil(5000, () -> app.top() instanceof CTImageActivity));
            assertEquals(Arrays.asList("大小", "单双", "质合", "012路"), app.top().getIntent().getStringArrayListExtra("titleArray"));
            assertEquals(Arrays.asList("1", "2", "3", "4"), app.top().getIntent().getStringArrayListExtra("tags"));
            ArrayList<OSSImageAttrBean> strips = app.top().getIntent().getParcelableArrayListExtra("urls");
            assertEquals(4, strips.size());
            // Each of the four strips of issue 300 is checked cell by cell against the draws with
            // its own kind's classes.
            for (int k = 0; k < 4; k++) assertStrip(nums, strips.get(k).url, KIND_CLASSES[k], 300);
            // its page shows the whole strip: 8 columns (千百十个, 大 and 小) by 30 rows
            ImageView page = app.top().findViewById(R.id.view_image);
            // A strip of 8 columns by 30 rows has height/width 30/8 = 3.75, so 8 × height / width
            // must come within 1 of 30; the wait also covers the image still loading.
            assertTrue(app.runUntil(10000, () -> page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() > 0
                    && Math.abs(8f * page.getDrawable().getIntrinsicHeight() / page.getDrawable().getIntrinsicWidth() - 30) < 1));
            // One swipe must move from the first kind to the second, 单双, shown as page 2 of 4.
            swipeLeft(app, app.top().findViewById(R.id.viewPager));
            assertEquals("单双", text(app, R.id.tv_title));
            assertEquals("2/4", text(app, R.id.tv_subtitle));

            // 挑选: 单双's current and longest misses over 100 draws, per position 单 then 双
            app.tap(R.id.tv_menu);
            app.tap(R.id.tv_menu1);
            // backgroundIdle and noDialog are part of the wait so work on other threads and any
            // progress dialog are finished before tv_action1 is tapped.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof CTDetailActivity && app.backgroundIdle() && LauncherDriver.noDialog()));
            app.tap(R.id.tv_action1);
            assertTrue(app.runUntil(10000, () -> app.backgroundIdle() && LauncherDriver.noDialog()));
            RecyclerView misses = (RecyclerView) app.top().findViewById(R.id.recyclerView);
            assertEquals(8, misses.getAdapter().getItemCount());
            String[] positions = {"千位", "百位", "十位", "个位"};
            for (int row = 0; row < 8; row++) {
                // Rows alternate 单 then 双 per position: row/2 is the position and odd is 1 on even
                // rows, so row 0 is 千位单, row 1 千位双, row 2 百位单.
                int pos = row / 2, odd = 1 - row % 2, miss = 0, max = 0;
                for (int i = 201; i <= 300; i++) {
                    // The count resets on a match and grows otherwise, so after issue 300 miss is
                    // the current run of misses and max the longest over issues 201 to 300; e.g.
                    // parities miss, miss, miss, match, miss give 1, 2, 3, 0, 1, ending with miss
                    // 1 and max 3.
                    miss = digit(nums, i, pos) % 2 == odd ? 0 : miss + 1;
                    max = Math.max(max, miss);
                }
                // View holders are created and bound through the adapter directly, so all eight
                // rows are checked whether or not the RecyclerView has laid them out.
                RecyclerView.ViewHolder holder = misses.getAdapter().createViewHolder(misses, misses.getAdapter().getItemViewType(row));
                misses.getAdapter().bindViewHolder(holder, row);
                assertEquals(positions[pos] + (odd == 1 ? "单" : "双"), ((TextView) holder.itemView.findViewById(R.id.tv_val0)).getText().toString());
                assertEquals("" + miss, ((TextView) holder.itemView.findViewById(R.id.tv_val1)).getText().toString());
                assertEquals("" + max, ((TextView) holder.itemView.findViewById(R.id.tv_val2)).getText().toString());
            }
            back(app, CTImageActivity.class);
            back(app, ActChangtiao.class);
            back(app, ActMoreTool.class);

            // 千位 大小 over the last 4, 100 and 300 draws: 大 is 5-9
            app.tap(R.id.layout_tj);
            int[] counts = {4, 100, 300};
            int[] tabs = {R.id.tv_action0, R.id.tv_action1, R.id.tv_action2};
            for (int t = 0; t < 3; t++) {
                app.tap(tabs[t]);
                // Each tab must show 16 statistic rows, of which only row 0, 千位 大小, is checked.
                assertTrue(app.runUntil(10000, () -> app.top() instanceof ActChangtiaoTJ && list(app).getAdapter().getCount() == 16));
                int big = 0;
                // 大 is a 千 digit of 5 or more over the last counts[t] issues; e.g. with 4 issues
                // and 3 such digits the row must read "大3 小1".
                for (int i = 301 - counts[t]; i <= 300; i++) if (digit(nums, i, 0) >= 5) big++;
                View row = list(app).getAdapter().getView(0, null, list(app));
                assertEquals("千位 大小", ((TextView) row.findViewById(R.id.name)).getText().toString());
                assertEquals("大" + big + " 小" + (counts[t] - big), ((TextView) row.findViewById(R.id.content)).getText().toString());
            }

            // its history over 4 draws: each draw judged on the class the 千 digit was in the draw before
            app.tap(R.id.tv_action0);
            // The wait is not asserted here; the history screen reached by the next tap asserts
            // its own condition.
            app.runUntil(10000, () -> list(app).getAdapter().getCount() == 16);
            tapRow(app, 0);
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActChangtiaoTJItemHistory && list(app).getAdapter().getCount() >= 4));
            for (int row = 0; row < 4; row++) {
                // Rows run newest first, so row 0 is issue 300 and row 3 issue 297.
                int i = 300 - row;
                View item = list(app).getAdapter().getView(row, null, list(app));
                assertEquals("第2024" + i + "期", ((TextView) item.findViewById(R.id.issue)).getText().toString());
                // A draw is marked right when its 千 digit is in the same 大小 class as the draw
                // before, and wrong otherwise.
                boolean stayed = (digit(nums, i - 1, 0) >= 5) == (digit(nums, i, 0) >= 5);
                assertEquals(stayed ? R.drawable.icon_right : R.drawable.icon_delete, icon(item.findViewById(R.id.ismatch)));
            }
            View first = list(app).getAdapter().getView(0, null, list(app));
            assertEquals("第2024300期", ((TextView) first.findViewById(R.id.issue)).getText().toString());
            // The issue-300 row shows the digits of the class that issue 299's 千 digit fell in,
            // the class issue 300 is judged on.
            assertEquals(digit(nums, 299, 0) >= 5 ? "大小: 56789" : "大小: 01234", ((TextView) first.findViewById(R.id.content)).getText().toString());
            // a row opens its own kind's strip of its issue: 大小 up to 2024299
            tapRow(app, 1);
            assertTrue(app.runUntil(5000, () -> app.top() instanceof ActCTTJImage));
            ArrayList<OSSImageAttrBean> pics = app.top().getIntent().getParcelableArrayListExtra("urls");
            assertEquals(1, pics.size());
            assertStrip(nums, pics.get(0).url, KIND_CLASSES[0], 299);
            back(app, ActChangtiaoTJItemHistory.class);
            back(app, ActChangtiaoTJ.class);

            // combinations over 100 draws: 千个 takes for each position the class seen most often
            app.tap(R.id.tv_action1);
            app.tap(R.id.tv_tab_zuhe);
            assertTrue(app.runUntil(10000, () -> list(app).getAdapter().getCount() == 11));
            String[] classes = {"大:5,6,7,8,9", "小:0,1,2,3,4", "单:1,3,5,7,9", "双:0,2,4,6,8", "质:1,2,3,5,7", "合:0,4,6,8,9",
                    "0路:0,3,6,9", "1路:1,4,7", "2路:2,5,8"};
            String[] hot = new String[4];
            for (int pos = 0; pos < 4; pos++) {
                int best = -1;
                for (String c : classes) {
                    int n = 0;
                    // substring from the colon keeps only the digit list (plus the colon itself,
                    // which never matches a digit), and each issue counts once for every class
                    // containing its digit at this position.
                    for (int i = 201; i <= 300; i++) if (c.substring(c.indexOf(':')).contains("" + digit(nums, i, pos))) n++;
                    // The comparison is strict, so on a tie the class earlier in classes stays the
                    // hot one; best starts at -1 so the first class is always taken.
                    if (n > best) { best = n; hot[pos] = c; }
                }
            }
            View combo = list(app).getAdapter().getView(0, null, list(app));
            assertEquals("千个", ((TextView) combo.findViewById(R.id.name)).getText().toString());
            // The 千个 combination lists the hot classes of 千 and 个, one per line.
            assertEquals(hot[0] + "\n" + hot[3], ((TextView) combo.findViewById(R.id.content)).getText().toString());

            // two combinations are added from their histories
            for (int row = 0; row < 2; row++) {
                tapRow(app, row);
                assertTrue(app.runUntil(10000, () -> app.top() instanceof ActChangtiaoZuheTJItemHistory && LauncherDriver.noDialog()));
                app.top().findViewById(R.id.menu).performClick();
                // The wait needs both a dialog and the dlg_wodezuhe_added message, so a different
                // dialog does not pass.
                assertTrue(app.runUntil(5000, () -> app.topDialog() != null && message(app).equals(app.top().getString(R.string.dlg_wodezuhe_added))));
                confirm(app);
                back(app, ActChangtiaoTJ.class);
            }
            // The id and token UserManager holds after sign-in let app.call read this user's
            // stored combinations.
            String[] me = {UserManager.getUserId(), UserManager.getUserToken()};

            // my combinations: the second is dragged below the first, then one is deleted
            app.tap(R.id.menu_right);
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActWodeZuhe
                    && ((RecyclerView) app.top().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2));
            assertEquals("共2个组合，长按拖动可调整顺序", text(app, R.id.desc));
            // Dragging row 0 down over row 1 must reorder the combinations on the server too:
            // afterwards the list holds item "2" first and item "1" second.
            dragDown(app, (RecyclerView) app.top().findViewById(R.id.recyclerView), 0);
            JSONArray order = app.call(ApiUrls.getMycombineUrl(), me, new JSONObject()).getJSONArray("list");
            assertEquals("2", order.getJSONObject(0).getString("item"));
            assertEquals("1", order.getJSONObject(1).getString("item"));
            RecyclerView rv = (RecyclerView) app.top().findViewById(R.id.recyclerView);
            // The child at index 0 after the drag is item "2", so deleting it must leave only item
            // "1" on the server.
            rv.getChildAt(0).findViewById(R.id.del_tag).performClick();
            app.runFor(300);
            confirm(app);
            assertTrue(app.runUntil(5000, () -> ((RecyclerView) app.top().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1));
            order = app.call(ApiUrls.getMycombineUrl(), me, new JSONObject()).getJSONArray("list");
            assertEquals(1, order.length());
            assertEquals("1", order.getJSONObject(0).getString("item"));
        } finally {
            app.stop();
        }
    }

    /**
     * Checks that submitting with no pictures is refused, then picks two pictures, uploads them
     * and finds them under the users' strip category, in the viewer and in the category's history.
     */
    @Test
    public void twoPickedStripChartsUploadAndShowUnderTheirCategory() throws Exception {
        LauncherDriver app = new LauncherDriver(null);
        try {
            app.toMain();
            app.signIn("13800000021", "长条丁");
            tool(app, R.id.layout_ct);
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActChangtiao && list(app).getAdapter().getCount() == 5));
            app.tap(R.id.tv_upload);

            // nothing picked: refused
            app.top().findViewById(R.id.submit).performClick();
            app.runFor(300);
            assertEquals(app.top().getString(R.string.dlg_ct_upload_no_pic), message(app));
            confirm(app);

            // two pictures from the picker
            Uri[] picked = {Uri.parse("content://media/external/images/media/101"), Uri.parse("content://media/external/images/media/102")};
            for (int i = 0; i < 2; i++) {
                // Each pick is a 700×1400 JPEG of one colour, red then blue, whose bytes the
                // shadow content resolver serves for its content URI, so the app can open both
                // URIs as if they came from media storage.
                Bitmap b = Bitmap.createBitmap(700, 1400, Bitmap.Config.ARGB_8888);
                b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                shadowOf(app.top().getContentResolver()).registerInputStreamSupplier(picked[i], () -> new ByteArrayInputStream(jpeg.toByteArray()));
            }
            app.top().findViewById(R.id.img_tag_1).performClick();
            app.runFor(300);
            // The last entry the driver recorded leaving the app is expected to be the picker,
            // opened with ACTION_GET_CONTENT.
            LauncherDriver.Entry picker = app.outside.get(app.outside.size() - 1);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            Intent data = new Intent();
            // A ClipData with two items answers the picker with both URIs at once, as a multiple
            // selection; its label is empty.
            ClipData clip = ClipData.newRawUri("", picked[0]);
            clip.addItem(new ClipData.Item(picked[1]));
            data.setClipData(clip);
            app.answer(picker, Activity.RESULT_OK, data);
            // The second delete tag becoming visible shows the second picture slot is filled.
            assertEquals(View.VISIBLE, app.top().findViewById(R.id.del_2).getVisibility());

            app.top().findViewById(R.id.submit).performClick();
            // Up to 15 seconds are allowed for the upload before the dlg_ct_uploaded message must
            // be showing.
            assertTrue(app.runUntil(15000, () -> app.topDialog() != null && message(app).equals(app.top().getString(R.string.dlg_ct_uploaded))));
            confirm(app);
            assertTrue(app.runUntil(5000, () -> app.top() instanceof ActChangtiao));

            // the category of the users' strip charts lists them under the latest draw
            back(app, ActMoreTool.class);
            app.tap(R.id.layout_ct);
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActChangtiao && list(app).getAdapter().getCount() == 5));
            // Row 4, the fifth category, is the users' strips.
            View uploads = list(app).getAdapter().getView(4, null, list(app));
            assertEquals("彩友长条", ((TextView) uploads.findViewById(R.id.name)).getText().toString());
            // in the viewer after the four kinds; 挑选 there shows every kind's classes (4 positions × 9 classes)
            uploads.performClick();
            assertTrue(app.runUntil(5000, () -> app.top() instanceof CTImageActivity));
            assertEquals("5/5", text(app, R.id.tv_subtitle));
            app.tap(R.id.tv_menu);
            app.tap(R.id.tv_menu1);
            assertTrue(app.runUntil(10000, () -> app.top() instanceof CTDetailActivity && app.backgroundIdle() && LauncherDriver.noDialog()));
            assertEquals(36, ((RecyclerView) app.top().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            back(app, CTImageActivity.class);
            back(app, ActChangtiao.class);
            uploads.findViewById(R.id.tv_history).performClick();
            // The wait also needs row 0 to carry a tag, taken here as the list having been filled
            // with data.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActChangtiaoLeibie && rows(app).getCount() > 0
                    && rows(app).getView(0, null, null).getTag() != null));
            ListView rows = ((PullToRefreshListView) app.top().findViewById(R.id.lv)).getRefreshableView();
            // Header views come first in the list, so the first data row is at position header.
            int header = rows.getHeaderViewsCount();
            rows.getAdapter().getView(header, null, rows).performClick();
            assertTrue(app.runUntil(5000, () -> app.top() instanceof ActGalleryExplore));
            // The gallery receives two URLs, matching the two pictures uploaded.
            assertEquals(2, ((ArrayList<?>) app.top().getIntent().getSerializableExtra("urls")).size());
        } finally {
            app.stop();
        }
    }

    /**
     * When header or footer views are added, ListView.getAdapter returns the wrapping adapter, so
     * counts and positions read from here include those views.
     */
    private static android.widget.ListAdapter rows(LauncherDriver app) {
        return ((PullToRefreshListView) app.top().findViewById(R.id.lv)).getRefreshableView().getAdapter();
    }
}
