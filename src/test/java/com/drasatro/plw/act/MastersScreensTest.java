package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActDashiBangHistory;
import com.drasatro.plw.act.dashi.ActDashiBangHistoryDetail;
import com.drasatro.plw.act.dashi.ActDashiDetailV3;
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

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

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
        assertTrue(act.findViewById(R.id.iv_bang10).isSelected());
        assertEquals(View.VISIBLE, act.findViewById(R.id.content_dashi).getVisibility());
    }

    @Test
    public void leaderboardTabShowsAndTakesTheOpenParameter() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragMingrenbangV3 first = new FragMingrenbangV3();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        ShadowLooper.idleMainLooper();
        assertTrue(first.requireView().findViewById(R.id.iv_bang10).isSelected());

        // ActMain's message 127 stores 4 (连中) before showing the tab
        AppPrefs.setOpenParamMingrenbang(4);
        FragMingrenbangV3 tab = new FragMingrenbangV3();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
        ShadowLooper.idleMainLooper();
        assertTrue(tab.requireView().findViewById(R.id.iv_lianhong).isSelected());
        assertEquals(0, AppPrefs.getOpenParamMingrenbang());
    }

    @Test
    public void dashiMoreShowsTheType() {
        Intent intent = intent(ActDashiMoreV3.class);
        intent.putExtra("type", "14"); // as ActDashiDetailV3's footer sends it
        intent.putExtra("typeDesc", "定位");
        ActDashiMoreV3 act = open(ActDashiMoreV3.class, intent);
        assertEquals("定位", text(act, R.id.menu_title));
        assertEquals("10期榜 - 定位", text(act, R.id.tv_subtitle));
    }

    @Test
    public void dashiDetailShowsTheMaster() {
        ActDashiDetailV3 act = open(ActDashiDetailV3.class, master(ActDashiDetailV3.class));
        assertEquals("大师甲", text(act, R.id.name));
        assertNotNull(act.findViewById(R.id.lv_left));
    }

    @Test
    public void bangHistoryAndDetailShowTheMaster() {
        Intent intent = master(ActDashiBangHistory.class);
        intent.putExtra("typeDesc", "定位");
        intent.putExtra("bangType", "10");
        ActDashiBangHistory history = open(ActDashiBangHistory.class, intent);
        assertEquals("大师甲", text(history, R.id.name));

        Intent detailIntent = master(ActDashiBangHistoryDetail.class);
        detailIntent.putExtra("id", "7"); // as a history row sends it
        ActDashiBangHistoryDetail detail = open(ActDashiBangHistoryDetail.class, detailIntent);
        assertEquals("大师甲", text(detail, R.id.name));
    }

    @Test
    public void viewUserShowsThePageWithFollowButton() {
        Intent intent = intent(ActViewUser.class);
        intent.putExtra("upk", "42"); // as UrlRouter type 11 and the comment heads send it
        ActViewUser act = open(ActViewUser.class, intent);
        assertEquals(act.getString(R.string.title_view_user), text(act, R.id.menu_title));
        assertEquals(View.VISIBLE, act.findViewById(R.id.atte).getVisibility());
    }

    @Test
    public void followsAndFansOpen() {
        ActMyAtte atte = open(ActMyAtte.class, intent(ActMyAtte.class));
        assertEquals(atte.getString(R.string.title_my_atte), text(atte, R.id.menu_title));
        ActMyFans fans = open(ActMyFans.class, intent(ActMyFans.class));
        assertEquals(fans.getString(R.string.title_my_fans), text(fans, R.id.menu_title));
    }
}
