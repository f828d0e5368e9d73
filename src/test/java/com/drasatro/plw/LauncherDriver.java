package com.drasatro.plw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.act.ActFinishRegister;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActValidSmsCode;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.BackendStub;

/**
 * Runs the app as a user starts it, under Robolectric: the backend stand-in is started, the cached
 * online config (pref onlineconfig_all, as OnlineConfig stores it) gets every a_uri_setting host
 * at the stand-in, and the manifest's launcher is started. Every activity the app then starts is
 * created when it comes to the top of a small back stack (as Android does), covered ones are
 * paused and stopped, finished ones destroyed and the one below resumed with the result it asked
 * for (onActivityResult); a singleTask activity already on the stack is brought to the top with
 * onNewIntent; an intent no activity of the app takes is kept in outside for the test to answer
 * (answer) as a user would in the other app. Time moves in small
 * steps: the main looper's clock is advanced while background tasks (AsyncTask, the app's thread
 * pool, the HTTP calls) run in real time.
 */
final class LauncherDriver {
    private static final long STEP_MS = 10;

    final BackendStub server;
    final List<String> reached = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();
    private final File screens;
    private int shots = 0;

    /** Intents the app started that no activity of its own takes (system picker, permission screen...). */
    final List<Entry> outside = new ArrayList<>();

    static final class Entry {
        final Intent intent;
        final Activity caller;
        final int requestCode;
        ActivityController<? extends Activity> controller;
        boolean resumed;
        Intent newIntent;
        final List<Runnable> results = new ArrayList<>();

        Entry(Intent intent, Activity caller, int requestCode) {
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** Starts the stand-in and stores the app's cached config pointing at it; screens may be null. */
    LauncherDriver(File screens) throws Exception {
        this.screens = screens;
        if (screens != null) screens.mkdirs();
        // The stand-in hands out its files over TLS with its own certificate for 127.0.0.1, which the
        // app's clients trust here (Glide's OkHttp and HttpURLConnection read the default trust store).
        System.setProperty("javax.net.ssl.trustStore", new File(BackendStub.KEYSTORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", BackendStub.KEYSTORE_PASSWORD);
        server = BackendStub.start();
        JSONObject hosts = new JSONObject();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) server.config().get("a_uri_setting")).entrySet()) {
            hosts.put(e.getKey(), String.valueOf(e.getValue()));
        }
        PreferenceUtils.putSystemString("onlineconfig_all", new JSONObject().put("a_uri_setting", hosts).toString());
        // A fresh process reads its hosts from that cache on first use; the JVM may carry hosts
        // from an earlier test, so they are read again here as at process start.
        ApiUrls.initHosts();
        forgetFileProviderPaths();
    }

    void stop() {
        // The app's background work of this test ends here, not in the next test's app.
        runUntil(5000, this::backgroundIdle);
        server.stop();
        forgetFileProviderPaths();
    }

