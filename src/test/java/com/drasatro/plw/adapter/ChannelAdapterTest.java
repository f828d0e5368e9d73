/*
 * Feeds the adapter server-shaped JSON pages and checks how its rows change. setData replaces the
 * list and appendData adds a later page, skipping posts whose rid is already shown. getLastTime
 * gives the time of the last post, the cursor for the next page. refreshItem swaps a post in place
 * by rid. setFeed places a recommended section after the followed posts: a title row with no item,
 * then the recommended posts.
 */
package com.drasatro.plw.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.drasatro.lottery.bean.CommunityFeed;
import com.drasatro.lottery.bean.HomeData2;
import com.drasatro.lottery.bean.IssueInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The community feed pages: a later page is appended without repeating posts already shown. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {

    /**
     * A new adapter is built before each test, so no rows carry over between tests.
     */
    private ChannelAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter needs a live activity, a parent view and a handler on the main looper, so a
        // real activity is set up first.
        adapter = new ChannelAdapter(activity, new FrameLayout(activity), new Handler(Looper.getMainLooper()));
    }

    /**
     * Arguments come in rid,time pairs: page("1","1000","2","900") yields two posts with state
     * "1"; an odd count throws ArrayIndexOutOfBoundsException on the missing time.
     */
    private static JSONObject page(String... ridAndTime) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < ridAndTime.length; i += 2) {
            data.put(new JSONObject().put("postinfo", new JSONObject()
                    .put("rid", ridAndTime[i]).put("time", ridAndTime[i + 1]).put("content", "帖子" + ridAndTime[i])));
        }
        return new JSONObject().put("state", "1").put("data", data);
    }

    @Test
    public void nextPageIsAppendedWithoutRepeatsAndPagesOnFromItsLastPost() throws Exception {
        adapter.setData(new HomeData2(page("1", "1000", "2", "900")));
        assertEquals(2, adapter.getPostCount());
        // The last time is taken from the last post of the page, "900", not the newest one.
        assertEquals("900", adapter.getLastTime());

        // the next page overlaps the first by one post (it was published meanwhile)
        adapter.appendData(new HomeData2(page("2", "900", "3", "800")));
        // Four posts arrived but rid 2 is already shown, so only rid 3 is added and the count is
        // 3.
        assertEquals(3, adapter.getCount());
        assertEquals("3", adapter.getItem(2).rid);
        assertEquals(ChannelAdapter.TYPE_POST, adapter.getItemViewType(2));
        assertEquals("800", adapter.getLastTime());

        // a fresh first page replaces the list
        adapter.setData(new HomeData2(page("9", "2000")));
        // setData discards the three earlier rows rather than merging them.
        assertEquals(1, adapter.getPostCount());
    }

    @Test
    public void reloadedPostTakesThePlaceOfTheShownOne() throws Exception {
        adapter.setData(new HomeData2(page("1", "1000", "2", "900")));
        IssueInfo bought = new IssueInfo();
        bought.rid = "2";
        bought.content = "购买后的内容";
        // The reloaded post has rid 2, so it replaces the second row: the count stays 2 and the
        // stored object is the very one passed in.
        adapter.refreshItem(bought);
        assertEquals(2, adapter.getCount());
        assertSame(bought, adapter.getItem(1));
    }

    @Test
    public void followFeedShowsItsRecommendedSectionsAfterTheFollowedPosts() throws Exception {
        JSONObject json = page("1", "1000");
        json.put("recommend", page("5", "700").getJSONArray("data"));
        adapter.setFeed(new CommunityFeed(json));
        // One followed post, one section title row and one recommended post make 3 rows.
        assertEquals(3, adapter.getCount());
        assertEquals(ChannelAdapter.TYPE_POST, adapter.getItemViewType(0));
        assertEquals(ChannelAdapter.TYPE_RECOMMEND_TITLE, adapter.getItemViewType(1));
        // The title row is a header only and carries no post.
        assertNull(adapter.getItem(1));
        assertEquals(ChannelAdapter.TYPE_RECOMMEND, adapter.getItemViewType(2));
        assertEquals("5", adapter.getItem(2).rid);
    }
}
