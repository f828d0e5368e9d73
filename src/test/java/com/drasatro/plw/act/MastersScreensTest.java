/*
 * Each test builds a screen through Robolectric with an intent shaped like its caller's, lets the
 * main looper run what the screen posted, then reads views by id. The leaderboard tab test also
 * covers the open-parameter preference. It attaches two fragments in order. The first shows the
 * default ten-issue tab. The second reads a stored tab index, selects that tab and leaves the
 * preference back at 0.
 */
package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActDashiMoreV3;
import com.drasatro.plw.act.dashi.ActMingrenbang;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.fragment.FragMingrenbangV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The leaderboard and masters screens open from intents like the ones their callers send. The
 * backend is not reachable here: the screens must survive the failed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class MastersScreensTest {

    /**
     * setup() drives the activity through create, start and resume; idling the main looper then
     * runs the messages posted during those steps, such as handlers reacting to failed requests,
     * so assertions see the settled screen.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * The view must exist and be a TextView, otherwise the lookup fails with a
     * NullPointerException or a ClassCastException rather than an assertion message.
     */
    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** As a master row of the leaderboard sends it. */
    private static Intent master(Class<?> cls) {
        Intent intent = intent(cls);
        intent.putExtra("name", "大师甲");
        intent.putExtra("upk", "42");
        intent.putExtra("type", "14");
        intent.putExtra("img", "");
        intent.putExtra("etag", "");
        return intent;
    }

    @Test
    public void mingrenbangOpensOnTheTenIssueTab() {
        ActMingrenbang act = open(ActMingrenbang.class, intent(ActMingrenbang.class)); // as UrlRouter type 10
        // With a bare intent the ten-issue board is the tab shown, and its content area is visible
        // even though its data request fails.
        assertTrue(act.findViewById(R.id.iv_bang10).isSelected());
        assertEquals(View.VISIBLE, act.findViewById(R.id.content_dashi).getVisibility());
    }

    @Test
    public void leaderboardTabShowsAndTakesTheOpenParameter() {
        // A plain FragmentActivity hosts the tab, so only the fragment's own code runs, with none
        // of the main screen around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragMingrenbangV3 first = new FragMingrenbangV3();
        // commitNow attaches the fragment synchronously, so requireView() works right after; the
        // looper is idled for the work its view creation posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        ShadowLooper.idleMainLooper();
        assertTrue(first.requireView().findViewById(R.id.iv_bang10).isSelected());

        // ActMain's message 127 stores 4 (连中) before showing the tab
        AppPrefs.setOpenParamMingrenbang(4);
        // A new instance is added through replace so the stored parameter is read by a fragment
        // created after it was set.
        FragMingrenbangV3 tab = new FragMingrenbangV3();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
        ShadowLooper.idleMainLooper();
        assertTrue(tab.requireView().findViewById(R.id.iv_lianhong).isSelected());
        // Reading the parameter consumes it: it is back to 0, so the next time the tab opens it
        // starts on the ten-issue board again.
        assertEquals(0, AppPrefs.getOpenParamMingrenbang());
    }

    @Test
    public void dashiMoreShowsTheType() {
        Intent intent = intent(ActDashiMoreV3.class);
        intent.putExtra("type", "14"); // as ActDashiDetailV3's footer sends it
        intent.putExtra("typeDesc", "定位");
        ActDashiMoreV3 act = open(ActDashiMoreV3.class, intent);
        assertEquals("定位", text(act, R.id.menu_title));
        // The subtitle joins the ten-issue board label and the typeDesc extra, here "10期榜 - 定位".
        assertEquals("10期榜 - 定位", text(act, R.id.tv_subtitle));
    }

    @Test
    public void fansOpen() {
        ActMyFans fans = open(ActMyFans.class, intent(ActMyFans.class));
        // The title comes from a string resource, so it is compared against the same resource
        // rather than a literal.
        assertEquals(fans.getString(R.string.title_my_fans), text(fans, R.id.menu_title));
    }
}
