/*
 * Checks the signed-in state held by UserManager and the request hosts taken from cached online
 * config. A saved user only counts as signed in once the stored user version matches the current
 * one; until then, and after clearUser, the id and token read as "0". The second test caches a
 * config naming two hosts, rebuilds the URLs and checks their paths, with a host left out keeping
 * its default.
 */
package com.drasatro.plw.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.UserBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-in state every request and VIP check reads, and the hosts the requests go to. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * Fills only the fields the checks read: id, token and the VIP flag as a string.
     */
    private static UserBean user(String upk, String token, String isVip) {
        UserBean user = new UserBean();
        user.upk = upk;
        user.token = token;
        user.isVIP = isVip;
        return user;
    }

    @Test
    public void savedUserCountsOnlyWithTheCurrentVersionAndLogoutClearsIt() {
        UserManager.saveUser(user("1001", "tok-1", "0"));
        // Saved data from another user version is not a login.
        assertFalse(UserManager.isLoggedIn());
        // Without a login the token reads "0", the same placeholder the id uses after logout.
        assertEquals("0", UserManager.getUserToken());

        // Marks the saved data as the current user version, which is what makes the same saved
        // user count as logged in.
        UserManager.resetUserVersion();
        assertTrue(UserManager.isLoggedIn());
        assertEquals("1001", UserManager.getUserId());
        assertEquals("tok-1", UserManager.getUserToken());
        // A VIP flag of "0" is not VIP.
        assertFalse(UserManager.isVip());

        UserManager.clearUser();
        assertFalse(UserManager.isLoggedIn());
        assertEquals("0", UserManager.getUserId());
        assertFalse(UserManager.isVip());
    }

    @Test
    public void requestsGoToTheHostsOfTheCachedOnlineConfig() throws Exception {
        JSONObject hosts = new JSONObject();
        hosts.put("user", "http://127.0.0.1:8123/");
        hosts.put("circle", "http://127.0.0.1:8124");
        JSONObject config = new JSONObject();
        // The hosts map is stored as a JSON string nested inside the config under a_uri_setting,
        // not as a nested object.
        config.put("a_uri_setting", hosts.toString());
        OnlineConfig.saveConfig(config.toString());

        // initHosts must run after saveConfig; URLs built before it would still use the earlier
        // hosts.
        ApiUrls.initHosts();

        // A host given with a trailing slash ("…:8123/") and one without ("…:8124") both end up
        // with exactly one slash before "scplw".
        assertEquals("http://127.0.0.1:8123/scplw/user/v1/get/user/info", ApiUrls.getUserInfoUrl());
        assertEquals("http://127.0.0.1:8124/scplw/circle/v3/get/post/item", ApiUrls.getPostItemUrl());
        // A host the config leaves out keeps the built-in default.
        assertTrue(ApiUrls.getConfigAllUrl().startsWith("https://system.service.example/scplw/"));
    }
}
