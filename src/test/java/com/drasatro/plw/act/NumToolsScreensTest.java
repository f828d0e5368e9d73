package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.utils.SqliteManager;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.R;
import com.drasatro.plw.act.jiangbiao.ActNum;
import com.drasatro.plw.act.search.ActMainSearchNumResult;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.DreamSearchHistory;

import org.json.JSONArray;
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

    /** A few past draws in the local table, as a sync would leave them. */
    private static void storeDraws(int count) {
        for (int i = 1; i <= count; i++) {
            int[] d = {i % 10, (i * 3) % 10, (i * 7) % 10, (i * 9) % 10, (i * 5) % 10};
            ContentValues values = new ContentValues();
            values.put("cissue", String.valueOf(25000 + i));
            values.put("issue", String.valueOf(9000 + i));
            values.put("sum", d[0] + d[1] + d[2] + d[3]);
            values.put("one", d[0]);
            values.put("two", d[1]);
            values.put("three", d[2]);
            values.put("four", d[3]);
            values.put("five", d[4]);
            values.put("pubtime", String.format("2025-01-%02d", i));
            values.put("time", i);
            SqliteManager.getInstance().insert("table_numberdomain", values);
        }
    }

    @Test
    public void drawTableAndToolsMenuOpen() {
        storeDraws(12);
        ActMoreTool tools = open(ActMoreTool.class, intent(ActMoreTool.class)); // FragPLW
        assertEquals(tools.getString(R.string.main_application_tool), text(tools, R.id.menu_title));
        assertEquals(View.GONE, tools.findViewById(R.id.layout_qxc).getVisibility());

        ActNum num = open(ActNum.class, intent(ActNum.class)); // FragPLW, ActMoreTool, ActMainSearchNumResult, ActionRouter(11)
        assertEquals(num.getString(R.string.search_text5), text(num, R.id.tv_drop));
        assertNotNull(num.findViewById(R.id.recyclerView1));

        ActKongbaiChangtiao blank = open(ActKongbaiChangtiao.class, intent(ActKongbaiChangtiao.class)); // ActMoreTool
        assertEquals(blank.getString(R.string.main_blank_title), text(blank, R.id.menu_title));
        assertEquals(String.valueOf(AppPrefs.getKongbaiIssueCount()), text(blank, R.id.item_issue));
    }

    @Test
    public void numberSearchScreensOpen() {
        Intent home = intent(ActMainSearchNumResult.class); // FragPLW search box
        home.putExtra("keyword", "12");
        home.putExtra("from", 1);
        home.putExtra("xian", false);
        ActMainSearchNumResult main = open(ActMainSearchNumResult.class, home);
        assertEquals(main.getString(R.string.search_result_detail_title, "12"), text(main, R.id.search_content));

        Intent pattern = intent(SearchResultActivity.class); // SearchConditionView, ActMainSearchNumResult
        pattern.putExtra("type", 2);
        pattern.putExtra("keyword", "12XX");
        pattern.putExtra("from", 12);
        SearchResultActivity result = open(SearchResultActivity.class, pattern);
        assertEquals("12XX", text(result, R.id.tv_search));
        assertTrue(result.findViewById(R.id.tv_grid14).isEnabled());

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

    @Test
    public void reductionListAndResultOpen() {
        SuoshuiStrategy strategy = new SuoshuiStrategy();
        strategy.desc = "定位 千位 1 2";
        strategy.selectedNumStr = "12";
        strategy.result = "1234 1256 2345";
        strategy.count = 3;
        AppPrefs.setSuoshuiStrategy(new JSONArray().put(strategy.toJson()).toString());

        ActSuoshuiList list = open(ActSuoshuiList.class, intent(ActSuoshuiList.class)); // ActMoreTool, ActionRouter(16)
        assertEquals(list.getString(R.string.suoshuilist_title), text(list, R.id.menu_title));
        assertEquals(1, ((android.widget.ListView) list.findViewById(R.id.lv)).getAdapter().getCount() - 1);

        Intent shown = intent(ActSuoshuiResult.class); // ActSuoshuiList row
        shown.putExtra("position", 0);
        ActSuoshuiResult result = open(ActSuoshuiResult.class, shown);
        assertEquals("3组", text(result, R.id.tv_val0));
        assertEquals(3, ((RecyclerView) result.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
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
    }
}
