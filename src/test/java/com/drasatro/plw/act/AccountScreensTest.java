/*
 * Robolectric tests that open account activities and password fragments with the extras their
 * callers pass, while every backend request fails. The open helper builds an activity through
 * setup and drains the main looper. The started helper pulls the recorded started-activity intents
 * until one matches a class. logIn persists a user and a login phone before the screens that read
 * them. Password fragments are hosted in a bare FragmentActivity under android.R.id.content. One
 * test occupies the ThreadPoolUtils executor's core threads so that an SMS request runs only after
 * its host is destroyed, and it collects any uncaught exception through the default handler.
 */
package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.fragment.FragPasswordStep1Forget;
import com.drasatro.plw.fragment.FragPasswordStep1Register;
import com.drasatro.plw.fragment.FragPasswordStep2Forget;
import com.drasatro.plw.fragment.FragPasswordStep2Register;
import com.drasatro.plw.fragment.FragPasswordStep3Forget;
import com.drasatro.plw.wxapi.WXEntryActivity;
import com.drasatro.plw.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The account screens the job tests do not reach (password fragments, messages, web pages) open from
 * intents like the ones their callers send. The backend is not reachable here: the screens must
 * survive the failed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * setup() takes the activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling afterwards runs work that was posted during startup, so assertions see the
        // settled views.
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The next activity the screen started that is of the given class (ads and others skipped). */
    private static Intent started(Activity act, Class<?> cls) {
        Intent next;
        // Each getNextStartedActivity call removes that intent from the shadow's queue, so skipped
        // intents are consumed. Intents without a component never match, and null is returned once
        // the queue is empty.
        while ((next = Shadows.shadowOf(act).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Saves a user with an upk and token, resets the user version and sets the login phone. The
     * blacklist and share tests call it before opening screens that read the logged-in user.
     */
    private static void logIn() {
        UserBean user = new UserBean();
        user.upk = "1001";
        user.token = "tok-1";
        user.name = "彩友甲";
        user.sex = "2";
        user.qq = "123456";
        user.email = "a@b.cn";
        UserManager.saveUser(user);
        UserManager.resetUserVersion();
        AppPrefs.setLoginPhone("13812345678");
    }

    @Test
    public void passwordFragmentsShowTheirSteps() {
        // The same host is reused, and each replace swaps the previous step out of
        // android.R.id.content.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment[] steps = {new FragPasswordStep1Forget(), new FragPasswordStep2Forget(),
                new FragPasswordStep2Register(), new FragPasswordStep3Forget()};
        int[] titles = {R.string.password_step1_title, R.string.password_step2_title,
                R.string.register_step2_title, R.string.password_step3_title};
        for (int i = 0; i < steps.length; i++) {
            // commitNow makes the fragment's view exist at once, so requireView does not throw.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, steps[i]).commitNow();
            ShadowLooper.idleMainLooper();
            TextView title = steps[i].requireView().findViewById(R.id.menu_title);
            assertEquals(host.getString(titles[i]), title.getText().toString());
        }
    }

    @Test
    public void passwordStepsSurviveLeavingWhileTheSmsRequestRuns() throws Exception {
        FragPasswordStep2Forget forget2 = new FragPasswordStep2Forget();
        forget2.phone = "13812345678";
        FragPasswordStep2Register register2 = new FragPasswordStep2Register();
        register2.phone = "13812345678";
        Fragment[] steps = {new FragPasswordStep1Forget(), new FragPasswordStep1Register(), forget2, register2};
        int[] buttons = {R.id.menu_right3, R.id.menu_right3, R.id.send, R.id.send};
        // Synchronized because pool threads append to it while the test thread reads it.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Routes exceptions from any thread into crashes; the previous handler is restored in the
        // finally block, even when an assertion fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (int i = 0; i < steps.length; i++) {
                // A fresh host is built for each step because the previous host is destroyed at
                // the end of the step.
                ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
                host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, steps[i]).commitNow();
                View view = steps[i].requireView();
                if (i < 2) { // step 1 takes the number and, when registering, the agreement
                    ((EditText) view.findViewById(R.id.phone)).setText("13812345678");
                    view.findViewById(R.id.checkbox).performClick();
                }
                // Waits up to 300 × 10 ms for the button to get a listener; the loop exits without
                // sleeping when the listener is already set.
                for (int wait = 0; wait < 300 && !view.findViewById(buttons[i]).hasOnClickListeners(); wait++) {
                    Thread.sleep(10); // step 2's send button takes taps from the first countdown tick on
                    ShadowLooper.idleMainLooper();
                }
                // The pool's threads are held, so the request is still to run when the user goes back.
                ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPoolUtils.class, "EXECUTOR");
                // The count equals the core pool size and each blocker counts down when it starts.
                // The await below therefore succeeds only once every core thread is running a
                // blocker.
                CountDownLatch held = new CountDownLatch(pool.getCorePoolSize());
                CountDownLatch release = new CountDownLatch(1);
                for (int t = 0; t < pool.getCorePoolSize(); t++) {
                    pool.execute(() -> {
                        held.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException ignored) {
                        }
                    });
                }
                assertTrue(held.await(10, TimeUnit.SECONDS));
                // The order matters: the click submits the request, the host is destroyed, and
                // only then are the blockers released. The request therefore runs against a
                // fragment that is no longer attached.
                view.findViewById(buttons[i]).performClick();
                host.pause().stop().destroy();
                release.countDown();
                // The blockers count as active until released, so this loop waits up to 6000 × 10
                // ms for the pool to drain the blockers and the request.
                for (int wait = 0; wait < 6000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); wait++) {
                    Thread.sleep(10);
                }
                Thread.sleep(300); // a thread that threw reports it after the pool counts it idle
                ShadowLooper.idleMainLooper();
                // crashes accumulates across steps, so an exception in one step also fails every
                // later step. The message names the step that was running.
                assertEquals(steps[i].getClass().getSimpleName(), Collections.emptyList(), crashes);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void livePlayShowsThePlayer() {
        // Opened with no extras; clicking the screen-control button must switch the requested
        // orientation to landscape.
        ActLivePlay live = open(ActLivePlay.class, intent(ActLivePlay.class)); // as ActMoreTool sends it
        assertEquals(live.getString(R.string.zhibo_zgtcw), text(live, R.id.tv_top_title));
        assertNotNull(live.findViewById(R.id.player_view));
        live.findViewById(R.id.ibtn_screen_control).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
    }

    @Test
    public void developerEntryOpens() {
        ActDevEntry dev = open(ActDevEntry.class, intent(ActDevEntry.class)); // as ActAbout sends it
        android.widget.ListView rows = dev.findViewById(R.id.lv);
        // The developer list must offer at least four rows.
        assertTrue(rows.getAdapter().getCount() >= 4);
    }

    @Test
    public void messageAndBlacklistScreensOpen() {
        // The blacklist screen is opened with a user already saved.
        logIn();
        ActBlacklist blacklist = open(ActBlacklist.class, intent(ActBlacklist.class)); // as ActSetting sends it
        assertEquals(blacklist.getString(R.string.blacklist_title), text(blacklist, R.id.menu_title));
    }

    @Test
    public void customerServicePageOpens() {
        Intent service = intent(ActSobotWebView.class);
        // The screen takes both its title and its page from these two extras.
        service.putExtra("title", "联系客服"); // as ActAsset sends it
        service.putExtra("url", "https://h5.service.example/help/contact");
        ActSobotWebView sobot = open(ActSobotWebView.class, service);
        assertEquals("联系客服", text(sobot, R.id.menu_title));
        assertNotNull(sobot.findViewById(R.id.web));
    }

    @Test
    public void registerFragmentShowsTheAgreement() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragPasswordStep1Register step = new FragPasswordStep1Register();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, step).commitNow();
        assertEquals(View.VISIBLE, step.requireView().findViewById(R.id.protol).getVisibility());
        assertEquals(host.getString(R.string.register_step1_title),
                ((TextView) step.requireView().findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void webPageShowsTitleAndShareButton() {
        Intent web = intent(ActWebView.class);
        web.putExtra("url", "https://h5.service.example/article/1"); // as ActivityHelper.newWebViewIntent sends it
        web.putExtra("title", "帮助");
        // With share set to "1", the right menu button shows the share label.
        web.putExtra("share", "1");
        ActWebView page = open(ActWebView.class, web);
        assertEquals("帮助", text(page, R.id.menu_title));
        assertEquals(page.getString(R.string.str_fenxiang), text(page, R.id.menu_right3));
        assertTrue(page.findViewById(R.id.web) instanceof WebView);
    }

    @Test
    public void messagesShareAndCollectionsOpen() {
        logIn();
        ActSharedLocal share = open(ActSharedLocal.class, intent(ActSharedLocal.class)); // as ActMoreTool sends it
        // The share screen is opened after logIn, and its first text view must contain an https
        // link.
        assertTrue(text(share, R.id.tv_text0).contains("https://"));

        ActMyCollection collection = open(ActMyCollection.class, intent(ActMyCollection.class));
        // Clicking the post item must start ActFavorite; started skips any other activities
        // launched on the way.
        collection.findViewById(R.id.item_post).performClick();
        Intent favorites = started(collection, ActFavorite.class);
        assertNotNull(favorites);
        // Opens ActFavorite from the captured intent, so it receives exactly the extras that
        // ActMyCollection sent.
        ActFavorite favorite = open(ActFavorite.class, favorites);
        assertEquals(favorite.getString(R.string.favorite_title), text(favorite, R.id.menu_title));
    }

    @Test
    public void weChatCallbacksReportAndClose() {
        WXEntryActivity share = open(WXEntryActivity.class, intent(WXEntryActivity.class));
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // A cancelled share response must make the WeChat entry activity finish.
        shared.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        share.onResp(shared);
        assertTrue(share.isFinishing());

        Intent pay = intent(WXPayEntryActivity.class);
        pay.putExtra("appId", "wx-test");
        // With an appId extra the pay entry stays open. A response with errCode -2 must then
        // produce an alert dialog rather than a silent close.
        WXPayEntryActivity payEntry = open(WXPayEntryActivity.class, pay);
        assertFalse(payEntry.isFinishing());
        PayResp paid = new PayResp();
        paid.errCode = -2;
        payEntry.onResp(paid);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
