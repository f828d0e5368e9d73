/*
 * Builds the image viewer, its detail screen and the statistics image screen with the extras their
 * callers pass, and checks the title each one shows. The image URLs are on the local machine and
 * serve nothing, so the loads fail and the tests only prove the screens come up and read their
 * titles from the intent. A shared helper drives each activity to resumed and idles the main
 * looper before any view is read.
 */
package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The strip-chart image screens open from intents like the ones their callers send (the backend
 * is not reachable here: they survive the failed requests). The rule and strip-chart jobs are in
 * RuleJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class YunguiScreensTest {

    /**
     * setup() runs create, start and resume; idling the main looper afterwards lets posted
     * callbacks, including failed loads, finish before the title is read.
     */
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
    public void stripChartImageScreensOpen() {
        ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
        // Each entry pairs an image URL with a second string; the URL here cannot be loaded, so
        // nothing depends on an image arriving.
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/ct.png", "e1"));
        ArrayList<String> titles = new ArrayList<>();
        titles.add("百位长条");
        ArrayList<String> tags = new ArrayList<>();
        tags.add("2");
        // The urls, titleArray and tags lists are index-aligned, one entry per page; currentPage 0
        // selects the first page, whose title "百位长条" is the one expected.
        Intent images = intent(CTImageActivity.class); // as ActChangtiao sends it
        images.putExtra("urls", urls);
        images.putExtra("titleArray", titles);
        images.putExtra("tags", tags);
        images.putExtra("currentPage", 0);
        CTImageActivity viewer = open(CTImageActivity.class, images);
        assertEquals("百位长条", text(viewer, R.id.tv_title));

        // The detail screen gets the name and tag of a single page rather than the lists.
        Intent detail = intent(CTDetailActivity.class); // as CTImageActivity sends it
        detail.putExtra("name", "百位长条");
        detail.putExtra("tag", "2");
        assertEquals("百位长条", text(open(CTDetailActivity.class, detail), R.id.tv_title));
    }

    @Test
    public void stripStatisticsImageScreenOpens() {
        ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/tj.png", "e2"));
        // This screen takes a single title plus a backdesc string instead of a title list, and the
        // title shown is the "title" extra.
        Intent image = intent(ActCTTJImage.class); // as ActChangtiaoTJItemHistory sends it
        image.putExtra("urls", urls);
        image.putExtra("title", "和值");
        image.putExtra("backdesc", "和值 跨度");
        assertEquals("和值", text(open(ActCTTJImage.class, image), R.id.tv_title));
    }
}
