package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.GLWActivity;
import com.drasatro.plw.act.glw.GLWListActivity;
import com.drasatro.plw.act.glw.GLWListCompareActivity1;
import com.drasatro.plw.act.glw.GLWListDetailActivity1;
import com.drasatro.plw.act.glw.GLWSelectActivity;
import com.drasatro.plw.act.glw.GlwResultActivity;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.component.trend.GLWViewLayoutView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.content.Article;
import app.content.Section;

/**
 * The filter king screens open from intents like the ones their callers send (ActMoreTool and
 * VipDialog open the select screen, which opens the filter and the notes; the notes open the
 * detail, the comparison and the result viewer).
 */
@RunWith(RobolectricTestRunner.class)
public class GlwScreensTest {

    @After
    public void clearShared() {
        NumberFilter.backupPeriod = null;
        NumberFilter.periodList = null;
        NumberFilter.currentPeriod = null;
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

    /** Waits for the background work of a screen (RxManager io threads) to post its result. */
    private static void waitFor(Activity act, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(text(act, id)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, text(act, id));
    }

    /** A saved five-digit note over three imported numbers, keeping those whose digits sum to 10. */
    private static Article note(int index, String url) {
        Section.Cell cell = new Section.Cell();
        cell.setStart(5);
        cell.setTitle("ABCDE");
        cell.setValues("10");
        cell.setInvert(1);
        Section section = new Section();
        section.setType(-2);
        section.setName("五位");
        section.setCount(1);
        section.setCells(new ArrayList<>(Collections.singletonList(cell)));
        Article article = new Article();
        article.setIndex(index);
        article.setType(2);
        article.setDescription("笔记" + index);
        article.setUrl(url);
        article.setCount(2);
        article.setTimestamp(System.currentTimeMillis());
        article.setSection(section);
        article.setActive(true);
        return article;
    }

    @Test
    public void selectScreenShowsBothFilters() {
        GLWSelectActivity act = open(GLWSelectActivity.class, intent(GLWSelectActivity.class));
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_label0).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_label2).getVisibility());
    }

    @Test
    public void filterScreenOpensTypePanelOrConditionPanel() {
        // tv_label0 of the select screen: the number type is chosen first in the type panel
        Intent pick = intent(GLWActivity.class);
        pick.putExtra("first", true);
        pick.putExtra("type", 2);
        pick.putExtra("all", false);
        pick.putExtra("from", 1);
        GLWActivity four = open(GLWActivity.class, pick);
        assertEquals(View.VISIBLE, four.findViewById(R.id.view_type).getVisibility());

        // tv_label2: five digits, the condition panel opens at once
        Intent all = intent(GLWActivity.class);
        all.putExtra("first", true);
        all.putExtra("type", 2);
        all.putExtra("all", true);
        all.putExtra("from", 1);
        GLWActivity five = open(GLWActivity.class, all);
        assertTrue(text(five, R.id.tv_title).startsWith(five.getString(R.string.glw_label16)));
        assertEquals(View.VISIBLE, five.findViewById(R.id.view_conf).getVisibility());
        assertEquals(View.VISIBLE, five.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void notesListOpens() {
        Intent list = intent(GLWListActivity.class);
        list.putExtra("type", 2);
        list.putExtra("all", true);
        GLWListActivity act = open(GLWListActivity.class, list);
        assertEquals(act.getString(R.string.glw_list_title), text(act, R.id.tv_title));
        assertEquals(View.VISIBLE, act.findViewById(R.id.refreshList).getVisibility());
    }

    @Test
    public void detailAndCompareComputeTheSavedNotes() throws InterruptedException {
        NumberFilter.backupPeriod = note(7, "12340,11111,55000");
        Intent detail = intent(GLWListDetailActivity1.class);
        detail.putExtra("id", 7);
        detail.putExtra("position", 0);
        GLWListDetailActivity1 act = open(GLWListDetailActivity1.class, detail);
        waitFor(act, R.id.tv_result, act.getString(R.string.glw_detail_result, 2));

        NumberFilter.periodList = new ArrayList<>(Arrays.asList(note(1, "12340,11111,55000"), note(2, "55000,19000,99999")));
        GLWListCompareActivity1 compare = open(GLWListCompareActivity1.class, intent(GLWListCompareActivity1.class));
        // intersection of {12340, 55000} and {55000, 19000}
        waitFor(compare, R.id.tv_result, compare.getString(R.string.glw_compare_label18, 1));
    }

    @Test
    public void resultViewerShowsTheNumbers() {
        // callers (the notes, the result panel) start it from their own activity
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GlwResultActivity.start(caller, Arrays.asList("12345", "67890"), "");
        Intent started = shadowOf(caller).getNextStartedActivity();
        GlwResultActivity act = open(GlwResultActivity.class, started);
        GLWViewLayoutView viewer = act.findViewById(R.id.view_item);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals(2, viewer.getDataSource().size());
    }
}
