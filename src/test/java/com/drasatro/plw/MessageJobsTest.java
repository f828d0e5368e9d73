/*
 * Checks that messages from other users, the assistant and the administrators reach a signed-in
 * user, end to end. LauncherDriver starts the app from the launcher against the stub backend. A
 * second user is made through direct server calls and acts on the first user's post. The tests
 * then read the me tab counters, the system and my-message lists, the assistant list, the admin
 * chat and favourites through the UI, and check where the web pages send the session token. The
 * private helpers read what a screen shows by walking its view tree, taking only visible views in
 * child order.
 */
package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.act.ActContactMsg;
import com.drasatro.plw.act.ActDream;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActMoreTool;
import com.drasatro.plw.act.ActMyMsg;
import com.drasatro.plw.act.ActSystemMsg;
import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.act.ActXiaomishu;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ui.recycler.MRefreshListView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages a user gets from others, the assistant and the administrators, read from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * User A signs in through the UI, and user B, made through the server paths, follows A and
     * comments twice. The stub then publishes draws and administrator replies, and each count and
     * list is checked on the screen where a user would see it.
     */
    @Test
    public void followAndCommentsDrawsAndChatReachTheUser() throws Exception {
        LauncherDriver app = new LauncherDriver(null);
        try {
            ActMain main = app.toMain();
            app.signIn("13800000341", "彩友甲");
            // The signed-in user's id and token, in the {upk, token} form that call() takes.
            String[] a = {UserManager.getUserId(), UserManager.getUserToken()};
            // A posts through the app's own HttpClient form upload; the empty file list makes it a
            // text-only post, which B then comments on.
            Map<String, String> post = new HashMap<>();
            post.put("upk", a[0]);
            post.put("token", a[1]);
            post.put("deviceType", "1");
            post.put("deviceId", "test");
            post.put("content", "下期看好 3 和 8");
            HttpClient.upload(ApiUrls.getFormPostUrl(), post, "files", Collections.<File>emptyList());

            // user B, on his own phone: follows A and comments twice on A's post
            String[] b = app.otherUser("13800000342", "彩友乙");
            // A's post is the only one on the server, so the first row of B's list is that post;
            // its rid is the target of both comments.
            String rid = app.call(ApiUrls.getItemPostListUrl(), b, new JSONObject()).getJSONObject("result").getJSONArray("data")
                    .getJSONObject(0).getJSONObject("postinfo").getString("rid");
            // This is B's follow of A; the state "1" checked here is the answer the later notices
            // depend on.
            assertEquals("1", app.call(ApiUrls.getModifyAttsUrl(), b, new JSONObject().put("toUpk", a[0]).put("actionType", "1")).getString("state"));
            app.call(ApiUrls.getSetPostCommentUrl(), b, new JSONObject().put("rid", rid).put("comment", "同意，8 很热"));
            app.call(ApiUrls.getSetPostCommentUrl(), b, new JSONObject().put("rid", rid).put("comment", "3 已经遗漏 12 期"));

            // the me tab counts them after its next sync (on coming back to it): the welcome and
            // the follow notices, two messages
            backTo(app, R.id.wo_setting);
            // The me tab total waits for the sync; 4 is two system notices (welcome and follow)
            // plus two comment messages, the split checked just below.
            assertTrue(app.runUntil(10000, () -> "4".equals(text(main, R.id.wo_tips))));
            // Leaving the me tab and coming back re-shows it; text() gives "" for a hidden view,
            // so a hidden counter would fail the equality checks.
            app.tap(R.id.region_shouye);
            app.tap(R.id.region_wo);
            assertEquals("2", text(main, R.id.tv_my_msg_count));
            assertEquals("2", text(main, R.id.tv_system_msg_count));

            app.tap(R.id.wo_system_msg);
            // The notice list fills in asynchronously, so the follow notice is awaited before the
            // texts are read.
            assertTrue(app.runUntil(10000, () -> texts(app.top()).contains("彩友乙 关注了你")));
            List<String> notices = texts(app.top());
            assertTrue(app.top() instanceof ActSystemMsg);
            // indexOf gives screen order, so the follow notice must be drawn above the welcome
            // notice.
            assertTrue(notices.indexOf("彩友乙 关注了你") < notices.indexOf("欢迎加入排列五彩友圈"));
            // The request count is taken before leaving, so that only requests made after coming
            // back are searched for the summary sync.
            int shown = app.server.requests().size();
            app.top().finish();
            app.runUntil(3000, () -> app.top() instanceof ActMain);
            // Opening the notices marked them read, so the system counter is hidden as soon as the
            // main screen is back.
            assertEquals(View.GONE, main.findViewById(R.id.tv_system_msg_count).getVisibility());
            // the summary sync that coming back starts has stored its counts before 我的消息 opens
            assertTrue(app.runUntil(10000, () -> app.server.requests().subList(shown, app.server.requests().size())
                    .contains("summary/v1/get/summary") && app.backgroundIdle()));

            app.tap(R.id.wo_my_msg);
            assertTrue(app.runUntil(10000, () -> texts(app.top()).contains("3 已经遗漏 12 期")));
            List<String> mine = texts(app.top());
            assertTrue(app.top() instanceof ActMyMsg);
            // Each of B's two comments brings one notice line, so that line occurs exactly twice.
            assertEquals(2, Collections.frequency(mine, "彩友乙 评论了你的帖子"));
            assertTrue(mine.indexOf("3 已经遗漏 12 期") < mine.indexOf("同意，8 很热"));   // newest first
            int read = app.server.requests().size();
            app.top().finish();
            // The wait ends at the first summary request made after leaving; runFor then gives its
            // answer a second to be applied before the counters are checked.
            app.runUntil(5000, () -> app.server.requests().subList(read, app.server.requests().size()).contains("summary/v1/get/summary"));
            app.runFor(1000);
            // read, and still read after the sync that coming back starts
            assertEquals(View.GONE, main.findViewById(R.id.tv_my_msg_count).getVisibility());
            // With all four counted messages read, the me tab total is hidden too.
            assertEquals(View.GONE, main.findViewById(R.id.wo_tips).getVisibility());

            // two draws: the assistant (更多工具 → 小秘书) tells of each, newest first
            app.server.draw("12345");
            // Two draws on the stub give the assistant two messages to list.
            app.server.draw("67890");
            // The assistant screen is reached as a user does: home tab, the more-tools button,
            // then its row.
            app.tap(R.id.region_shouye);
            app.tap(R.id.btn_more_tool);
            app.tap(R.id.layout_xms);
            assertTrue(app.runUntil(10000, () -> texts(app.top()).contains("开奖号码 12345")));
            List<String> sec = texts(app.top());
            assertTrue(app.top() instanceof ActXiaomishu);
            // A draw's heading must come before the 12345 number line; for the other draw, only
            // its number line must be shown.
            assertTrue(sec.indexOf("第2024302期开奖") < sec.indexOf("开奖号码 12345"));
            assertTrue(sec.contains("开奖号码 67890"));
            // Finishing the assistant screen returns to the more-tools screen, where the help page
            // row is.
            app.top().finish();
            app.runUntil(3000, () -> app.top() instanceof ActMoreTool);

            // the chat with the administrators, from the link of a help page (一键定制)
            app.tap(R.id.layout_yjdz);
            // The page's WebView is found by walking the window's view tree.
            WebView web = findWebView(app.top().getWindow().getDecorView());
            assertTrue(app.top() instanceof ActWebView);
            // The chat link goes straight to the page's WebViewClient, as if the page had followed
            // it, because Robolectric's WebView loads no real pages.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "drasatro://sixin");
            // Waits for both the chat screen and its enabled send button, so the taps below reach
            // a ready chat.
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActContactMsg && app.top().findViewById(R.id.tv_send).isEnabled()));
            Activity chat = app.top();
            View list = chat.findViewById(R.id.recyclerView);
            app.tap(R.id.tv_send);   // nothing typed: nothing is sent
            ((EditText) chat.findViewById(R.id.et_input)).setText("请问冷热号怎么看？");
            // The typed text is sent, and the list shows it once the send has gone through.
            app.tap(R.id.tv_send);
            assertTrue(app.runUntil(10000, () -> texts(list).contains("请问冷热号怎么看？")));
            assertTrue(row(list, "请问冷热号怎么看？").contains("未读"));   // the user's own side, the one with a read mark

            // A small PNG is written to the app cache, so that the picker can return a real file
            // URI.
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chart.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            app.tap(R.id.iv_photo);
            // The photo button starts an intent that no activity of the app takes, so the driver
            // keeps it in outside; the first entry is that picker.
            LauncherDriver.Entry picker = app.outside.get(0);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            // answer() passes RESULT_OK and the file URI to the chat's onActivityResult, pausing
            // and resuming the chat around it as the picking app's return would.
            app.answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            app.tap(R.id.tv_send);
            // The picture message counts as sent once an iv_icon0 view is shown in the list.
            assertTrue(app.runUntil(10000, () -> shows(list, R.id.iv_icon0)));
            // One text and one picture make exactly two chat sends; the earlier tap with nothing
            // typed added none.
            assertEquals(2, app.server.requests().stream().filter(p -> p.equals("form/v3/fasong/sixin")).count());

            // The stub adds an administrator reply to A's chat, and the open chat is given up to
            // 15 s to show it.
            app.server.adminReply(a[0], "您好，看走势图的冷热栏即可");
            assertTrue(app.runUntil(15000, () -> texts(list).contains("您好，看走势图的冷热栏即可")));
            // the answer on the administrator's side, without a mark; he has read what came before it
            assertTrue(app.runUntil(5000, () -> row(list, "请问冷热号怎么看？").contains("已读")));
            // The reply row is the administrator's side, so it has no read mark at all.
            assertFalse(row(list, "您好，看走势图的冷热栏即可").contains("已读"));

            // an answer while the user is away counts on the me tab, not on 我的消息, which does not list it
            chat.finish();
            // The chat, help page and more-tools screens are finished one at a time, each waited
            // for.
            app.runUntil(3000, () -> app.top() instanceof ActWebView);
            app.top().finish();
            app.runUntil(3000, () -> app.top() instanceof ActMoreTool);
            app.top().finish();
            // The reply is added while the chat is closed, so only the next sync can count it.
            app.server.adminReply(a[0], "还有问题随时留言");
            app.runUntil(3000, () -> app.top() instanceof ActMain);
            app.tap(R.id.region_wo);
            backTo(app, R.id.wo_setting);
            // The me tab total is 1: the reply is the only unread message.
            assertTrue(app.runUntil(10000, () -> "1".equals(text(main, R.id.wo_tips))));
            app.tap(R.id.region_shouye);
            app.tap(R.id.region_wo);
            // The my-message row shows no count, because that list does not include chat replies.
            assertEquals("", text(main, R.id.tv_my_msg_count));
        } finally {
            app.stop();
        }
    }

    /**
     * 一键定制's page and, from its link, the chat with the administrators: neither takes plain-http parts
     * into its https page; an app address among the page's parts opens only this app's own screen; the
     * chat's help page sends the session token to its own site only.
     */
    @Test
    public void webPagesKeepTheSessionToTheirSite() throws Exception {
        // The javadoc above gives the three rules; each is checked on the live screens that a
        // signed-in user reaches.
        LauncherDriver app = new LauncherDriver(null);
        try {
            app.toMain();
            app.signIn("13800000345", "彩友丙");
            app.tap(R.id.region_shouye);
            app.tap(R.id.btn_more_tool);
            app.tap(R.id.layout_yjdz);
            Activity page = app.top();
            assertTrue(page instanceof ActWebView);
            WebView web = findWebView(page.getWindow().getDecorView());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            WebViewClient client = shadowOf(web).getWebViewClient();
            // An app address among the page's parts is handed to shouldInterceptRequest, which
            // must start an intent limited to this package.
            client.shouldInterceptRequest(web, "scplw://biz/jm");
            // peekNextStartedActivity reads the intent without taking it, so the driver's next run
            // still puts it on its stack and opens ActDream.
            assertEquals(page.getPackageName(), shadowOf(page.getApplication()).peekNextStartedActivity().getPackage());
            assertTrue(app.runUntil(3000, () -> app.top() instanceof ActDream));
            app.top().finish();
            // page is compared by identity, so the same ActWebView instance must be back on top.
            app.runUntil(3000, () -> app.top() == page);

            client.shouldOverrideUrlLoading(web, "drasatro://sixin");
            assertTrue(app.runUntil(10000, () -> app.top() instanceof ActContactMsg));
            WebView help = app.top().findViewById(R.id.web);
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, help.getSettings().getMixedContentMode());
            shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "https://news.other.example/page?tokenflag=1");
            // A link to another site is loaded exactly as given, with no token appended.
            assertEquals("https://news.other.example/page?tokenflag=1", shadowOf(help).getLastLoadedUrl());
            shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "https://static.app.example/document/help/vip.html?tokenflag=1");
            // On the help page's own site, the link keeps its tokenflag and gets the session token
            // appended as a token parameter.
            assertEquals("https://static.app.example/document/help/vip.html?tokenflag=1&token=" + UserManager.getUserToken(),
                    shadowOf(help).getLastLoadedUrl());
        } finally {
            app.stop();
        }
    }

    /** Opens the screen behind the me tab's row and comes back from it. */
    /** 我的收藏 → 帖子 lists what the user favourited and removes it (the smart-rule tab: RuleJobsTest). */
    @Test
    public void collectionsListAFavouritedPostAndRemoveIt() throws Exception {
        LauncherDriver app = new LauncherDriver(null);
        try {
            app.toMain();
            // The poster is made through the server paths, not the UI; the driver's own user signs
            // in afterwards as the one who favourites.
            String[] a = app.otherUser("13800000343", "彩友甲");
            Map<String, String> post = new HashMap<>();
            post.put("upk", a[0]);
            post.put("token", a[1]);
            post.put("deviceType", "1");
            post.put("deviceId", "other-device");
            post.put("content", "千位看大");
            HttpClient.upload(ApiUrls.getFormPostUrl(), post, "files", Collections.<File>emptyList());
            app.signIn("13800000344", "彩友乙");
            String[] b = {UserManager.getUserId(), UserManager.getUserToken()};
            // The only post on the server is the first row of the list, and its rid is the one to
            // favourite.
            String rid = app.call(ApiUrls.getItemPostListUrl(), b, new JSONObject()).getJSONObject("result").getJSONArray("data")
                    .getJSONObject(0).getJSONObject("postinfo").getString("rid");
            // The favourite is set through the server, so the favourites screen has exactly one
            // row to show.
            app.call(ApiUrls.getChangeFavoriteStatusUrl(), b, new JSONObject().put("rid", rid).put("status", "1"));

            app.tap(R.id.region_wo);
            app.tap(R.id.wo_collection);
            app.tap(R.id.item_post);
            assertTrue(app.runUntil(10000, () -> texts(app.top()).contains("千位看大")));
            // The content view does not take long clicks itself, so the walk climbs its parents to
            // the row that does.
            View row = app.top().getWindow().getDecorView().findViewById(R.id.content);
            while (!row.isLongClickable()) row = (View) row.getParent();
            row.performLongClick();
            // button1 is the dialog's positive button; pressing it confirms the removal.
            app.topDialog().findViewById(android.R.id.button1).performClick();
            assertTrue(app.runUntil(10000, () -> !texts(app.top()).contains("千位看大")));
            // The server's favourite list for this user is empty afterwards, so the removal
            // reached the backend and not only the screen.
            assertEquals(0, app.call(ApiUrls.getFavoritePostListUrl(), b, new JSONObject()).getJSONObject("result").getJSONArray("data").length());
        } finally {
            app.stop();
        }
    }

    /**
     * Opens the screen behind a me-tab row and finishes it at once, waiting up to 3 s for the same
     * main activity to return to the top.
     */
    private static void backTo(LauncherDriver app, int row) {
        Activity main = app.top();
        app.tap(row);
        app.top().finish();
        app.runUntil(3000, () -> app.top() == main);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A view that is not VISIBLE reads as "", so a hidden counter and an empty one compare the
        // same.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The texts shown under the activity's window, in screen order. */
    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view is skipped with all its children; buttons and edit fields are
        // TextViews too, so their texts are collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts of the list's row that shows text. */
    private static List<String> row(View list, String text) {
        // Only rows the RecyclerView currently holds as children are searched, so a row that has
        // scrolled out is not found.
        RecyclerView rows = ((MRefreshListView) list).getRecyclerView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> row = texts(rows.getChildAt(i));
            if (row.contains(text)) return row;
        }
        // When no row has the text, an empty list is returned, so contains() checks on it give
        // false instead of throwing.
        return new ArrayList<>();
    }

    /** Whether a view with that id shows under root. */
    private static boolean shows(View root, int id) {
        // isShown also requires every ancestor to be visible and the view to be attached to a
        // window.
        if (root.getId() == id && root.isShown()) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), id)) return true;
        }
        return false;
    }

    private static WebView findWebView(View view) {
        // The search is depth first and returns the first WebView in child order, or null when the
        // tree has none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
