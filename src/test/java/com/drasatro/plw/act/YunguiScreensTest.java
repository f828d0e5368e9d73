package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drasatro.common.utils.SessionCache;
import com.drasatro.lottery.bean.ChartSection;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.lottery.bean.OptionItem;
import com.drasatro.lottery.bean.PlayOption;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.SubGroup;
import com.drasatro.plw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The cloud-rule, smart-rule and strip-chart screens open from intents like the ones their
 * callers send (the backend is not reachable here: they survive the failed requests).
 */
@RunWith(RobolectricTestRunner.class)
public class YunguiScreensTest {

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

    /** A rule result as the rule screens parse it: one chart mark on issue 1001. */
    private static ResultItem rule(String name) {
        ResultItem item = new ResultItem();
        item.id = "7";
        item.regularId = "3";
        item.issue = "1001";
        item.countryIssue = "24100";
        item.baseIssue = "1001";
        item.num = "12345";
        item.name = name;
        item.groupName = "定位";
        item.groupSubDesc = name;
        item.result = "1357";
        item.hitCodes = "3";
        item.member = "0";
        item.regularList = new ArrayList<>();
        ChartSection section = new ChartSection();
        section.items = new ArrayList<>();
        OptionItem option = new OptionItem();
        option.id = "1001";
        option.name = "1";
        option.value = "0";
        section.items.add(option);
        item.regularList.add(section);
        return item;
    }

    @Test
    public void stripChartScreensOpen() {
        ActChangtiao changtiao = open(ActChangtiao.class, intent(ActChangtiao.class)); // ActMoreTool, ActionRouter
        assertEquals(changtiao.getString(R.string.title_changtiao), text(changtiao, R.id.menu_title));
        changtiao.findViewById(R.id.tv_tongji).performClick();
        assertEquals(ActChangtiaoTJ.class.getName(),
                shadowOf(changtiao).getNextStartedActivity().getComponent().getClassName());
        changtiao.findViewById(R.id.tv_wodezuhe).performClick();
        assertEquals(ActWodeZuhe.class.getName(),
                shadowOf(changtiao).getNextStartedActivity().getComponent().getClassName());

        Intent zuhe = intent(ActChangtiaoTJ.class); // as VipDialog opens the combination statistics
        zuhe.putExtra("type", "zhuhe");
        ActChangtiaoTJ tj = open(ActChangtiaoTJ.class, zuhe);
        assertTrue(tj.findViewById(R.id.tv_tab_zuhe).isSelected());

        ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/ct.png", "e1"));
        ArrayList<String> titles = new ArrayList<>();
        titles.add("百位长条");
        ArrayList<String> tags = new ArrayList<>();
        tags.add("2");
        Intent images = intent(CTImageActivity.class); // as ActChangtiao sends it
        images.putExtra("urls", urls);
        images.putExtra("titleArray", titles);
        images.putExtra("tags", tags);
        images.putExtra("currentPage", 0);
        CTImageActivity viewer = open(CTImageActivity.class, images);
        assertEquals("百位长条", text(viewer, R.id.tv_title));

        Intent detail = intent(CTDetailActivity.class); // as CTImageActivity sends it
        detail.putExtra("name", "百位长条");
        detail.putExtra("tag", "2");
        assertEquals("百位长条", text(open(CTDetailActivity.class, detail), R.id.tv_title));

        Intent leibie = intent(ActChangtiaoLeibie.class); // as ActChangtiao sends it
        leibie.putExtra("title", "百位长条");
        leibie.putExtra("type", "2");
        leibie.putExtra("isVip", "0");
        leibie.putExtra("showFromBottom", true);
        assertEquals("百位长条", text(open(ActChangtiaoLeibie.class, leibie), R.id.menu_title));

        ActChangtiaoUpload upload = open(ActChangtiaoUpload.class, intent(ActChangtiaoUpload.class));
        assertEquals(upload.getString(R.string.title_ct_upload), text(upload, R.id.menu_title));
        assertNotNull(open(ActWodeZuhe.class, intent(ActWodeZuhe.class)).findViewById(R.id.recyclerView));
    }

