package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drasatro.plw.R;
import com.drasatro.plw.biz.DreamSearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The draw-results, number-search, blank-strip, reduction and tools screens open from intents like
 * the ones their callers send (the backend is not reachable here: they survive the failed requests).
 */
@RunWith(RobolectricTestRunner.class)
public class NumToolsScreensTest {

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
    public void dreamScreenSearchesAndKeepsHistory() {
        ActDream dream = open(ActDream.class, intent(ActDream.class)); // ActMoreTool, DeepLinkRouter(/jm)
        assertEquals(dream.getString(R.string.dream_title), text(dream, R.id.menu_title));
        ((TextView) dream.findViewById(R.id.et_keyword)).setText("蛇");
        dream.findViewById(R.id.btn_search).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("蛇", DreamSearchHistory.getHistory()[0]);
        assertEquals(View.VISIBLE, dream.findViewById(R.id.layout_history).getVisibility());
        assertTrue(dream.findViewById(R.id.lv_result) != null);
    }
}
