package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import android.widget.TextView;

import com.drasatro.lottery.bean.DigitCodeBean;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.fragment.FragCaiyouquanV3;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The community screens (feed tab, posts, comments) open from intents like the ones their callers
 * send. The backend is not reachable here: the screens must survive the failed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void yuceFanganShowsTypesAndPlanCount() {
        DigitCodeBean plan = new DigitCodeBean();
        plan.typeCode = "14";
        plan.qianNumbers.add(3);
        ArrayList<DigitCodeBean> items = new ArrayList<>();
        items.add(plan);
        Intent intent = intent(ActPostYuceFangan.class);
        intent.putExtra("data", items); // as ActPostMianshen sends it

        ActPostYuceFangan act = open(ActPostYuceFangan.class, intent);

        ListView types = act.findViewById(R.id.lvTypeTag);
        assertTrue(types.getAdapter().getCount() >= 25);
        assertEquals(act.getString(R.string.str_xiugaifangan),
                ((TextView) act.findViewById(R.id.menu_title)).getText().toString());
        // the plan request fails here: the count still shows saved/max
        assertEquals("1/5", ((TextView) act.findViewById(R.id.tvConfirmNum)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.qian_2_tick).getVisibility());
    }

    @Test
    public void commentShowsPostFromPostinfo() {
        IssueInfo post = new IssueInfo();
        post.rid = "1001";
        post.content = "本期看好 3 和 8";
        post.commentTimes = "2";
        post.userBean = new UserBean();
        post.userBean.name = "彩友甲";
        Intent intent = intent(ActComment.class);
        intent.putExtra("backDesc", "彩友圈"); // as FragCaiyouquanV3 sends it
        intent.putExtra("postinfo", post.toJson());

        ActComment act = open(ActComment.class, intent);

        assertEquals("本期看好 3 和 8", ((TextView) act.findViewById(R.id.tv_post_content)).getText().toString());
        assertEquals("彩友甲", ((TextView) act.findViewById(R.id.tv_post_user)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_comment_input).getVisibility());
    }

    @Test
    public void commentWithOnlyRidWaitsForThePost() {
        Intent intent = intent(ActComment.class);
        intent.putExtra("rid", "1001"); // as trend/ConfirmDialog sends it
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
        ActMoreComment act = open(ActMoreComment.class, intent);
        assertEquals(act.getString(R.string.more_comment_title),
                ((TextView) act.findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void galleryExploreShowsTheImages() {
        ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/a.png", "a"));
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/b.png", "b"));
        Intent intent = intent(ActGalleryExplore.class);
        intent.putExtra("urls", urls); // as ActContactMsg sends it
        intent.putExtra("currentPage", 1);
        ActGalleryExplore act = open(ActGalleryExplore.class, intent);
        ViewPager pager = act.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void galleryLocalExploreCountsThePaths() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add("/sdcard/none1.png");
        paths.add("/sdcard/none2.png");
        paths.add("/sdcard/none3.png");
        Intent intent = intent(ActGalleryLocalExplore.class);
        intent.putExtra("paths", paths); // as ActPostLaomuji sends it
        intent.putExtra("currentPage", 0);
        ActGalleryLocalExplore act = open(ActGalleryLocalExplore.class, intent);
        assertEquals("1/3", ((TextView) act.findViewById(R.id.menu_title)).getText().toString());
        assertEquals(3, ((ViewPager) act.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void channelEditListsMyAndTypeChannels() {
        Intent intent = intent(ActCircleChannelEdit.class);
        intent.putExtra("selected", -1); // as FragCaiyouquanV3 sends it
        ActCircleChannelEdit act = open(ActCircleChannelEdit.class, intent);
        RecyclerView list = act.findViewById(R.id.recyclerView);
        // two section headers plus the channels
        assertTrue(list.getAdapter().getItemCount() > 2);
    }

    @Test
    public void caiyouquanFragmentShowsChannelTabs() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        FragCaiyouquanV3 fragment = new FragCaiyouquanV3(); // as ActMain's community tab creates it
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = fragment.getView().findViewById(R.id.tab_layout);
        assertTrue(tabs.getTabCount() > 0);
        assertNotNull(((ViewPager) fragment.getView().findViewById(R.id.viewPager)).getAdapter());
    }

    @Test
    public void circleFilterOpensWithTheSearch() {
        Intent intent = intent(ActCircleFilter.class);
        intent.putExtra("issue", "2024001"); // as ChannelBaseFragment's filter dialog sends it
        intent.putExtra("type", "1");
        intent.putExtra("subTag", "");
        intent.putExtra("isDashi", "0");
        intent.putExtra("newestIssue", "第2024001期");
        ActCircleFilter act = open(ActCircleFilter.class, intent);
        assertNotNull(act.findViewById(R.id.refreshList));
    }

    @Test
    public void postScreensOpen() {
        for (Class<? extends Activity> cls : Arrays.asList(ActPostLaomuji.class, ActPostTugui.class, ActPostTuzhi.class)) {
            Intent intent = intent(cls);
            intent.putExtra("title", "第2024001期"); // as FragCaiyouquanV3's post dialog sends it
            Activity act = open(cls, intent);
            assertNotNull(act.findViewById(R.id.btn_post));
        }
    }

    @Test
    public void mianshenPostStartsThePlanEditor() {
        Intent intent = intent(ActPostMianshen.class);
        intent.putExtra("title", "第2024001期");
        ActPostMianshen act = open(ActPostMianshen.class, intent);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActPostYuceFangan.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void searchCircleOpensOnHotMasters() {
        ActSearchCircle act = open(ActSearchCircle.class, intent(ActSearchCircle.class)); // as ActMoreTool starts it
        assertEquals(act.getString(R.string.str_search_circle_hot),
                ((TextView) act.findViewById(R.id.tv_list_title)).getText().toString());
    }
}
