/*
 * Robolectric tests that build ActMain and check its tabs. The first test seeds one draw row
 * through SqliteManager, builds the activity, then alternates sleeps with main-looper idling until
 * the ball views fill. The second test clicks each tab region and checks which fragment is
 * visible. Both tests learn the current tab from shownTab. The @Before hook must run before any
 * SqliteManager use, so the seeded row goes into the file ActMain later reads.
 */
package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasatro.common.utils.SqliteManager;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.fragment.FragCaiyouquanV3;
import com.drasatro.plw.fragment.FragMingrenbangV3;
import com.drasatro.plw.fragment.FragPLW;
import com.drasatro.plw.fragment.FragWo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The main screen opens on the home tab, and each of its four tabs can be selected. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /** Each test has its own app and files dir: the shared database follows it there. */
    @org.junit.Before
    public void useThisTestsDatabase() {
        // Runs before each test, so the insert in mainOpensOnHomeWithLatestDraw lands in the
        // database that ActMain reads from. The path is taken from that test's own application.
        com.drasatro.common.utils.DatabaseHelper.setDatabasePath(org.robolectric.RuntimeEnvironment.getApplication()
                .getExternalFilesDir("databases") + java.io.File.separator + "datadb.db");
    }


    /**
     * Walks the fragment manager's list in order and returns the first fragment that is both added
     * and visible.
     */
    private static Fragment shownTab(ActMain act) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && f.isVisible()) return f;
        }
        // Returns null when no tab is visible, so the instanceof assertions fail instead of
        // throwing.
        return null;
    }

    @Test
    public void mainOpensOnHomeWithLatestDraw() throws Exception {
        // The row's digits 3, 7, 1, 0, 5 are checked through the views: tv_ball_1 must show "3"
        // (the "one" column) and tv_ball_5 must show "5" (the "five" column).
        ContentValues draw = new ContentValues();
        draw.put("cissue", "2024101");
        draw.put("issue", "24101");
        draw.put("sum", 21);
        draw.put("one", 3); draw.put("two", 7); draw.put("three", 1); draw.put("four", 0); draw.put("five", 5);
        draw.put("pubtime", "2024-04-20");
        draw.put("time", 1713600000000L);
        SqliteManager.getInstance().insert("table_numberdomain", draw);

        // setup() drives create, start and resume, so the first tab has already been committed
        // when shownTab looks.
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        assertTrue(shownTab(act) instanceof FragPLW);
        // the draw is read on a pool thread, then shown on the main thread
        for (int i = 0; i < 50 && ((TextView) act.findViewById(R.id.tv_ball_1)).length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("3", ((TextView) act.findViewById(R.id.tv_ball_1)).getText().toString());
        assertEquals("5", ((TextView) act.findViewById(R.id.tv_ball_5)).getText().toString());
    }

    @Test
    public void eachTabCanBeSelected() {
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        // Starts away from home and ends on home, so every click is a real tab change. The final
        // state is the home tab, which the colour check after the loop relies on.
        int[] regions = {R.id.region_mingren, R.id.region_caiyouquan, R.id.region_wo, R.id.region_shouye};
        Class<?>[] tabs = {FragMingrenbangV3.class, FragCaiyouquanV3.class, FragWo.class, FragPLW.class};
        for (int i = 0; i < regions.length; i++) {
            act.findViewById(regions[i]).performClick();
            // Runs the fragment transaction the click posted, before shownTab inspects the
            // manager.
            ShadowLooper.idleMainLooper();
            assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(shownTab(act)));
        }
        // Once back on home, the home label must carry the main_base_v7 colour.
        assertEquals(act.getResources().getColor(R.color.main_base_v7),
                ((TextView) act.findViewById(R.id.region_shouye_text)).getCurrentTextColor());
    }
}
