package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.plw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The number-search screens the job tests do not reach open from intents like the ones their
 * callers send (the backend is not reachable here: they survive the failed requests).
 */
@RunWith(RobolectricTestRunner.class)
public class NumToolsScreensTest {
    /** Each test has its own app and files dir: the shared database follows it there. */
    @org.junit.Before
    public void useThisTestsDatabase() {
        com.drasatro.common.utils.DatabaseHelper.setDatabasePath(org.robolectric.RuntimeEnvironment.getApplication()
                .getExternalFilesDir("databases") + java.io.File.separator + "datadb.db");
    }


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
    public void numberSearchScreensOpen() {
        Intent sum = intent(SearchResultActivity.class); // SearchConditionView, 头尾合
        sum.putExtra("index", 5);
        sum.putExtra("name", "头尾合");
        sum.putExtra("keyword", "1");
        sum.putExtra("value", "22");
        sum.putExtra("from", 4);
        sum.putExtra("type", 2);
        SearchResultActivity combo = open(SearchResultActivity.class, sum);
        assertTrue(!combo.findViewById(R.id.tv_grid0).isEnabled());

        Intent more = intent(SearchMoreActivity.class); // ActNum: SearchMoreActivity.launch(this, 1, false, 1)
        more.putExtra("index", 1);
        more.putExtra("type", 2);
        SearchMoreActivity moreAct = open(SearchMoreActivity.class, more);
        assertEquals(moreAct.getString(R.string.search_more_title, moreAct.getString(R.string.plw)), text(moreAct, R.id.menu_title));
        assertTrue(((RecyclerView) moreAct.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
    }
}
