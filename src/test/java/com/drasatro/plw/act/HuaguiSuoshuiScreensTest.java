package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The number reduction editor (智能缩水) opens a stored strategy from an intent like the one its list
 * sends.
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
