package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.drasatro.plw.R;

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
