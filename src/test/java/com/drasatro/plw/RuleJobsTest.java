package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.plw.act.ActYunguiDetail;
import com.drasatro.plw.act.ActYunguiStaticsHistory;
import com.drasatro.plw.act.ActYunguiStaticsHistoryDetail;
import com.drasatro.plw.act.ActYunguiV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Cloud rules, smart rules and their favourites, strip charts with their statistics, and strip uploads, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class RuleJobsTest {

    /** The draws' numbers from stubs/server/draws.csv, oldest first (index 0 is issue 1). */
    private static List<String> nums() throws Exception {
        List<String> nums = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/draws.csv"))) {
            String[] f = line.split(",");
            if (f[2].matches("\\d{5}")) nums.add(f[2]);
        }
        return nums;
    }

    /** The digit at a position (0 千, 1 百, 2 十, 3 个) of issue i (from 1). */
    private static int digit(List<String> nums, int issue, int pos) {
        return nums.get(issue - 1).charAt(pos) - '0';
    }

    private static String text(LauncherDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    private static ListView list(LauncherDriver app) {
        return (ListView) app.top().findViewById(R.id.lv);
    }

    private static void tapRow(LauncherDriver app, int position) {
        ListView lv = list(app);
        lv.getAdapter().getView(position, null, lv).performClick();
        app.runUntil(3000, LauncherDriver::noDialog);
    }

    /** Leaves the top screen as its back button does, until the screen below is on top. */
    private static void back(LauncherDriver app, Class<?> below) {
        app.top().finish();
        assertTrue(app.runUntil(5000, () -> below.isInstance(app.top())));
    }

    @Test
    public void cloudRulesAreMarkedOnTheDrawsAndTheirHistoryGrowsWithANewDraw() throws Exception {
        List<String> nums = nums();
        LauncherDriver app = new LauncherDriver(null);
        try {
            app.toMain();
            app.signIn("13800000018", "云规甲");
            app.tap(R.id.region_shouye);
            app.tap(R.id.btn_more_tool);
            app.tap(R.id.layout_yg);
            assertTrue(app.runUntil(20000, () -> app.top() instanceof ActYunguiV3 && text(app, R.id.menu_title_tips).equals("1/9")));

            // page 1, 千位 对应规1: five digits on from the 千 digit of the draw before; held when the 千 digit is among them
            int held = 0;
            for (int i = 281; i <= 300; i++) if ((digit(nums, i, 0) - digit(nums, i - 1, 0) + 10) % 10 < 5) held++;
            assertEquals("1.千位-对应规1", text(app, R.id.regular_type_desc));
            assertEquals("近20期中" + held + "期", text(app, R.id.regular_statics_desc));

            // the rule's history: one row per issue it was judged on, 2..300
            app.top().findViewById(R.id.regular_title_desc_part).performClick();
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActYunguiStaticsHistory && list(app).getAdapter().getCount() == 299));
            assertEquals("千位-对应规1", text(app, R.id.menu_title));
            tapRow(app, 298);
            assertTrue(app.runUntil(5000, () -> app.top() instanceof ActYunguiStaticsHistoryDetail));
            assertEquals(nums.get(299), text(app, R.id.regular_num));
            back(app, ActYunguiStaticsHistory.class);
            back(app, ActYunguiV3.class);

            // the 千位 group from the page list opens its two rules
            app.tap(R.id.btnMenuRight);
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ListView rules = (ListView) menu.findViewById(R.id.lv);
            assertEquals(9, rules.getAdapter().getCount());
            rules.getAdapter().getView(0, null, rules).findViewById(R.id.group_title).performClick();
            assertTrue(app.runUntil(5000, () -> app.top() instanceof ActYunguiDetail));
            assertEquals("对应规1", text(app, R.id.menu_title));
            back(app, ActYunguiV3.class);

            // a new draw is judged too: the history grows by that issue
            app.server.draw("12345");
            app.top().findViewById(R.id.regular_title_desc_part).performClick();
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActYunguiStaticsHistory && list(app).getAdapter().getCount() == 300));
            assertNotNull(list(app));
        } finally {
            app.stop();
        }
    }
}
