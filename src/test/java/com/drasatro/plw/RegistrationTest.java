/*
 * Signs up a new phone through the app's launcher screens, then checks the result from two sides:
 * the name the main screen shows and the name the server returns for the stored session.
 */
package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new phone registers through the UI from the launcher and stays signed in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void newPhoneRegistersAndItsSessionIsAccepted() throws Exception {
        LauncherDriver app = new LauncherDriver(null);
        try {
            ActMain main = app.toMain();
            app.signIn("13800000001", "彩友甲");
            assertTrue(app.reached.contains("ActFinishRegister"));
            assertEquals("彩友甲", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

            // The id and token that UserManager holds after sign-in authenticate this call, so a
            // state of "1" with the same name shows the server honours that session.
            JSONObject ret = app.call(ApiUrls.getUserInfoUrl(),
                    new String[] {UserManager.getUserId(), UserManager.getUserToken()}, new JSONObject());
            assertEquals("1", ret.getString("state"));
            assertEquals("彩友甲", ret.getJSONObject("result").getString("name"));
        } finally {
            app.stop();
        }
    }
}
