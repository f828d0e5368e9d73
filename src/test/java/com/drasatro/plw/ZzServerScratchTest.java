package com.drasatro.plw;

import android.view.View;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.act.ActMain;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ZzServerScratchTest {
    @Test
    public void postShows() throws Exception {
        LauncherDriver app = new LauncherDriver(new File("/tmp/server-scratch"));
        String b = app.server.baseUrl() + "/scplw/";
        JSONObject q = new JSONObject().put("upk", "0").put("phone", "13800000009");
        HttpClient.request(b + "user/v3/get/user/login/sms", "POST", q);
        q.put("sms", app.server.smsCode("13800000009"));
        JSONObject r = new JSONObject(HttpClient.request(b + "user/v4/do/validsms/login", "POST", q).getString("ret"));
        JSONObject u = r.getJSONObject("result").getJSONObject("userinfo");
        String upk = u.getString("upk"), tok = u.getString("token");
        HttpClient.request(b + "user/v3/first/update/uname", "POST", new JSONObject().put("upk", upk).put("token", tok).put("nickName", "老王"));
        Map<String, String> f = new LinkedHashMap<>();
        f.put("upk", upk); f.put("token", tok); f.put("content", "头尾 12 34 稳拿"); f.put("tag", "1"); f.put("subTag", "1");
        f.put("dataJson", "[{\"type\":\"1\"}]"); f.put("needPay", "0");
        System.out.println("POST: " + HttpClient.postMultipart(b + "form/v2/post", f, "imgFiles", new ArrayList<File>()));
        f.put("content", "付费内容"); f.put("needPay", "10");
        System.out.println("POST2: " + HttpClient.postMultipart(b + "form/v2/post", f, "imgFiles", new ArrayList<File>()));
        app.launch();
        LauncherDriver.findByText(app.topDialog().getWindow().getDecorView(), "同意").performClick();
        app.runUntil(20000, () -> app.reached.contains("AppStarter") && !(app.top() instanceof ActSplashWelcome));
        for (int i = 0; i < 10 && !(app.top() instanceof ActMain); i++) {
            View start = app.top() == null ? null : app.top().findViewById(R.id.btnStart);
            if (start != null) start.performClick();
            app.runUntil(3000, () -> app.top() instanceof ActMain);
        }
        app.top().findViewById(R.id.region_caiyouquan).performClick();
        app.runFor(2000);
        app.runUntil(8000, LauncherDriver::noDialog);
        app.shoot("cyq");
        System.out.println("PATHS " + app.server.requests());
        app.stop();
    }
}