    /** True when the app's thread pools have no task running or waiting. */
    boolean backgroundIdle() {
        return idle(ReflectionHelpers.getStaticField(ThreadPoolUtils.class, "EXECUTOR")) && idle(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static boolean idle(Object pool) {
        java.util.concurrent.ThreadPoolExecutor p = (java.util.concurrent.ThreadPoolExecutor) pool;
        return p.getActiveCount() == 0 && p.getQueue().isEmpty();
    }

    /** FileProvider keeps the folders it resolved for an earlier test's app; they are resolved anew, as in a fresh process. */
    private static void forgetFileProviderPaths() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Starts the activity the manifest declares for MAIN / LAUNCHER. */
    Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        Intent launch = new Intent(main).setClassName(app.getPackageName(), found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stack.add(new Entry(launch, null, -1));
        settle();
        return top();
    }

    /** From the launcher to the main screen: privacy 同意, the first-run guide's start button, then ActMain. */
    ActMain toMain() {
        launch();
        Dialog privacy = topDialog();
        findByText(privacy.getWindow().getDecorView(), privacy.getContext().getString(R.string.privacy_agree)).performClick();
        runUntil(20000, () -> reached.contains("AppStarter") && !(top() instanceof ActSplashWelcome));
        for (int i = 0; i < 10 && !(top() instanceof ActMain); i++) {
            View start = top() == null ? null : top().findViewById(R.id.btnStart);
            if (start != null) start.performClick();
            runUntil(3000, () -> top() instanceof ActMain);
        }
        if (!(top() instanceof ActMain)) throw new IllegalStateException("main screen not reached: " + reached);
        return (ActMain) top();
    }

    /** Taps the view with that id on the top activity and lets time run until the app is idle. */
    void tap(int id) {
        top().findViewById(id).performClick();
        runUntil(3000, LauncherDriver::noDialog);
    }

    /**
     * Signs a phone in through the UI from the main screen: me tab, the login header, the SMS code
     * that the stand-in issued, and for a new phone the nickname step (male). Back on the main screen.
     */
    void signIn(String phone, String nickname) {
        tap(R.id.region_wo);
        tap(R.id.layout_user);
        ((EditText) top().findViewById(R.id.phone)).setText(phone);
        tap(R.id.sms);
        if (!runUntil(10000, () -> top() instanceof ActValidSmsCode)) throw new IllegalStateException("no SMS step: " + reached);
        String code = server.smsCode(phone);
        top().findViewById(R.id.et_num1).requestFocus();
        for (int i = 0; i < 4; i++) ((EditText) top().getWindow().getDecorView().findFocus()).setText(code.substring(i, i + 1));
        runUntil(10000, () -> top() instanceof ActFinishRegister || top() instanceof ActMain);
        if (top() instanceof ActFinishRegister) {
            ((EditText) top().findViewById(R.id.nickname)).setText(nickname);
            ((RadioButton) top().findViewById(R.id.item_male)).setChecked(true);
            tap(R.id.confirm);
        }
        if (!runUntil(10000, () -> top() instanceof ActMain)) throw new IllegalStateException("not back on the main screen: " + reached);
    }

    /**
     * Another user, made through the stand-in's own paths as his phone's app would (SMS code, code
     * login, nickname); returns {upk, token} for call(). The user the test drives goes through signIn.
     */
    String[] otherUser(String phone, String nickname) throws Exception {
        call(ApiUrls.getLoginSmsCodeUrl(), null, new JSONObject().put("phone", phone));
        JSONObject info = call(ApiUrls.getValidSmsLoginUrl(), null, new JSONObject().put("phone", phone)
                .put("sms", server.smsCode(phone))).getJSONObject("result").getJSONObject("userinfo");
        String[] user = {info.getString("upk"), info.getString("token")};
        call(ApiUrls.getFirstUpdateUnameUrl(), user, new JSONObject().put("nickName", nickname).put("sex", "1"));
        return user;
    }

    /** Sends a request to the app's server as user {upk, token} (null: a guest) with the app's HttpClient; its ret. */
    JSONObject call(String url, String[] user, JSONObject body) throws Exception {
        body.put("upk", user == null ? "0" : user[0]).put("token", user == null ? "" : user[1])
                .put("deviceType", "1").put("deviceId", "other-device");
        return new JSONObject(HttpClient.request(url, "POST", body).getString("ret"));
    }

    Activity top() {
        return stack.isEmpty() || stack.get(stack.size() - 1).controller == null
                ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs time forward until the condition holds or maxMs of it have passed; true if it held. */
    boolean runUntil(long maxMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        settle();
        return condition.getAsBoolean();
    }

    void runFor(long ms) {
        runUntil(ms, () -> false);
    }

    /** Turns the device: the top activity is recreated, as Android does on a configuration change. */
    void rotate() {
        stack.get(stack.size() - 1).controller.recreate();
        settle();
    }

    /** True when no dialog (progress or other) is showing. */
    static boolean noDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
        return true;
    }

    /**
     * Answers an intent of {@link #outside} as the other app would: its result goes to the caller's
     * onActivityResult (the caller is paused around it), and the intent leaves the list.
     */
    void answer(Entry e, int resultCode, Intent data) {
        outside.remove(e);
        Entry caller = entryOf(e.caller);
        if (e.requestCode >= 0 && caller != null && caller.controller != null) {
            if (caller.resumed) caller.controller.pause();
            shadowOf(e.caller).receiveResult(e.intent, resultCode, data);
            if (caller.resumed && !e.caller.isFinishing()) caller.controller.resume();
        }
        settle();
    }

    private Entry entryOf(Activity activity) {
        for (Entry e : stack) if (e.controller != null && e.controller.get() == activity) return e;
        return null;
    }

    /** Handles started and finished activities until the stack is stable. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            // Robolectric hands the started intents back newest first; they go on the stack in
            // the order they were started, each with its request code and the activity on top.
            List<Entry> started = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                IntentForResult forResult = ReflectionHelpers.callInstanceMethod(
                        Shadow.extract(InstrumentationRegistry.getInstrumentation()), "getNextStartedActivityForResult");
                started.add(0, new Entry(next, top(), forResult == null ? -1 : forResult.requestCode));
                changed = true;
            }
            for (Entry e : started) {
                if (e.intent.getComponent() == null) {
                    ResolveInfo own = app.getPackageManager().resolveActivity(e.intent, 0);
                    if (own == null || !app.getPackageName().equals(own.activityInfo.packageName)) {
                        outside.add(e);
                        continue;
                    }
                    e.intent.setClassName(app.getPackageName(), own.activityInfo.name);
                }
                Entry single = singleTask(e.intent);
                if (single != null) {
                    // brought to the top: what stands above it is finished, and it gets the intent
                    for (int i = stack.indexOf(single) + 1; i < stack.size(); i++) {
                        if (stack.get(i).controller != null) stack.get(i).controller.get().finish();
                        else stack.remove(i--);
                    }
                    single.newIntent = e.intent;
                } else {
                    stack.add(e);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller != null && e.controller.get().isFinishing()) {
                    if (e.resumed) e.controller.pause();
                    e.controller.stop().destroy();
                    stack.remove(i);
                    Entry caller = entryOf(e.caller);
                    if (e.requestCode >= 0 && caller != null) {
                        Activity done = e.controller.get();
                        caller.results.add(() -> shadowOf(e.caller).receiveResult(e.intent,
                                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent()));
                    }
                    changed = true;
                }
            }
            for (int i = 0; i < stack.size() - 1; i++) {
                Entry e = stack.get(i);
                if (e.resumed) {
                    e.controller.pause().stop();
                    e.resumed = false;
                }
            }
            if (!stack.isEmpty()) {
                Entry t = stack.get(stack.size() - 1);
                if (t.controller == null) {
                    t.controller = create(t.intent);
                    t.resumed = true;
                    changed = true;
                    reached.add(t.controller.get().getClass().getSimpleName());
                    shadowOf(Looper.getMainLooper()).idle();
                    if (!t.controller.get().isFinishing()) shoot(t.controller.get().getClass().getSimpleName());
                } else if (t.resumed && t.newIntent != null) {
                    t.controller.newIntent(t.newIntent);
                    t.newIntent = null;
                    changed = true;
                } else if (!t.resumed && !t.controller.get().isFinishing()) {
                    // as Android: onRestart, onStart, then the results and the new intent, then onResume
                    t.controller.restart();
                    for (Runnable r : t.results) r.run();
                    t.results.clear();
                    if (t.newIntent != null) t.controller.newIntent(t.newIntent);
                    t.newIntent = null;
                    if (!t.controller.get().isFinishing()) {
                        t.controller.resume();
                        t.resumed = true;
                    }
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!changed) return;
        }
    }

    /** The entry of a singleTask activity of the intent's class that is already on the stack. */
    private Entry singleTask(Intent intent) {
        ActivityInfo info;
        try {
            info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) return null;
        for (Entry e : stack) {
            if (e.controller != null && e.controller.get().getClass().getName().equals(info.name)) return e;
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ActivityController<? extends Activity> create(Intent intent) {
        try {
            Class cls = Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds the clickable view showing text under root, as a user looks for a button. */
    static View findByText(View root, String text) {
        if (root instanceof TextView && root.isClickable() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findByText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The showing dialog owned by the top activity, if any. */
    Dialog topDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && activityOf(d) == top()) found = d;
        return found;
    }

    private static Activity activityOf(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Writes the top activity's window, with its showing dialogs over a dim, to screens/NN-name.png. */
    void shoot(String name) {
        Activity activity = top();
        if (screens == null || activity == null) return;
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || activityOf(d) != activity) continue;
            View dv = d.getWindow().getDecorView();
            if (dv.getWidth() == 0) continue;
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File out = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
