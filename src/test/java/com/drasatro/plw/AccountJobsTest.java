/*
 * Drives the app through a LauncherDriver and its server to check app updates, password and SMS
 * sign-in, registration, password reset and change, profile editing, logout and account deletion,
 * and the settings switches. Each test gets a new driver in start() and releases it in stop().
 * Steps tap views on app.top() or on the top dialog, let the app run with runUntil or runFor until
 * a condition holds, and then check both the screens and what the server holds, through app.call
 * or app.server. Helpers at the end do the repeated UI moves and compute the password hash the
 * server expects, so accounts can be prepared and logins checked without going through the UI.
 */
package com.drasatro.plw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.act.ActAbout;
import com.drasatro.plw.act.ActCropImage2;
import com.drasatro.plw.act.ActFinishRegister;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.ActLoginForgetPassword;
import com.drasatro.plw.act.ActLoginSetPassword;
import com.drasatro.plw.act.ActLogout;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActResetPass;
import com.drasatro.plw.act.ActSetting;
import com.drasatro.plw.act.ActUserEditEmail;
import com.drasatro.plw.act.ActUserEditGender;
import com.drasatro.plw.act.ActUserEditNickname;
import com.drasatro.plw.act.ActUserEditQQWeixin;
import com.drasatro.plw.act.ActUserInfo;
import com.drasatro.plw.act.ActValidSmsCode;
import com.drasatro.plw.act.ActVip;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;

