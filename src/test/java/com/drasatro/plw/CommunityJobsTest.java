package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.MessageWrapper;
import com.drasatro.plw.act.ActAsset;
import com.drasatro.plw.act.ActBlacklist;
import com.drasatro.plw.act.ActCircleFilter;
import com.drasatro.plw.act.ActComment;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActMyAtte;
import com.drasatro.plw.act.ActPostLaomuji;
import com.drasatro.plw.act.ActPostMianshen;
import com.drasatro.plw.act.ActPostYuceFangan;
import com.drasatro.plw.act.ActSearchCircle;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.dashi.ActDashiBangHistory;
import com.drasatro.plw.act.dashi.ActDashiBangHistoryDetail;
import com.drasatro.plw.act.dashi.ActDashiDetailV3;
import com.drasatro.plw.bean.zhanji.IssueRecord;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ui.recycler.MRefreshListView2;
import com.drasatro.plw.fragment.FragCaiyouquanV3;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The community and leaderboard jobs, from the launcher, with users A and B. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    private LauncherDriver app;

    @Before
    public void start() throws Exception {
        app = new LauncherDriver(null);
        app.toMain();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** A publishes a 免审 post with plans for the undrawn issue, as ActPostMianshen sends it. */
    private void publish(String[] user, String content, String dataJson) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("upk", user[0]);
        form.put("token", user[1]);
        form.put("deviceType", "1");
        form.put("deviceId", "other-device");
        form.put("content", content);
        form.put("tag", "1");
        form.put("subTag", "1");
        form.put("dataJson", dataJson);
        form.put("extContent", "");
        form.put("needPay", "0");
        assertEquals("1", new JSONObject(HttpClient.postMultipart(ApiUrls.getFormPostUrl(), form, "imgFiles", new ArrayList<>())).getString("state"));
    }

    /** Every text shown under root, one per line, and the posts of its lists (also those scrolled out of sight). */
    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView && root.isShown()) sb.append(((TextView) root).getText()).append('\n');
        if (root instanceof ListView && root.isShown()) {
            Adapter adapter = ((ListView) root).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof IssueInfo) {
                    sb.append(((IssueInfo) item).contentSpan != null ? ((IssueInfo) item).contentSpan : ((IssueInfo) item).content).append('\n');
                } else if (item instanceof MessageWrapper) {
                    sb.append(((MessageWrapper) item).entry.text).append('\n');
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    private String screen() {
        return texts(app.top().getWindow().getDecorView());
    }

    private String dialog() {
        return texts(app.topDialog().getWindow().getDecorView());
    }

    /** The first shown view carrying text under root. */
    private static View shown(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view showing text on the top screen (or the row around it) and lets the app settle. */
    private void tapText(String text) {
        View v = shown(app.top().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("not shown: " + text + " in\n" + screen());
        click(v);
    }

    /** Taps v, or the nearest view around it that takes taps, and lets the app settle. */
    private void click(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        app.runUntil(5000, LauncherDriver::noDialog);
    }

    /** The texts of the community channel on screen (the view pager's primary page, the one resumed). */
    private String feed() {
        View channel = channelView();
        return channel != null ? texts(channel) : "";
    }

    /** The view of the community channel on screen, or null. */
    private View channelView() {
        for (Fragment tab : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof FragCaiyouquanV3)) continue;
            for (Fragment channel : tab.getChildFragmentManager().getFragments()) {
                if (channel.isMenuVisible() && channel.isResumed() && channel.getView() != null) return channel.getView();
            }
        }
        return null;
    }

    /** Taps the row of list that shows text (as the list's item click). */
    private void tapRow(ListView list, String text) {
        clickRow(list, text);
        app.runUntil(3000, LauncherDriver::noDialog);
    }

    /** The item click of the row of list that shows text, without waiting for what it starts. */
    private void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!texts(list.getChildAt(i)).startsWith(text)) continue;
            int position = list.getFirstVisiblePosition() + i;
            list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            return;
        }
        throw new AssertionError("no row " + text + " in\n" + texts(list));
    }

    /** The back key on the top screen. */
    private void back() {
        android.app.Activity top = app.top();
        top.onBackPressed();
        app.runUntil(5000, () -> app.top() != top);
    }

    /** Taps the community channel tab with that name and waits for all the texts to show (or not). */
    private boolean channel(String name, String... texts) {
        TabLayout tabs = app.top().findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (!texts(tabs.getTabAt(i).view).contains(name)) continue;
            tabs.getTabAt(i).view.performClick();
        }
        return app.runUntil(5000, () -> {
            String feed = feed();
            for (String text : texts) if (!feed.contains(text)) return false;
            return true;
        });
    }

    @Test
    public void feedShowsPostsByChannelAndFollowedUsers() throws Exception {
        String[] a = app.otherUser("13800000021", "彩友甲");
        publish(a, "甲的头尾方案", "[{\"type\":\"1\",\"qian\":\"38\",\"ge\":\"05\"}]");
        publish(a, "甲的中肚方案", "[{\"type\":\"2\",\"bai\":\"12\",\"shi\":\"67\"}]");
        app.signIn("13800000022", "彩友乙");

        app.tap(R.id.region_caiyouquan);
        assertTrue(channel("头条", "[头尾] 千位：38", "[中肚] 百位：12"));
        assertTrue(channel("头尾", "[头尾] 千位：38"));
        assertFalse(feed().contains("[中肚] 百位：12"));
        assertTrue(channel("中肚", "[中肚] 百位：12"));
        assertFalse(feed().contains("[头尾] 千位：38"));
        assertFalse(channel("关注", "[中肚] 百位：12"));   // B follows nobody yet

        // B opens A's post, then A's page from the post, and follows him
        channel("头条", "[头尾] 千位：38");
        tapText("[头尾] 千位：38");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActComment));
        tapText("彩友甲");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActViewUser && screen().contains("[中肚] 百位：12")));   // his posts
        String fans = app.top().getString(R.string.format_view_user_fans, "1");
        app.tap(R.id.atte);
        assertTrue(app.runUntil(5000, () -> screen().contains(fans)));
        back();
        back();
        boolean followed = channel("关注", "[中肚] 百位：12", "[头尾] 千位：38");
        assertTrue(feed(), followed);
        // pulled down, the followed feed loads again and its header closes
        SmartRefreshLayout pull = ((MRefreshListView2) channelView().findViewById(R.id.refreshList)).getRefreshLayout();
        pull.autoRefresh();
        assertTrue(app.runUntil(5000, () -> pull.getState() == RefreshState.None && feed().contains("[中肚] 百位：12")));

        // 频道管理 → 编辑 → 头尾 leaves my channels; back, each channel after it shows its own posts
        app.tap(R.id.layout_action);
        tapText("编辑");
        tapText("头尾");
        back();
        assertTrue(feed(), channel("中肚", "[中肚] 百位：12"));
        assertFalse(feed().contains("[头尾] 千位：38"));
        assertTrue(channel("关注", "[中肚] 百位：12"));
        tapText("我的关注");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActMyAtte && screen().contains("彩友甲")));
    }

    @Test
    public void filterFindsThePostAndSearchFindsTheUser() throws Exception {
        String[] a = app.otherUser("13800000231", "彩友甲");
        publish(a, "定头 49", "[{\"type\":\"14\",\"dingQian\":\"49\"}]");
        publish(a, "定头 38", "[{\"type\":\"14\",\"dingQian\":\"38\"}]");
        publish(a, "杀尾 0", "[{\"type\":\"21\",\"shaGe\":\"0\"}]");
        app.signIn("13800000232", "彩友乙");
        app.tap(R.id.region_caiyouquan);
        assertTrue(channel("头条", "[杀尾]"));

        app.tap(R.id.head_view);   // 筛选帖子
        android.app.Dialog filter = app.topDialog();
        filter.findViewById(R.id.btn_search).performClick();   // nothing chosen: refused
        assertEquals("请选择类型搜索", ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.tv_item_2_1).performClick();   // 定千
        filter.findViewById(R.id.btn_search).performClick();
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActCircleFilter && screen().contains("[定头]")));
        assertFalse(screen().contains("[杀尾]"));
        // with the keyboard: Enter on the selected row opens its own post, not the one below (the list has a header)
        ListView posts = ((MRefreshListView2) app.top().findViewById(R.id.refreshList)).getListView();
        View row = shown(posts, "[定头] 38");
        while (row.getParent() != posts) row = (View) row.getParent();
        posts.requestFocus();
        posts.setSelection(posts.getPositionForView(row));
        app.runFor(100);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) app.top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActComment));
        assertTrue(screen(), screen().contains("定头 38"));
        back();
        tapText("[定头]");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActComment && screen().contains("定头 38")));
        back();
        back();

        // a nickname search from 更多工具 → 搜索
        app.tap(R.id.region_shouye);
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_search);
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActSearchCircle));
        ((EditText) app.top().findViewById(R.id.et_search)).setText("甲");
        app.tap(R.id.btn_search);
        assertTrue(app.runUntil(5000, () -> screen().contains("彩友甲")));
        assertFalse(screen().contains("彩友乙"));
        tapText(app.top().getString(R.string.str_jiaguanzhu));   // B follows A from the results
        assertTrue(app.runUntil(5000, () -> screen().contains(app.top().getString(R.string.search_result_item_add_already_atte))));
        String[] b = {UserManager.getUserId(), UserManager.getUserToken()};
        assertEquals("1", app.call(ApiUrls.getPublicUserInfoUrl(), b, new JSONObject().put("toUpk", a[0])).getJSONObject("result").getString("rel"));
    }

    /**
     * A's 定头 {3,8} and C's 定头 {3,5,8} for four draws: 31234 (both hit), 80000 (both), 51234 (A misses,
     * C hits), 82345 (both): A 3 hits, 1 miss, longest run 2, now 1; C 4 hits. Both stay on the
     * 10-issue board (more hits than misses) from 2024301 to 2024304. A then posts for 2024305.
     */
    private String[] masters() throws Exception {
        String[] a = app.otherUser("13800000271", "彩友甲");
        String[] c = app.otherUser("13800000273", "彩友丙");
        for (String num : new String[] {"31234", "80000", "51234", "82345"}) {
            publish(a, "定头 38", "[{\"type\":\"14\",\"dingQian\":\"38\"}]");
            publish(c, "定头 358", "[{\"type\":\"14\",\"dingQian\":\"358\"}]");
            app.server.draw(num);
        }
        publish(a, "定头 38", "[{\"type\":\"14\",\"dingQian\":\"38\"}]");
        return a;
    }

    /** The purchase sheet of a post with balance 0: its button sends to recharge (我的火柴). */
    private void toRecharge() {
        assertTrue(app.runUntil(5000, () -> app.topDialog() != null));
        TextView confirm = app.topDialog().findViewById(R.id.confirm);
        assertEquals(app.top().getString(R.string.str_huochaibuzuquchongzhi), confirm.getText().toString());
        confirm.performClick();
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActAsset));
    }

    @Test
    public void paidPostOfAMasterStaysLockedAndSendsToRecharge() throws Exception {
        String[] a = masters();   // A's post for 2024305 costs his 3 hits on the 10-issue board
        String rid = postsOf(a).getJSONObject(0).getJSONObject("postinfo").getString("rid");
        app.signIn("13800000262", "彩友乙");
        app.tap(R.id.region_caiyouquan);   // B finds it in the feed
        assertTrue(channel("头条", "查看3"));
        tapText("查看3");
        toRecharge();
        back();

        app.tap(R.id.region_mingren);   // and on the 定头 board, A's row for the next draw
        assertTrue(app.runUntil(5000, () -> screen().contains("彩友甲")));
        ListView groups = app.top().findViewById(R.id.lv_group);
        groups.setSelection(14);   // scrolls down to 定头
        app.runFor(500);
        tapRow(groups, "定头");
        assertTrue(app.runUntil(5000, () -> screen().contains("10期榜 - 定头")));
        tapText("查看3");
        toRecharge();

        String[] b = {UserManager.getUserId(), UserManager.getUserToken()};
        JSONObject post = postOf(b, rid);
        assertEquals("2", post.getString("payState"));
        assertEquals("", post.getString("content"));
        assertEquals("0", app.call(ApiUrls.getUserInfoUrl(), b, new JSONObject()).getJSONObject("result").getString("egg"));
    }

    @Test
    public void leaderboardRanksMastersByCheckedPlans() throws Exception {
        masters();
        app.signIn("13800000272", "彩友乙");
        app.tap(R.id.region_mingren);
        assertTrue(screen() + app.server.requests(), app.runUntil(5000, () -> screen().contains("彩友甲")));
        String board = screen();
        assertTrue(board, board.indexOf("彩友丙") < board.indexOf("彩友甲"));
        assertTrue(board, board.contains("近10期中4，最大连中4"));
        assertTrue(board, board.contains("近10期中3，最大连中2"));

        tapText("彩友甲");   // A's master page
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActDashiDetailV3 && screen().contains("近10期中3, 最大连中2")));
        assertTrue(screen().contains("75%"));
        List<String> trend = new ArrayList<>();   // his return rate by issue: 2024301 to 2024304, his one plan each
        for (IssueRecord r : (List<IssueRecord>) ReflectionHelpers.getField(app.top().findViewById(R.id.view_trend), "records")) {
            trend.add(r.countryIssue + ":" + r.returnRate);
        }
        assertEquals("[2024301:100.00, 2024302:100.00, 2024303:0.00, 2024304:100.00]", trend.toString());
        tapText("1次");   // 历史上榜, the 10-issue board: one run, 2024301 to 2024304
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActDashiBangHistory && screen().contains("第2024301期 - 第2024304期")));
        assertTrue(screen().contains("期龄4期"));
        tapText("第2024301期 - 第2024304期");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActDashiBangHistoryDetail && screen().contains("51234")));
        String record = screen();   // the four checked plans, newest first; the three A charged for are blank for B
        for (String num : new String[] {"82345", "51234", "80000", "31234"}) assertTrue(record, record.contains(num));
        assertTrue(record, record.contains("31234\n3 8") && record.indexOf("3 8") == record.lastIndexOf("3 8"));
        back();
        back();
        back();

        // D's 稳码 {2,7} hits 2135x, misses 1380x, hits 7513x and 2589x: on the 10-issue board after 2024305 and
        // from 2024307 to 2024308; his plans for 2024306 and 2024308 cost his hits then. E's 二字现 {13, 27},
        // 三字现 {135, 258}, 头尾合 {1, 7}, 中肚合 {1, 4, 6} and 死数 {9} each miss once: 2589x, 1380x, 7513x (0),
        // 2589x (3) and 2589x.
        String[] d = app.otherUser("13800000274", "彩友丁");
        String[] e = app.otherUser("13800000275", "彩友戊");
        for (String num : new String[] {"21350", "13800", "75130", "25890"}) {
            publish(d, "稳码 27", "[{\"type\":\"24\",\"wenma\":\"27\"}]");
            publish(e, "五种方案", "[{\"type\":\"12\",\"ren2\":\"13,27\"},{\"type\":\"13\",\"ren3\":\"135,258\"},"
                    + "{\"type\":\"22\",\"touWeiHe\":\"17\"},{\"type\":\"23\",\"zhongDuHe\":\"146\"},{\"type\":\"25\",\"sishu\":\"9\"}]");
            app.server.draw(num);
        }
        String[] b = {UserManager.getUserId(), UserManager.getUserToken()};
        for (String type : new String[] {"12", "13", "22", "23", "25"}) {
            JSONArray rows = app.call(ApiUrls.getDashiListUrl(), b, new JSONObject().put("type", type).put("bangType", "10"))
                    .getJSONObject("result").getJSONArray("data");
            assertEquals(type, "彩友戊", rows.getJSONObject(0).getJSONObject("userinfo").getString("name"));
            assertEquals(type, "3:1", rows.getJSONObject(0).getJSONObject("info").getString("zhong") + ":" + rows.getJSONObject(0).getJSONObject("info").getString("cuo"));
        }
        ListView groups = app.top().findViewById(R.id.lv_group);
        groups.setSelection(24);   // scrolls down to 稳码
        app.runFor(500);
        clickRow(groups, "死数");   // E's group, and at once D's: the ranking shown is the last one tapped
        tapRow(groups, "稳码");
        assertTrue(app.runUntil(5000, () -> screen().contains("10期榜 - 稳码") && screen().contains("彩友丁")));
        assertTrue(screen(), screen().contains("近10期中3，最大连中2"));
        tapText("彩友丁");
        // his page opens on 稳码 and loads its menu on create and on resume: 战绩 is tapped once both loads are shown
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActDashiDetailV3 && screen().contains("稳码 近10期中3 最大连中2")
                && app.backgroundIdle() && shadowOf(Looper.getMainLooper()).isIdle() && LauncherDriver.noDialog()));
        tapText("战绩");
        assertTrue(app.runUntil(5000, () -> screen().contains("2次")));
        tapText("2次");   // two runs on the 10-issue board, newest first
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActDashiBangHistory && screen().contains("第2024305期 - 第2024305期")));
        tapText("第2024307期 - 第2024308期");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActDashiBangHistoryDetail && screen().contains("25890")));
        record = screen();   // that run's two issues only: 2024308 (blank, he charged for it) and 2024307
        assertTrue(record, record.contains("75130\n2 7") && record.indexOf("2 7") == record.lastIndexOf("2 7"));
        assertFalse(record, record.contains("2024306") || record.contains("2024305"));
    }

    /** A's posts as anyone sees them on his page, newest first. */
    private JSONArray postsOf(String[] user) throws Exception {
        return app.call(ApiUrls.getUserPostUrl(), user, new JSONObject().put("toUpk", user[0]).put("count", "0"))
                .getJSONObject("result").getJSONArray("data");
    }

    /** The shown views under root whose whole text is text, in screen order. */
    private static List<View> exact(View root, String text, List<View> found) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) exact(((ViewGroup) root).getChildAt(i), text, found);
        }
        return found;
    }

    /** The community's 发布 → agree → a kind of post. */
    private void startPost(int kind) {
        tapText("发布");
        android.app.Dialog kinds = app.topDialog();
        ((android.widget.CheckBox) kinds.findViewById(R.id.checkbox)).setChecked(true);
        kinds.findViewById(kind).performClick();
        app.runUntil(3000, () -> false);
    }

    /** The post screen says 发布成功; its 确定 leads back to the community. */
    private void published() {
        assertTrue(app.runUntil(5000, () -> app.topDialog() != null && dialog().contains("发布成功")));
        click(exact(app.topDialog().getWindow().getDecorView(), "确定", new ArrayList<>()).get(0));
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActMain));
    }

    /** Whether the picture view shows a loaded picture whose middle is mostly red (or blue). */
    private static boolean drawn(View image, boolean red) {
        android.graphics.drawable.Drawable d = ((ImageView) image).getDrawable();
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return (red ? Color.red(p) : Color.blue(p)) > 200 && (red ? Color.blue(p) : Color.red(p)) < 60;
    }

    /** The feed row around the post showing text. */
    private View row(String text) {
        for (Fragment tab : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            for (Fragment channel : tab.getChildFragmentManager().getFragments()) {
                View v = channel.isMenuVisible() && channel.getView() != null ? shown(channel.getView(), text) : null;
                while (v != null && v.findViewById(R.id.iv_image0) == null) v = (View) v.getParent();
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Opens the 主攻 or 重点 dialog of that button of the plan editor, taps the digits and 确定. */
    private void choose(int button, String... digits) {
        app.top().findViewById(button).performClick();
        View dialog = app.topDialog().getWindow().getDecorView();
        for (String d : digits) exact(dialog, d, new ArrayList<>()).get(0).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
        app.runUntil(3000, LauncherDriver::noDialog);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishPostsWithPlansAndText() throws Exception {
        app.signIn("13800000241", "彩友甲");
        app.tap(R.id.region_caiyouquan);
        assertTrue(channel("头条", "筛选帖子"));
        startPost(R.id.tag_mianshen);   // 免审预测 opens the plan editor on 头尾: 千位 {3,8}, 个位 {0,5}
        assertTrue(app.top() instanceof ActPostYuceFangan);
        View decor = app.top().getWindow().getDecorView();
        click(exact(decor, "3", new ArrayList<>()).get(0));
        click(exact(decor, "8", new ArrayList<>()).get(0));
        click(exact(decor, "0", new ArrayList<>()).get(1));
        click(exact(decor, "5", new ArrayList<>()).get(1));
        app.tap(R.id.add);
        assertEquals(screen(), "1/5", ((TextView) app.top().findViewById(R.id.tvConfirmNum)).getText().toString());
        app.tap(R.id.btnConfirm);
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActPostMianshen));
        app.tap(R.id.btn_post);
        published();
        assertTrue(channel("头条", "[头尾] 千位：38  个位：05"));

        // the plan is published for this draw: a second plan post has four of its five plans left
        startPost(R.id.tag_mianshen);
        assertTrue(app.runUntil(5000, () -> "0/4".equals(((TextView) app.top().findViewById(R.id.tvConfirmNum)).getText().toString())));
        // it opens on 中肚: 百位 {1,2,3} with 主攻 12 and 重点 1, 十位 {6,7,8} with 主攻 67 and 重点 6
        decor = app.top().getWindow().getDecorView();
        for (String d : new String[] {"1", "2", "3"}) click(exact(decor, d, new ArrayList<>()).get(0));
        for (String d : new String[] {"6", "7", "8"}) click(exact(decor, d, new ArrayList<>()).get(1));
        choose(R.id.bai_btn1, "1", "2");
        choose(R.id.bai_btn2, "1");
        choose(R.id.shi_btn1, "6", "7");
        choose(R.id.shi_btn2, "6");
        assertTrue(screen(), screen().contains("百位：123\n主12\n重1\n十位：678\n主67\n重6\n"));
        app.tap(R.id.add);
        app.tap(R.id.btnConfirm);
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActPostMianshen));
        app.tap(R.id.btn_post);
        published();
        assertTrue(feed(), channel("头条", "[中肚] 百位：123 主攻：12 重点：1  十位：678 主攻：67 重点：6"));

        startPost(R.id.tag_laomuji);   // 老母鸡: a post of text and pictures, refused while empty
        assertTrue(app.top() instanceof ActPostLaomuji);
        app.tap(R.id.btn_post);
        assertTrue(dialog().contains(app.top().getString(R.string.str_post_laomuji_empty)));
        app.topDialog().dismiss();
        ((EditText) app.top().findViewById(R.id.content)).setText("今晚看好大号，千位8");
        // with two pictures, a red and a blue one, picked in the system picker from the add cell
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(((RecyclerView) app.top().findViewById(R.id.recyclerView)).getChildAt(0));
        Intent picked = new Intent();
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + (color & 0xFF) + ".png");
            Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (picked.getClipData() == null) picked.setClipData(ClipData.newRawUri("", Uri.fromFile(png)));
            else picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(png)));
        }
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(0).intent.getAction());
        app.answer(app.outside.get(0), Activity.RESULT_OK, picked);
        app.tap(R.id.btn_post);
        published();
        assertTrue(channel("老母鸡", "今晚看好大号，千位8"));
        // both pictures are drawn in the post's row
        assertTrue(app.runUntil(15000, () -> drawn(row("今晚看好大号").findViewById(R.id.iv_image0), true)
                && drawn(row("今晚看好大号").findViewById(R.id.iv_image1), false)));

        // the user's page dates both his posts as the feed does (month-day hour:minute)
        String[] me = {UserManager.getUserId(), UserManager.getUserToken()};
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            long time = Long.parseLong(postsOf(me).getJSONObject(i).getJSONObject("postinfo").getString("time"));
            dates.add(new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(new Date(time)));
        }
        assertTrue(feed().contains(dates.get(0)));
        tapText("今晚看好大号");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActComment));
        tapText("彩友甲");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActViewUser && screen().contains("今晚看好大号")));
        assertTrue(screen(), screen().contains(dates.get(0)) && screen().contains(dates.get(1)));
    }

    @Test
    public void commentRateFavouriteReportAndBlacklist() throws Exception {
        String[] a = app.otherUser("13800000251", "彩友甲");
        publish(a, "定头 38", "[{\"type\":\"14\",\"dingQian\":\"38\"}]");
        String rid = postsOf(a).getJSONObject(0).getJSONObject("postinfo").getString("rid");
        app.signIn("13800000252", "彩友乙");
        app.tap(R.id.region_caiyouquan);
        assertTrue(channel("头条", "[定头]"));

        tapText("赞 0");   // B rates A's post
        assertTrue(app.runUntil(3000, () -> "1".equals(postOf(a, rid).optString("goodTimes"))));

        tapText("[定头]");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActComment));
        app.tap(R.id.btn_send);   // the comment rules come first, once
        ((TextView) app.topDialog().findViewById(R.id.btn_ok)).performClick();
        app.tap(R.id.btn_send);   // nothing typed: refused here
        assertEquals(app.top().getString(R.string.str_comment_empty), ShadowToast.getTextOfLatestToast());
        for (String text : new String[] {"看好定头3", "8也不错"}) {
            ((EditText) app.top().findViewById(R.id.et_comment)).setText(text);
            app.tap(R.id.btn_send);
            assertTrue(app.runUntil(5000, () -> screen().contains(text)));
        }
        View row = shown(app.top().getWindow().getDecorView(), "看好定头3");
        while (row.findViewById(R.id.tv_zan) == null) row = (View) row.getParent();
        TextView zan = row.findViewById(R.id.tv_zan);
        click(zan);   // B likes the first comment
        assertTrue(app.runUntil(3000, () -> "1".equals(zan.getText().toString())));
        JSONArray seen = app.call(ApiUrls.getPostCommentListUrl(), a, new JSONObject().put("rid", rid).put("time", "0")).getJSONArray("data");
        assertEquals(2, seen.length());   // A sees both, by B
        assertEquals("彩友乙", seen.getJSONObject(0).getJSONObject("info").getJSONObject("userinfo").getString("name"));

        app.tap(R.id.tv_post_favorite);
        assertEquals(app.top().getString(R.string.str_shoucang_success), ShadowToast.getTextOfLatestToast());
        String[] b = {UserManager.getUserId(), UserManager.getUserToken()};
        JSONArray favourites = app.call(ApiUrls.getFavoritePostListUrl(), b, new JSONObject()).getJSONObject("result").getJSONArray("data");
        assertEquals(1, favourites.length());
        assertEquals(rid, favourites.getJSONObject(0).getString("rid"));
        app.tap(R.id.tv_post_report);
        assertEquals(app.top().getString(R.string.str_comment_report_success), ShadowToast.getTextOfLatestToast());

        // B blacklists A from his page, finds him in the settings' 黑名单 and takes him off again
        app.tap(R.id.tv_post_user);
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActViewUser));
        app.tap(R.id.tv_blacklist);
        assertEquals(app.top().getString(R.string.view_user_blacklisted), ShadowToast.getTextOfLatestToast());
        back();
        back();
        app.tap(R.id.region_wo);
        app.tap(R.id.wo_setting);
        app.tap(R.id.blacklist);
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActBlacklist && screen().contains("彩友甲")));
        app.tap(R.id.btn_remove);
        app.topDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(app.runUntil(5000, () -> !screen().contains("彩友甲")));
        assertEquals(0, app.call(ApiUrls.getBlacklistListUrl(), b, new JSONObject()).getJSONObject("result").getJSONArray("data").length());
    }

    private JSONObject postOf(String[] user, String rid) {
        try {
            return app.call(ApiUrls.getPostItemUrl(), user, new JSONObject().put("rid", rid)).getJSONObject("result").getJSONObject("postinfo");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
