package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasatro.common.components.DrawingView;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawing board (画规) and the number reduction editor (智能缩水) open from intents like the ones
 * their callers send. The backend is not reachable here: the draw sync fails and the board is laid
 * out from the draws already stored.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaguiSuoshuiScreensTest {
    /** Each test has its own app and files dir: the shared database follows it there. */
    @org.junit.Before
    public void useThisTestsDatabase() {
        com.drasatro.common.utils.DatabaseHelper.setDatabasePath(org.robolectric.RuntimeEnvironment.getApplication()
                .getExternalFilesDir("databases") + java.io.File.separator + "datadb.db");
    }


    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void huaguiLaysOutStoredDrawsOnTheBoard() throws Exception {
        SqliteManager db = SqliteManager.getInstance();
        for (int i = 0; i < 12; i++) {
            ContentValues draw = new ContentValues();
            draw.put("cissue", String.valueOf(2024101 + i));
            draw.put("issue", String.valueOf(24101 + i));
            draw.put("sum", String.valueOf(i + 10));
            draw.put("one", String.valueOf(i % 10));
            draw.put("two", "3");
            draw.put("three", "7");
            draw.put("four", String.valueOf((i + 5) % 10));
            draw.put("five", "1");
            draw.put("pubtime", "2024-04-1" + (i % 10));
            draw.put("time", String.valueOf(1712000000000L + i));
            draw.put("state", "0");
            assertTrue(db.insert("table_numberdomain", draw));
        }

        // as ActMoreTool.openHuagui / ActionRouter send it: no extras
        ActHuagui act = Robolectric.buildActivity(ActHuagui.class, intent(ActHuagui.class)).setup().get();
        // the draw sync runs on a worker and fails without the backend; then the stored draws load
        for (int i = 0; i < 100 && act.drawItems.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        DrawingView board = act.findViewById(R.id.drawing_view);
        assertEquals(View.VISIBLE, board.getVisibility());
        // 12 stored draws, the next issue row and blank rows up to undoLimit
        assertEquals(12 + ActHuagui.undoLimit, act.drawItems.size());
        assertTrue(board.isReady());
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_size_color_clicker).getVisibility());
    }

    @Test
    public void suoshuiStartsANewStrategyAsFourPositions() {
        // as ActSuoshuiList's add button sends it: the next storage index, no strategy
        Intent intent = intent(ActSuoshui.class);
        intent.putExtra("index", 0);

        ActSuoshui act = Robolectric.buildActivity(ActSuoshui.class, intent).setup().get();

        assertEquals("四定", ((TextView) act.findViewById(R.id.menu_title)).getText().toString());
        ViewGroup content = act.findViewById(R.id.content);
        assertEquals(1, content.getChildCount());
        assertEquals(View.VISIBLE, content.getChildAt(0).findViewById(R.id.pos_D).getVisibility());
    }

    @Test
    public void suoshuiOpensAStoredStrategyAndCountsItsNumbers() {
        SuoshuiStrategy stored = new SuoshuiStrategy();
        stored.type = "XIAN";
        stored.subtype1 = 2;
        stored.desc = "二字现";
        stored.num1.add(1);
        stored.num1.add(2);
        // as ActSuoshuiList sends an item it shows: its storage index and the strategy's JSON
        Intent intent = intent(ActSuoshui.class);
        intent.putExtra("index", 0);
        intent.putExtra("SuoshuiStrategyBean", stored.toJson());

        ActSuoshui act = Robolectric.buildActivity(ActSuoshui.class, intent).setup().get();
        act.calculate(act.current, false);

        assertEquals("二字现", ((TextView) act.findViewById(R.id.menu_title)).getText().toString());
        // digits {1, 2} taken two at a time with repetition: 11 12 22
        assertEquals(3, act.current.count);
    }
}
