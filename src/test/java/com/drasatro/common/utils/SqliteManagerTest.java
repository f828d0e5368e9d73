package com.drasatro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local draw store (datadb.db) that the number sync writes and the draw screens read. */
@RunWith(RobolectricTestRunner.class)
public class SqliteManagerTest {
    /** Each test has its own app and files dir: the shared database follows it there. */
    @org.junit.Before
    public void useThisTestsDatabase() {
        com.drasatro.common.utils.DatabaseHelper.setDatabasePath(org.robolectric.RuntimeEnvironment.getApplication()
                .getExternalFilesDir("databases") + java.io.File.separator + "datadb.db");
    }


    private static ContentValues draw(String cissue, String num, long time) {
        ContentValues values = new ContentValues();
        values.put("cissue", cissue);
        values.put("issue", cissue.substring(2));
        values.put("sum", 0);
        values.put("one", num.substring(0, 1));
        values.put("two", num.substring(1, 2));
        values.put("three", num.substring(2, 3));
        values.put("four", num.substring(3, 4));
        values.put("five", num.substring(4, 5));
        values.put("pubtime", "2024-05-0" + num.charAt(0));
        values.put("time", String.valueOf(time));
        values.put("state", "0");
        return values;
    }

    @Test
    public void newDatabaseHasTheSummaryRowsAndStoresDrawsNewestFirst() {
        SqliteManager db = SqliteManager.getInstance();

        // the summary rows the sync only updates come with the database (assets/init_num.sql)
        ContentValues summary = new ContentValues();
        summary.put("data", "{\"num\":\"3 7 1 0 5 \"}");
        assertTrue(db.update("table_summary_tag", summary, "tag=?", new String[]{"num"}));
        assertEquals("{\"num\":\"3 7 1 0 5 \"}", db.queryString("table_summary_tag", "data", "where [tag] = \"num\""));

        assertTrue(db.insert("table_numberdomain", draw("2024120", "37105", 1714600000000L)));
        assertTrue(db.insert("table_numberdomain", draw("2024121", "40218", 1714700000000L)));
        assertEquals(1, db.queryCount("table_numberdomain", "where cissue=\"2024121\""));
        assertEquals("1714700000000",
                db.queryString("table_numberdomain", "time", "order by cast(cissue  as DECIMAL) desc"));
        // digits are numbers, so a pattern query can compare them
        assertEquals(1, db.queryCount("table_numberdomain", "where [one]=4 and [state]=0"));
    }
}