/** The account, settings and app-update jobs, each from the launcher through the UI against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Gives each test the top activity and dialog, the server, the intents the app sent outside
     * itself (outside) and the names of the activities reached (reached).
     */
    private LauncherDriver app;

    @Before
    public void start() throws Exception {
        app = new LauncherDriver(null);
    }

    @After
    public void stop() {
        // JUnit runs this after every test, failed ones included.
        app.stop();
    }

    @Test
    public void publishedReleaseIsOfferedOnStartAndOnTheAboutPage() throws Exception {
        // Arbitrary bytes; the install intent's data must read back to exactly these.
        byte[] apk = "PK\3\4 排列五 3.2.3.5 release".getBytes(StandardCharsets.UTF_8);
        // The notes hold a backslash-n pair; the dialog must show it as a real line break. The
        // last argument false marks the release as optional, unlike the forced one in the next
        // test.
        app.server.release(63, "3.2.3.5", "开奖号码表更快\\n新增走势图", apk, false);
        app.toMain();
        assertTrue(app.runUntil(10000, () -> app.topDialog() != null));
        assertTrue(shows(app.topDialog().getWindow().getDecorView(), "开奖号码表更快\n新增走势图"));
        button("现在更新");
        // downloaded from the stand-in, its md5 checked, then handed to the package installer
        assertTrue(app.runUntil(15000, () -> !app.outside.isEmpty()));
        Intent install = app.outside.get(0).intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        // read() resolves the intent's URI through the content resolver, so this compares the
        // stored file with the published bytes.
        assertArrayEquals(apk, read(install.getData()));

        // The same release must also be offered from 我 → settings → about, not only on start.
        app.tap(R.id.region_wo);
        tapUntil(R.id.wo_setting, ActSetting.class);
        tapUntil(R.id.about, ActAbout.class);
        assertTrue(app.runUntil(5000, () -> "有新版本可用".equals(text(R.id.item_1_tips))));
        // Tapping the current version reopens the release notes dialog.
        app.top().findViewById(R.id.item_current_version).performClick();
        assertTrue(shows(app.topDialog().getWindow().getDecorView(), "开奖号码表更快\n新增走势图"));
        button("现在更新");
        // no browser here: the app names the APK's address instead
        assertTrue(shows(app.topDialog().getWindow().getDecorView(), app.server.baseUrl() + "/scplw/files/plw-3.2.3.5.apk"));
    }

    @Test
    public void forcedReleaseLeavesOnlyDownloadOrExit() {
        // true marks the release as forced, so the dialog may not offer a way to postpone it.
        app.server.release(63, "3.2.3.5", "旧版本已停用", new byte[] {1, 2, 3}, true);
        ActMain main = app.toMain();
        assertTrue(app.runUntil(10000, () -> app.topDialog() != null));
        View dialog = app.topDialog().getWindow().getDecorView();
        assertTrue(shows(dialog, "旧版本已停用"));
        assertNotNull(LauncherDriver.findByText(dialog, "下载"));
        // 稍后再说 is the postponing button; it must be absent from a forced release dialog.
        assertNull(LauncherDriver.findByText(dialog, "稍后再说"));
        button("退出");
        // Declining a forced update closes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenSignsIn() throws Exception {
        // The account already has a password, set on another device, so this phone can sign in
        // with it directly.
        withPassword("13800000041", "彩友丁", "abc12345");
        ActMain main = app.toMain();
        app.tap(R.id.region_wo);
        tapUntil(R.id.layout_user, ActLogin.class);
        // The login screen opens on SMS sign-in (the registration test uses its sms button);
        // tv_mmdl switches it to password sign-in.
        app.top().findViewById(R.id.tv_mmdl).performClick();
        type(R.id.phone, "13800000041");
        // The last two digits are swapped, so the server must refuse this password.
        type(R.id.password, "abc12354");
        app.top().findViewById(R.id.login).performClick();
        assertTrue(app.runUntil(10000, () -> app.topDialog() != null && shows(app.topDialog().getWindow().getDecorView(), "手机号或密码错误")));
        button("确定");
        type(R.id.password, "abc12345");
        // The correct password returns to the main screen, whose name field then shows the
        // nickname held by the server.
        tapUntil(R.id.login, ActMain.class);
        assertEquals("彩友丁", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void newPhoneRegistersWithNicknameAndSex() {
        ActMain main = app.toMain();
        app.tap(R.id.region_wo);
        tapUntil(R.id.layout_user, ActLogin.class);
        type(R.id.phone, "13800000051");
        // A phone unknown to the server is led through the SMS code to ActFinishRegister.
        tapUntil(R.id.sms, ActValidSmsCode.class);
        enterCode(app.server.smsCode("13800000051"));
        assertTrue(app.runUntil(10000, () -> app.top() instanceof ActFinishRegister));
        // A nickname made only of digits is refused with a dialog while the form stays open.
        type(R.id.nickname, "2024");
        app.top().findViewById(R.id.item_female).performClick();
        app.top().findViewById(R.id.confirm).performClick();
        assertTrue(shows(app.topDialog().getWindow().getDecorView(), "昵称不能全是数字"));
        button("确定");
        app.runFor(1100);
        type(R.id.nickname, "彩友乙");
        tapUntil(R.id.confirm, ActMain.class);
        assertEquals("彩友乙", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        // the profile, synced from the server with the session just made
        tapUntil(R.id.layout_user, ActUserInfo.class);
        // The result is not asserted: a timeout here falls through to the checks below.
        app.runUntil(5000, LauncherDriver::noDialog);
        assertEquals("彩友乙", text(R.id.nickname));
        assertEquals("女", text(R.id.gender));
    }

    @Test
    public void passwordSetThroughForgotPasswordSignsIn() throws Exception {
        withPassword("13800000061", "彩友丙", "old12345");
        ActMain main = app.toMain();
        app.tap(R.id.region_wo);
        tapUntil(R.id.layout_user, ActLogin.class);
        app.top().findViewById(R.id.tv_mmdl).performClick();
        tapUntil(R.id.tv_wjmm, ActLoginForgetPassword.class);
        type(R.id.phone, "13800000061");
        tapUntil(R.id.sms, ActValidSmsCode.class);
        enterCode(app.server.smsCode("13800000061"));
        assertTrue(app.runUntil(10000, () -> app.top() instanceof ActLoginSetPassword));
        // Letters alone are refused by a toast before anything is sent.
        type(R.id.password, "abcdef");
        app.top().findViewById(R.id.btn_action).performClick();
        assertEquals("密码须为6到32位字母和数字的组合", ShadowToast.getTextOfLatestToast());
        app.runFor(1100);
        type(R.id.password, "new12345");
        // Setting the password returns to the login screen, where the new password is then used.
        tapUntil(R.id.btn_action, ActLogin.class);

        type(R.id.phone, "13800000061");
        type(R.id.password, "new12345");
        tapUntil(R.id.login, ActMain.class);
        assertEquals("彩友丙", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        // State "0" is the refusal: the old password no longer signs in.
        assertEquals("0", loginTel("13800000061", "old12345"));
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneFails() throws Exception {
        withPassword("13800000071", "彩友戊", "old12345");
        app.toMain();
        app.signIn("13800000071", "彩友戊");
        tapUntil(R.id.layout_user, ActUserInfo.class);
        tapUntil(R.id.reset_pass, ActResetPass.class);
        // Both fields take the new password; because they differ, the mismatch toast comes before
        // any SMS code is requested.
        type(R.id.oldpassword, "new12345");
        type(R.id.newpassword, "new12354");
        app.top().findViewById(R.id.tv_sms).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The current code is kept so the wait below can tell when a fresh code has been sent.
        String before = app.server.smsCode("13800000071");
        type(R.id.newpassword, "new12345");
        app.top().findViewById(R.id.tv_sms).performClick();
        assertTrue(app.runUntil(10000, () -> !app.server.smsCode("13800000071").equals(before) && LauncherDriver.noDialog()));
        type(R.id.et_msgCode, app.server.smsCode("13800000071"));
        tapUntil(R.id.btn_sure, ActUserInfo.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // State "1" is a successful sign-in, "0" a refusal.
        assertEquals("1", loginTel("13800000071", "new12345"));
        assertEquals("0", loginTel("13800000071", "old12345"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the cropped avatar's pixels
    public void profileEditsComeBackFromTheServer() throws Exception {
        app.toMain();
        app.signIn("13800000081", "彩友己");
        tapUntil(R.id.layout_user, ActUserInfo.class);

        tapUntil(R.id.item_nickname, ActUserEditNickname.class);
        type(R.id.nickname, "彩友庚");
        tapUntil(R.id.btn_edit, ActUserInfo.class);

        tapUntil(R.id.item_gender, ActUserEditGender.class);
        app.top().findViewById(R.id.item_female).performClick();
        tapUntil(R.id.menu_right3, ActUserInfo.class);

        tapUntil(R.id.item_email, ActUserEditEmail.class);
        // An address without @ is refused by a toast and the editor stays open.
        type(R.id.email, "caiyou.example.cn");
        app.top().findViewById(R.id.btn_edit).performClick();
        assertTrue(app.runUntil(10000, () -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast())));
        app.runFor(900);
        type(R.id.email, "caiyou@example.cn");
        tapUntil(R.id.btn_edit, ActUserInfo.class);

        tapUntil(R.id.item_qq, ActUserEditQQWeixin.class);
        type(R.id.qq, "12345678");
        type(R.id.weixin, "caiyou_wx");
        tapUntil(R.id.tv_action, ActUserInfo.class);

        // avatar: a red landscape photo from the system picker, cropped, uploaded
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        // A 400×300 landscape bitmap filled with red, written as a PNG that the picker answer
        // below points to.
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.top().findViewById(R.id.item_head).performClick();
        app.top().findViewById(R.id.gallery).performClick();
        // Tapping gallery sends the picker intent outside the app; answer() returns the PNG's file
        // URI as the chosen result.
        assertTrue(app.runUntil(3000, () -> !app.outside.isEmpty()));
        app.answer(app.outside.get(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActCropImage2));
        ImageView crop = app.top().findViewById(R.id.crop_image_view);
        assertTrue(app.runUntil(3000, () -> !crop.getImageMatrix().isIdentity()));   // the photo is laid out under the crop box
        tapUntil(R.id.crop_confirm, ActUserInfo.class);
        // The avatar counts as uploaded once the server has logged the set/avatar request and no
        // progress dialog is left.
        assertTrue(app.runUntil(10000, () -> app.server.requests().contains("form/v1/set/avatar") && LauncherDriver.noDialog()));

        // the profile again, as the server now holds it
        tapUntil(R.id.btnMenuLeft, ActMain.class);
        // Reopening the profile reloads it, so every field below is checked as the server returns
        // it.
        tapUntil(R.id.layout_user, ActUserInfo.class);
        app.runUntil(5000, LauncherDriver::noDialog);
        assertEquals("彩友庚", text(R.id.nickname));
        assertEquals("女", text(R.id.gender));
        assertEquals("caiyou@example.cn", text(R.id.email));
        assertEquals("12345678", text(R.id.qq));
        assertEquals("caiyou_wx", text(R.id.weixin));
        // the round avatar is red from the top of its circle to the middle
        assertTrue(app.runUntil(5000, () -> pixel(app.top().findViewById(R.id.head), 0.5f) == Color.RED));
        // At the middle column, 6% down lies just inside a circle that touches the top edge, so
        // red there shows the image fills the circle up to its top.
        assertEquals(Color.RED, pixel(app.top().findViewById(R.id.head), 0.06f));
        tapUntil(R.id.item_email, ActUserEditEmail.class);
        // The email editor opens prefilled with the saved address.
        assertEquals("caiyou@example.cn", text(R.id.email));
    }

    @Test
    public void logOutThenDeletionMakesThePhoneANewAccount() {
        app.toMain();
        app.signIn("13800000091", "彩友辛");
        tapUntil(R.id.wo_setting, ActSetting.class);
        app.runUntil(5000, LauncherDriver::noDialog);
        app.top().findViewById(R.id.logout).performClick();
        button("确定");
        // Confirming the logout returns to the main screen.
        assertTrue(app.runUntil(10000, () -> app.top() instanceof ActMain));
        tapUntil(R.id.layout_user, ActLogin.class);
        // Leaving the login screen with its back button returns to the main screen still signed
        // out.
        app.top().findViewById(R.id.btnMenuLeft).performClick();
        assertTrue(app.runUntil(3000, () -> app.top() instanceof ActMain));

        app.signIn("13800000091", "彩友辛");
        // Signing in again after logout does not register the phone a second time:
        // ActFinishRegister has been reached only once.
        assertEquals(1, Collections.frequency(app.reached, "ActFinishRegister"));
        tapUntil(R.id.wo_setting, ActSetting.class);
        app.runUntil(5000, LauncherDriver::noDialog);
        tapUntil(R.id.tv_logout, ActLogout.class);
        app.top().findViewById(R.id.btn_apply).performClick();
        // Applying for deletion without a code is refused by a toast.
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        app.top().findViewById(R.id.tv_send).performClick();
        // A non-null code means the server has sent one to this phone.
        assertTrue(app.runUntil(10000, () -> app.server.smsCode("13800000091") != null && LauncherDriver.noDialog()));
        type(R.id.et_code, app.server.smsCode("13800000091"));
        app.top().findViewById(R.id.btn_apply).performClick();
        button("申请注销");
        assertTrue(app.runUntil(10000, () -> app.topDialog() != null && shows(app.topDialog().getWindow().getDecorView(), "注销申请已提交")));
        button("确定");
        assertTrue(app.runUntil(3000, () -> app.top() instanceof ActSetting));
        tapUntil(R.id.btnMenuLeft, ActMain.class);

        app.signIn("13800000091", "彩友壬");
        // After deletion the same phone registers again, so ActFinishRegister is reached a second
        // time and a new nickname is taken.
        assertEquals(2, Collections.frequency(app.reached, "ActFinishRegister"));
    }

    @Test
    public void pushSwitchStaysOffAfterReopeningAndTurnsOnAgain() {
        app.toMain();
        app.signIn("13800000101", "彩友癸");
        tapUntil(R.id.wo_setting, ActSetting.class);
        // the settings read from the server are merged into the phone's (use_sound comes only from there)
        assertTrue(app.runUntil(5000, () -> UserManager.getSettingUserTag().contains("use_sound") && LauncherDriver.noDialog()));
        // The new-post push switch starts out on.
        assertTrue(switchedOn(R.id.new_post_toggle));
        app.top().findViewById(R.id.push_new_post).performClick();
        // The server confirms the change with this toast before the screen is left.
        assertTrue(app.runUntil(5000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        tapUntil(R.id.about, ActAbout.class);
        tapUntil(R.id.btnMenuLeft, ActSetting.class);
        assertTrue(!switchedOn(R.id.new_post_toggle));   // kept on the phone
        reopenSettings();
        assertTrue(!switchedOn(R.id.new_post_toggle));
        // Only the switch that was tapped changes; the comment switch stays on.
        assertTrue(switchedOn(R.id.new_comment_toggle));

        app.top().findViewById(R.id.push_new_post).performClick();
        app.runUntil(5000, LauncherDriver::noDialog);
        reopenSettings();
        // Tapping the same switch again turns it back on, and it survives a reopen that read the
        // settings again.
        assertTrue(app.runUntil(5000, () -> switchedOn(R.id.new_post_toggle)));

        // turning ads off is for VIPs: a new user is offered VIP
        app.top().findViewById(R.id.ad_part).performClick();
        assertTrue(shows(app.topDialog().getWindow().getDecorView(), "关闭广告是会员专享功能"));
        button("开通会员");
        assertTrue(app.runUntil(5000, () -> app.top() instanceof ActVip));
    }

    // ---- helpers ----

    /** An account made on another phone that has set its password there. */
    private void withPassword(String phone, String nickname, String password) throws Exception {
        // otherUser returns the other device's user id and token, in that order.
        String[] user = app.otherUser(phone, nickname);
        // Requesting a login code first gives the server a current SMS code for the phone, which
        // the password reset then presents.
        app.call(ApiUrls.getLoginSmsCodeUrl(), null, new JSONObject().put("phone", phone));
        JSONObject ret = app.call(ApiUrls.getResetPwdSmsUrl(), user, new JSONObject().put("phone", phone)
                .put("sms", app.server.smsCode(phone)).put("pwd", hash(password)));
        // State "1" means the server accepted the new password.
        assertEquals("1", ret.getString("state"));
    }

    /** The state a password login answers, as the app sends it: md5 of the password's base64. */
    private String loginTel(String phone, String password) throws Exception {
        // Returns the login state as a string: "1" when the server accepts the pair, "0" when it
        // refuses it.
        return app.call(ApiUrls.getLoginTelUrl(), null, new JSONObject().put("phone", phone).put("pwd", hash(password))).getString("state");
    }

    private static String hash(String password) throws Exception {
        // UTF-8 bytes are Base64-encoded, the Base64 bytes are hashed with MD5, and the 16 digest
        // bytes become 32 lowercase hex characters.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Base64.getEncoder().encode(password.getBytes(StandardCharsets.UTF_8)));
        StringBuilder hex = new StringBuilder();
        // %02x formats a negative byte as unsigned, so byte -1 gives "ff" and byte 10 gives "0a".
        for (byte b : md5) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Closes the settings and opens them again, once they have read the user's settings from the server. */
    private void reopenSettings() {
        // Reads are counted before closing, so the wait below needs a read made after the reopen,
        // not an earlier one.
        int reads = Collections.frequency(app.server.requests(), "user/v2/get/user/config/all");
        tapUntil(R.id.btnMenuLeft, ActMain.class);
        tapUntil(R.id.wo_setting, ActSetting.class);
        assertTrue(app.runUntil(5000, () -> Collections.frequency(app.server.requests(), "user/v2/get/user/config/all") > reads
                && LauncherDriver.noDialog()));
        // Leaves the screen time to apply what it read before the switches are inspected.
        app.runFor(500);
    }

    /** A push switch shows the toggle_1 picture when on, the grey item_toggle_btn_normal shape when off. */
    private boolean switchedOn(int id) {
        // A switch counts as on only when its image is a BitmapDrawable; any other drawable counts
        // as off.
        return ((ImageView) app.top().findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /** Taps the view and lets the app run until cls is on top. */
    private void tapUntil(int id, Class<? extends Activity> cls) {
        app.top().findViewById(id).performClick();
        // On failure the message lists every activity reached so far.
        assertTrue("not reached " + cls.getSimpleName() + ": " + app.reached, app.runUntil(10000, () -> cls.isInstance(app.top())));
    }

    private void type(int id, String text) {
        ((EditText) app.top().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** Types the code as a user does, a digit a box, the focus moving on by itself. */
    private void enterCode(String code) {
        // Only the first box is focused by hand; each setText moves the focus on, so findFocus
        // returns the next box. The code needs at least four characters, or substring throws.
        app.top().findViewById(R.id.et_num1).requestFocus();
        for (int i = 0; i < 4; i++) ((EditText) app.top().getWindow().getDecorView().findFocus()).setText(code.substring(i, i + 1));
    }

    /** Taps the button with that label on the showing dialog. */
    private void button(String label) {
        Dialog dialog = app.topDialog();
        assertNotNull("no dialog", dialog);
        View button = LauncherDriver.findByText(dialog.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
        // Lets the app react to the tap before the caller's next step.
        app.runFor(200);
    }

    private static boolean shows(View root, String text) {
        // Matches a substring anywhere in the text, searching the tree depth first.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The colour of the image at the middle of its width, that fraction of its height down. */
    private static int pixel(ImageView view, float down) {
        // 0 is transparent black and never equals Color.RED, so a runUntil on this keeps waiting
        // until a bitmap is set.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The row is truncated: with a 200-pixel-high bitmap, down 0.06 reads row 12 and down 0.5
        // reads row 100.
        return b.getPixel(b.getWidth() / 2, (int) (b.getHeight() * down));
    }

    private static byte[] read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; try-with-resources
            // closes the stream either way.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
