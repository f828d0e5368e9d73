/*
 * Drives a first start from the launcher through LauncherDriver against the stub backend, up to
 * the main screen. It then checks that the visible fragment is FragPLW and that the config fetched
 * from the server replaced the seeded cache, so the hosts ApiUrls hands out are the stub's base
 * URL. The driver is stopped in finally, so the app's background work and the server end within
 * this test.
 */
package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.fragment.FragPLW;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first start from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void firstStartReachesHomeWithConfigFromTheServer() throws Exception {
        LauncherDriver app = new LauncherDriver(null);
        try {
            ActMain main = app.toMain();
            Fragment shown = null;
            // The last visible fragment wins; if none is visible, shown stays null and the
            // instanceof check fails.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown = f;
            assertTrue(shown instanceof FragPLW);

            String base = app.server.baseUrl();
            // Request entries are matched exactly, so the logged entry must read without the base
            // URL and the /scplw prefix that getConfigAllUrl carries.
            assertTrue(app.server.requests().contains("system/v1/config/all"));
            JSONObject cached = new JSONObject(OnlineConfig.getRawConfig());
            assertEquals("1", cached.getString("state"));   // the server's answer, not the seed
            assertEquals(base, OnlineConfig.getUriSetting().getString("user"));
            assertEquals(base, ApiUrls.shareHost());
            assertEquals(base, ApiUrls.activityHost());
            // Each URL is the base plus /scplw plus the path, as the two checks here show.
            assertEquals(base + "/scplw/system/v1/config/all", ApiUrls.getConfigAllUrl());
            assertEquals(base + "/scplw/user/v1/get/user/info", ApiUrls.getUserInfoUrl());
        } finally {
            app.stop();
        }
    }
}
