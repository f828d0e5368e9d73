/*
 * Robolectric tests that open the community activities with the extras their callers pass, while
 * every backend request fails. The open helper drives each activity through setup and drains the
 * main looper. Each test then checks a title, an adapter count or a required view. Passing these
 * tests means each screen must cope without backend data, using only what its intent carries.
 */
package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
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
import java.util.Arrays;

/**
 * The community screens (feed tab, posts, comments) open from intents like the ones their callers
 * send. The backend is not reachable here: the screens must survive the failed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    /**
     * setup() runs create through resume, and idling afterwards lets startup work that was posted
     * finish before the checks.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void commentWithOnlyRidWaitsForThePost() {
        Intent intent = intent(ActComment.class);
        intent.putExtra("rid", "1001"); // as trend/ConfirmDialog sends it
        // With only a rid and no post data, the activity must stay open and show the comment
        // title.
        ActComment act = open(ActComment.class, intent);
        assertTrue(!act.isFinishing());
        assertEquals(act.getString(R.string.str_comment_title),
                ((TextView) act.findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void moreCommentOpens() {
        Intent intent = intent(ActMoreComment.class);
        intent.putExtra("rid", "1001"); // as ActComment sends it
        intent.putExtra("upk", "u1");
        // rid and upk are the two extras this screen is opened with.
        ActMoreComment act = open(ActMoreComment.class, intent);
        assertEquals(act.getString(R.string.more_comment_title),
                ((TextView) act.findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void galleryExploreShowsTheImages() {
        ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
        // Two images give the pager two pages, so the adapter count must be 2.
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/a.png", "a"));
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/b.png", "b"));
        Intent intent = intent(ActGalleryExplore.class);
        intent.putExtra("urls", urls); // as ActContactMsg sends it
        // currentPage 1 selects the second image, and the pager must start there.
        intent.putExtra("currentPage", 1);
        ActGalleryExplore act = open(ActGalleryExplore.class, intent);
        ViewPager pager = act.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void galleryLocalExploreCountsThePaths() {
        ArrayList<String> paths = new ArrayList<>();
        // The files do not exist; the adapter still counts every path.
        paths.add("/sdcard/none1.png");
        paths.add("/sdcard/none2.png");
        paths.add("/sdcard/none3.png");
        Intent intent = intent(ActGalleryLocalExplore.class);
        intent.putExtra("paths", paths); // as ActPostLaomuji sends it
        // currentPage 0 with three paths gives the title "1/3": the page index plus one, over the
        // number of paths.
        intent.putExtra("currentPage", 0);
        ActGalleryLocalExplore act = open(ActGalleryLocalExplore.class, intent);
        assertEquals("1/3", ((TextView) act.findViewById(R.id.menu_title)).getText().toString());
        assertEquals(3, ((ViewPager) act.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void channelEditListsMyAndTypeChannels() {
        Intent intent = intent(ActCircleChannelEdit.class);
        // selected -1 is the value this screen is opened with here.
        intent.putExtra("selected", -1); // as FragCaiyouquanV3 sends it
        ActCircleChannelEdit act = open(ActCircleChannelEdit.class, intent);
        RecyclerView list = act.findViewById(R.id.recyclerView);
        // two section headers plus the channels
        assertTrue(list.getAdapter().getItemCount() > 2);
    }

    @Test
    public void postScreensOpen() {
        // Both post screens receive the same title extra, and each must show a post button.
        for (Class<? extends Activity> cls : Arrays.asList(ActPostTugui.class, ActPostTuzhi.class)) {
            Intent intent = intent(cls);
            intent.putExtra("title", "第2024001期"); // as FragCaiyouquanV3's post dialog sends it
            Activity act = open(cls, intent);
            assertNotNull(act.findViewById(R.id.btn_post));
        }
    }
}
