package com.drasatro.plw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.drasatro.plw.act.ActMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the app as Android does, from the manifest's launcher, with
 * the backend stand-in running. It agrees to the first-run privacy dialog, follows every activity
 * the app starts (the guide is closed with its start button, as a user does), selects each tab
 * of the main screen once, writes a PNG of each screen under target/screens/ and prints the
 * activities reached. Not a *Test, so surefire runs it only when named:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        LauncherDriver app = new LauncherDriver(new File("target/screens"));
        try {
            app.launch();
            Dialog privacy = app.topDialog();
            assertNotNull("the first run shows the privacy dialog", privacy);
            View agree = LauncherDriver.findByText(privacy.getWindow().getDecorView(),
                    privacy.getContext().getString(R.string.privacy_agree));
            assertNotNull("the privacy dialog has an agree button", agree);
            agree.performClick();

            // the splash waits for the ad query (or its 8 s timer), then hands over to AppStarter
            assertTrue("left the splash", app.runUntil(20000, () -> app.reached.contains("AppStarter")
                    && !(app.top() instanceof ActSplashWelcome)));
            // what a first run puts over the main screen is waited out (the ad screen) or closed
            // with its start button (the guide), as a user does
            for (int i = 0; i < 10 && !(app.top() instanceof ActMain); i++) {
                View start = app.top() == null ? null : app.top().findViewById(R.id.btnStart);
                if (start != null && start.isShown()) start.performClick();
                app.runUntil(3000, () -> app.top() instanceof ActMain);
            }
            assertTrue("the main screen is on top", app.top() instanceof ActMain);

            int[] tabs = {R.id.region_shouye, R.id.region_mingren, R.id.region_caiyouquan, R.id.region_wo};
            String[] names = {"首页", "名人堂", "彩友圈", "我"};
            for (int i = 0; i < tabs.length; i++) {
                app.top().findViewById(tabs[i]).performClick();
                app.runFor(1500);
                app.runUntil(8000, LauncherDriver::noDialog);
                app.shoot("ActMain-" + names[i]);
            }
            System.out.println("[start] activities reached: " + String.join(" -> ", app.reached));
            System.out.println("[start] backend paths served: " + app.server.requests());
            System.out.println("[start] screens written to " + new File("target/screens").getAbsolutePath());
        } finally {
            app.stop();
        }
    }
}