    @Test
    public void stripStatisticsHistoryScreensOpen() {
        Intent fine = intent(ActChangtiaoTJItemHistory.class); // as ActChangtiaoTJ sends it
        fine.putExtra("title", "和值 跨度");
        fine.putExtra("typeTag", "hezhi");
        fine.putExtra("type", "1");
        fine.putExtra("typeTagDesc", "跨度");
        fine.putExtra("typeName", "和值");
        fine.putExtra("count", 100);
        fine.putExtra("issue", "1001");
        fine.putExtra("open", "12345");
        fine.putExtra("dataSortType", 0);
        assertEquals("和值 跨度", text(open(ActChangtiaoTJItemHistory.class, fine), R.id.tv_title));

        Intent zuhe = intent(ActChangtiaoZuheTJItemHistory.class); // as ActChangtiaoTJ sends it
        zuhe.putExtra("title", "千个组合");
        zuhe.putExtra("item", "1");
        zuhe.putExtra("qian", "1,3,8");
        zuhe.putExtra("ge", "2,5");
        zuhe.putExtra("count", 100);
        zuhe.putExtra("showAdd", true);
        assertEquals("千个组合", text(open(ActChangtiaoZuheTJItemHistory.class, zuhe), R.id.tv_title));

        ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
        urls.add(new OSSImageAttrBean("http://127.0.0.1:9/tj.png", "e2"));
        Intent image = intent(ActCTTJImage.class); // as ActChangtiaoTJItemHistory sends it
        image.putExtra("urls", urls);
        image.putExtra("title", "和值");
        image.putExtra("backdesc", "和值 跨度");
        assertEquals("和值", text(open(ActCTTJImage.class, image), R.id.tv_title));
    }

    @Test
    public void cloudRuleScreensOpen() {
        ActYunguiV3 yungui = open(ActYunguiV3.class, intent(ActYunguiV3.class)); // ActMoreTool, ActionRouter
        assertNotNull(yungui.findViewById(R.id.viewPager));

        Intent history = intent(ActYunguiStaticsHistory.class); // as ActYunguiV3 sends it
        history.putExtra("groupName", "定位");
        history.putExtra("groupSubDesc", "千位");
        history.putExtra("regularId", "3");
        assertEquals("定位-千位", text(open(ActYunguiStaticsHistory.class, history), R.id.menu_title));

        ArrayList<ResultItem> list = new ArrayList<>();
        list.add(rule("千位"));
        Intent statics = intent(ActYunguiStaticsHistoryDetail.class); // as ActYunguiStaticsHistory sends it
        statics.putExtra("lst", list);
        statics.putExtra("index", 0);
        ActYunguiStaticsHistoryDetail staticsDetail = open(ActYunguiStaticsHistoryDetail.class, statics);
        assertEquals("12345", text(staticsDetail, R.id.regular_num));

        SubGroup group = new SubGroup(); // as ActYunguiV3's group header sends it
        group.title = "定位";
        group.code = "1001";
        group.children.add(rule("千位"));
        group.children.add(rule("百位"));
        Intent detail = intent(ActYunguiDetail.class);
        detail.putExtra("data", group);
        detail.putExtra("index", 1);
        assertEquals("百位", text(open(ActYunguiDetail.class, detail), R.id.menu_title));
    }

    @Test
    public void smartRuleScreensOpen() {
        ActZixuangui query = open(ActZixuangui.class, intent(ActZixuangui.class)); // ActMoreTool, VipDialog
        assertEquals(query.getString(R.string.title_zixuangui), text(query, R.id.menu_title));

        ArrayList<ResultItem> results = new ArrayList<>();
        results.add(rule("千位"));
        SessionCache.setCachedList(results); // as ActZixuangui.openResultPage hands them over
        Intent result = intent(ActZixuanguiResult.class);
        result.putExtra("title", "智能规");
        result.putExtra("msgID", 5);
        result.putExtra("condition", new PlayOption());
        assertEquals("智能规", text(open(ActZixuanguiResult.class, result), R.id.menu_title));

        SubGroup group = new SubGroup(); // as ActZixuanguiResult hands the group over
        group.code = "1001";
        group.subtitle = "24100";
        group.title = "1";
        group.children = results;
        SessionCache.setCurrentGroup(group);
        Intent detail = intent(ActZixuanguiDetail.class);
        detail.putExtra("index", 0);
        detail.putExtra("regularName", "对应规");
        assertNotNull(open(ActZixuanguiDetail.class, detail).findViewById(R.id.viewPager));

        ActFavoriteZhinenggui favorites = open(ActFavoriteZhinenggui.class, intent(ActFavoriteZhinenggui.class)); // ActMyCollection
        assertNotNull(favorites.findViewById(R.id.lv));
    }
}
