/*
 * Hosts the app's four bottom-bar tabs as fragments in one container and switches between them by
 * hiding and showing, so each fragment keeps its state after it is first added. Background work
 * runs on pool threads or AsyncTasks: a summary sync that writes server data into SQLite and
 * preferences, version checks that can open forced or optional update dialogs, and cache cleanup.
 * Results come back to the main thread through MainHandler, keyed by integer message codes, which
 * also serve onNewIntent and the back-press timer. EventBus subscribers change the Caiyouquan icon
 * and refresh its list. The tab constants double as indices into fragments, so onCreate must fill
 * that list in tab order before anything switches tabs.
 */
package com.drasatro.plw.act;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import binder.OnConfirmListener;

import com.drasatro.common.components.UpgradeDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.ApkDownloader;
import com.drasatro.common.utils.App;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.SessionCache;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.LinkItem;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.NotifySettings;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.event.BooleanEvent;
import com.drasatro.plw.event.EmptyEvent;
import com.drasatro.plw.event.RegularIssueLoader;
import com.drasatro.plw.fragment.FragCaiyouquanV3;
import com.drasatro.plw.fragment.FragMingrenbangV3;
import com.drasatro.plw.fragment.FragPLW;
import com.drasatro.plw.fragment.FragWo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with EventBus at the end of onCreate and unregistered in onDestroy, so the three
 * onEvent subscribers run only between those two points.
 */
public class ActMain extends ImmersiveFragmentActivity {
  /**
   * Used both as case labels (valid because they are final fields with constant initializers) and
   * as positions in fragments. They must match the order of the fragments.add calls in onCreate:
   * FragPLW 0, FragMingrenbangV3 1, FragCaiyouquanV3 2, FragWo 3.
   */
  private final int tabHome = 0, tabMingren = 1, tabCaiyouquan = 2, tabWo = 3;
  /**
   * Set by the first back press and cleared by message 31 two seconds later. A second press while
   * it is true finishes the activity.
   */
  private boolean exitPending = false;
  /**
   * Written only by switchTab, after the transaction attempt. Because updateTabStyles runs before
   * switchTab, it still sees the previous tab here and can tell a repeat tap from a switch.
   */
  private int currentTab = tabHome;
  private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
  /**
   * -1 means no pending tab. Only the EmptyEvent subscriber sets it, and only to tabCaiyouquan.
   * onResume consumes and resets it.
   */
  private int pendingTab = -1;
  /**
   * Volatile because startSync sets it on the main thread while the pool thread clears it after
   * the sync finishes.
   */
  private volatile boolean summaryLoading = false;
  /**
   * Filled by checkForceUpdate from the version setting's "desc" and shown as the forced-update
   * dialog text. It stays null until a config carrying "desc" has been read.
   */
  private String versionDesc = null;
  /**
   * Never reset in this class, so the forced-update dialog opens at most once per activity
   * instance, even though checkForceUpdate runs on every tab switch and every resume.
   */
  private boolean updateDialogShown = false;

  /**
   * One instance per bottom-bar region. Code elsewhere in this class also fires it through
   * performClick, from onCreate, onResume and several handler messages.
   */
  class TabClickListener implements View.OnClickListener {
    private final int tabIndex;
    TabClickListener(int tab) { this.tabIndex = tab; }
    @Override public void onClick(View v) {
      // Every tap, including a repeat tap on the current tab, re-reads the update setting off the
      // main thread and then redraws the Wo badge.
      new WoTipsTask().execute();
      // Styling must come before switchTab: that is the only moment currentTab still holds the
      // previous index, which the Caiyouquan reload-on-repeat-tap logic depends on.
      ActMain.this.updateTabStyles(this.tabIndex);
      ActMain.this.switchTab(this.tabIndex);
    }
  }

  /**
   * An index at or past fragments.size() does nothing, so a call made before onCreate fills the
   * list has no effect.
   */
  private void switchTab(int pIndex) {
    if (pIndex < fragments.size()) {
      Fragment fragment = fragments.get(pIndex);
      Fragment visibleFrag = findVisibleFragment();
      // A tap on the tab that is already visible stops here, so it skips the tab hooks, the config
      // refresh and the force-update message below.
      if (fragment == visibleFrag) return;
      final FragmentManager fragManager = getSupportFragmentManager();
      final FragmentTransaction ft = fragManager.beginTransaction();

      // The outgoing fragment is hidden and capped at STARTED, so a hidden tab leaves the resumed
      // state while keeping its view.
      if (visibleFrag != null && visibleFrag.isAdded()) {
        ft.hide(visibleFrag);
        ft.setMaxLifecycle(visibleFrag, Lifecycle.State.STARTED);
      }

      try {
        // The first visit adds the fragment to main_content; later visits only show it. Both paths
        // raise its cap back to RESUMED and commit synchronously. Allowing state loss avoids the
        // exception a plain commit throws after state has been saved. Any other exception is
        // printed, and currentTab is still updated below.
        if (!fragment.isAdded()) {
          ft.add(R.id.main_content, fragment);
          ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
          ft.commitNowAllowingStateLoss();
        } else {
          ft.show(fragment);
          ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
          ft.commitNowAllowingStateLoss();
        }
      } catch (Exception ex) { ex.printStackTrace(); }

      currentTab = pIndex;
      if (pIndex == tabHome) {
        NoOpHooks.onHomeTabSelected(this);
      } else if (pIndex == tabMingren) {
        NoOpHooks.onMingrenTabSelected(this);
      } else if (pIndex == tabCaiyouquan) {
        NoOpHooks.onCaiyouquanTabSelected(this);
      } else if (pIndex == tabWo) {
        NoOpHooks.onWoTabSelected(this);
      }
      // Each real switch refreshes the online config and posts message 140, which runs
      // checkForceUpdate on the main thread.
      OnlineConfig.refreshConfig(this);
      handler.sendEmptyMessage(140);
    }
  }

  /**
   * Stops at the first FragCaiyouquanV3 in the list whether or not it is added, and refreshes it
   * only if it is added. This runs from the delayed runnable that updateTabStyles posts on a
   * repeat Caiyouquan tap.
   */
  private void reloadCaiyouquanList() {
    for (final Fragment f : fragments) {
      if (!(f instanceof FragCaiyouquanV3)) continue;
      final FragCaiyouquanV3 cp = (FragCaiyouquanV3) f;
      if (cp.isAdded()) cp.refreshCurrentChannel();
      break;
    }
  }

  /**
   * Returns the first fragment in tab order that passes both isAdded() and isVisible(), or null if none does.
   */
  private Fragment findVisibleFragment() {
    for (Fragment f : fragments) {
      if (f.isAdded() && f.isVisible()) return f;
    }
    return null;
  }

  /**
   * Recolors all four labels and sets all four icons, giving the selected tab the theme color and
   * its focus icon. An index outside 0..3 matches no case and leaves the bar as it was.
   */
  public void updateTabStyles(int pTabIndex) {
    final Resources resources = getResources();
    final int themeColor = resources.getColor(R.color.main_base_v7);
    final int normalColor = resources.getColor(R.color.text_color_level_2);
    final TextView shouye = (TextView) findViewById(R.id.region_shouye_text);
    final TextView mingren = (TextView) findViewById(R.id.region_mingren_text);
    final TextView caiyouquan = (TextView) findViewById(R.id.region_caiyouquan_text);
    final TextView wo = (TextView) findViewById(R.id.region_wo_text);
    final ImageView shouyeImg = (ImageView) findViewById(R.id.region_shouye_image);
    final ImageView mingrenImg = (ImageView) findViewById(R.id.region_mingren_image);
    final ImageView caiyouquanImg = (ImageView) findViewById(R.id.region_caiyouquan_image);
    final ImageView woImg = (ImageView) findViewById(R.id.region_wo_image);

    // 0 normal, 1 active
    final int[][] icons = new int[][] {
        { R.drawable.icon_shouye,       R.drawable.icon_shouye_focus },
        { R.drawable.icon_mingrentang,  R.drawable.icon_mingrentang_focus },
        { R.drawable.icon_caiyouquan,   R.drawable.icon_caiyouquan_focus },
        { R.drawable.icon_wode,         R.drawable.icon_wode_focus },
    };
    switch (pTabIndex) {
      case tabHome: {
        shouye.setTextColor(themeColor);
        mingren.setTextColor(normalColor);
        caiyouquan.setTextColor(normalColor);
        wo.setTextColor(normalColor);
        shouyeImg.setImageResource(icons[0][1]);
        mingrenImg.setImageResource(icons[1][0]);
        caiyouquanImg.setImageResource(icons[2][0]);
        woImg.setImageResource(icons[3][0]);
        break;
      }
      case tabMingren: {
        shouye.setTextColor(normalColor);
        mingren.setTextColor(themeColor);
        caiyouquan.setTextColor(normalColor);
        wo.setTextColor(normalColor);
        shouyeImg.setImageResource(icons[0][0]);
        mingrenImg.setImageResource(icons[1][1]);
        caiyouquanImg.setImageResource(icons[2][0]);
        woImg.setImageResource(icons[3][0]);
        break;
      }
      case tabCaiyouquan: {
        shouye.setTextColor(normalColor);
        mingren.setTextColor(normalColor);
        caiyouquan.setTextColor(themeColor);
        wo.setTextColor(normalColor);
        shouyeImg.setImageResource(icons[0][0]);
        mingrenImg.setImageResource(icons[1][0]);
        // The Caiyouquan icon carries a Boolean tag under R.id.common_key, written by
        // onEvent(BooleanEvent). While it is true the tab shows the red refresh icon instead of
        // its normal artwork.
        final Object tagObj = caiyouquanImg.getTag(R.id.common_key);
        if (tagObj instanceof Boolean) {
          final boolean flag = (Boolean) tagObj;
          // A tap on Caiyouquan while it is already current and flagged clears the flag and spins
          // the icon once over 220 ms. After 300 ms it switches to the focus icon and reloads the
          // list. switchTab returns early for the visible tab, so this is the reload path for a
          // repeat tap.
          if (currentTab == pTabIndex && flag) {
            final int focusedIcon = icons[2][1];
            caiyouquanImg.setTag(R.id.common_key, Boolean.FALSE);
            caiyouquanImg.postDelayed(new Runnable() {
              public void run() {
                caiyouquanImg.setImageResource(focusedIcon);
                reloadCaiyouquanList();
              }
            }, 300L);
            caiyouquanImg.clearAnimation();
            caiyouquanImg.setRotation(0.0F);
            caiyouquanImg.animate().rotation(360.0F).setDuration(220L).start();
          } else {
            // Arriving from another tab keeps the red refresh icon while the flag is true and
            // shows the focus icon otherwise. A missing or non-Boolean tag also gives the focus
            // icon.
            caiyouquanImg.setImageResource(flag ? R.mipmap.icon_refresh_red : icons[2][1]);
          }
        } else { caiyouquanImg.setImageResource(icons[2][1]); }
        woImg.setImageResource(icons[3][0]);
        break;
      }
      case tabWo: {
        shouye.setTextColor(normalColor);
        mingren.setTextColor(normalColor);
        caiyouquan.setTextColor(normalColor);
        wo.setTextColor(themeColor);
        shouyeImg.setImageResource(icons[0][0]);
        mingrenImg.setImageResource(icons[1][0]);
        caiyouquanImg.setImageResource(icons[2][0]);
        woImg.setImageResource(icons[3][1]);
        break;
      }
    }
  }

  /**
   * Holds the activity only weakly, so a queued or delayed message, such as the two-second message
   * 31, does not keep a destroyed activity reachable. Messages that arrive after it has been
   * collected are dropped. The handler is constructed in onCreate on the main thread, so every
   * case below runs on the UI thread. That is why pool-thread code posts here instead of touching
   * views.
   */
  private static class MainHandler extends Handler {
    WeakReference<ActMain> activityRef;
    public MainHandler(ActMain pAct) { activityRef = new WeakReference<>(pAct); }
    @Override public void handleMessage(Message msg) {
      final ActMain activity = activityRef.get();
      if (activity == null) return;
      final int what = msg.what;
      switch (what) {
        // Ends the double-back window opened by handleBackExit.
        case 31: { activity.exitPending = false; break; }
        // Starts the summary sync, unless one is already running.
        case 4: { activity.startSync(); break; }
        case 28: {
          // Recomputes the home dot, the Wo badge and FragPLW's count from the stored message
          // tips.
          activity.refreshAllTips();
          break;
        }
        case 140: { activity.checkForceUpdate(); break; }
        // msg.obj must be a String. syncSummaryData sends the invalid-request text here when the
        // HTTP code is not "200".
        case 118: { ToastUtils.showToast(activity, (String) msg.obj); break; }
        case 119: {
          // The whole Message, including obj with the server's rspMsg, is handed to UserManager.
          // syncSummaryData sends this when the server state is "-1".
          UserManager.logoutWithMessage(activity, msg);
          break;
        }
        // Stores Caiyouquan open param 1 before the click that switches tabs. arg1 is 1 only when
        // onNewIntent saw a true "post" extra, and then the fragment's post button is also
        // pressed.
        case 124: {
          AppPrefs.setOpenParamCaiyouquan(1);
          activity.findViewById(R.id.region_caiyouquan).performClick();
          final int flag = msg.arg1;
          if (flag == 1) { activity.refreshCaiyouquan(); }
          break;
        }
        case 125: {
          // Switches to Mingren without storing an open param, unlike codes 127–130.
          activity.findViewById(R.id.region_mingren).performClick();
          break;
        }
        case 126: {
          activity.openAwardPage();
          break;
        }
        // Codes 127, 128, 129 and 130 store Mingrenbang open params 4, 1, 2 and 3, respectively,
        // before clicking the Mingren region.
        case 127: {
          AppPrefs.setOpenParamMingrenbang(4);
          activity.findViewById(R.id.region_mingren).performClick();
          break;
        }
        case 128: {
          AppPrefs.setOpenParamMingrenbang(1);
          activity.findViewById(R.id.region_mingren).performClick();
          break;
        }
        case 129: {
          AppPrefs.setOpenParamMingrenbang(2);
          activity.findViewById(R.id.region_mingren).performClick();
          break;
        }
        case 130: {
          AppPrefs.setOpenParamMingrenbang(3);
          activity.findViewById(R.id.region_mingren).performClick();
          break;
        }
        default: break;
      }
    }
  }
  /**
   * Created once in onCreate. syncSummaryData, syncNumberTable and sendMessageWhat post to it
   * without a null check, so they rely on onCreate having run.
   */
  private MainHandler handler;

  /**
   * NotificationChannel exists only from API 26. The single caller guards with an SDK_INT check,
   * and the annotation records that requirement.
   */
  @TargetApi(26)
  private void createChannel(String pId, String pName, int pImportance) {
    final NotificationChannel channel = new NotificationChannel(pId, pName, pImportance);
    final NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notifyManager.createNotificationChannel(channel);
  }

  /**
   * Creating a channel with an id that already exists makes no duplicate, so this runs on every
   * onCreate on API 26 and above.
   */
  private void createSystemChannel() {
    if (Build.VERSION.SDK_INT >= 26) createChannel("push_channel_system", "系统提醒", NotificationManager.IMPORTANCE_HIGH);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BarUtils.setTranslucentStatusBarDefault(this);
    App.getInstance().setInForeground(true);
    setContentView(R.layout.actframe);
    // The handler must exist before the code below, because switchTab(tabHome) already posts
    // message 140.
    if (handler == null) handler = new MainHandler(this);
    createSystemChannel();

    // On recreation, each fragment returned by getFragments() that passes isAdded() goes into one transaction
    // before fresh tab fragments are created below.
    if (savedInstanceState != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      List<Fragment> savedFragments = fragmentManager.getFragments();
      if (!savedFragments.isEmpty()) {
        try {
          final FragmentTransaction ft = fragmentManager.beginTransaction();
          for (Fragment fragment : savedFragments) {
            if (fragment.isAdded()) ft.remove(fragment);
          }
          // The restored instances are removed because fresh ones are created and added by
          // switchTab below. Leaving them would put old and new copies into main_content together.
          ft.commitNowAllowingStateLoss();
        } catch (Exception ex) { ex.printStackTrace(); }
      }
    }

    final View region1 = findViewById(R.id.region_shouye);
    final View region2 = findViewById(R.id.region_mingren);
    final View region3 = findViewById(R.id.region_caiyouquan);
    final View region4 = findViewById(R.id.region_wo);

    region1.setOnClickListener(new TabClickListener(tabHome));
    region2.setOnClickListener(new TabClickListener(tabMingren));
    region3.setOnClickListener(new TabClickListener(tabCaiyouquan));
    region4.setOnClickListener(new TabClickListener(tabWo));

    // The add order fixes the tab indices: the index constants are positions in this list.
    FragPLW f1 = new FragPLW();
    fragments.add(f1);

    FragMingrenbangV3 f2 = new FragMingrenbangV3();
    fragments.add(f2);

    FragCaiyouquanV3 f3 = new FragCaiyouquanV3();
    fragments.add(f3);

    FragWo f4 = new FragWo();
    fragments.add(f4);

    // switchTab adds and shows home directly. The performClick that follows runs the listener
    // path, which styles the bar and starts a WoTipsTask, while its own switchTab call returns
    // early because home is already visible.
    switchTab(tabHome);
    region1.performClick();

    // Notification settings are initialized off the main thread. VersionCheckTask may open the
    // optional update dialog when it completes.
    SyncTask syncTask = new SyncTask();
    syncTask.execute();
    clearExpiredCaches(); // 清除过期缓存

    VersionCheckTask vTask = new VersionCheckTask(); // 版本检测
    vTask.execute();

    // Registering last means no event can reach the subscribers before the fragments list and the
    // handler exist.
    EventBus.getDefault().register(this);
  }

  /**
   * Cleanup runs only when more than 10,800,000 ms (3 hours) have passed since the stored time.
   * For example, with lastTime 1,000,000 and now 11,800,001, the gap is 10,800,001, so cleanup
   * runs. The new time is stored before the work is queued, so the next launch waits another 3
   * hours regardless of how the deletion goes.
   */
  private void clearExpiredCaches() {
    final long lastTime = AppPrefs.getLastCacheClearTime();
    final long currentTime = System.currentTimeMillis();
    if (currentTime - lastTime > 3 * 60 * 60 * 1000L) { // 上次清理后大于3小时启动清理
      AppPrefs.setLastCacheClearTime(currentTime);
      ThreadPoolUtils.execute(new Runnable() {
        public void run() {
          long start = System.currentTimeMillis();
          // All four disk caches share the same start instant and 14-day cutoff, so each deletion
          // measures age from the same moment.
          final DiskCache dc1 = new DiskCache(ActMain.this);
          final DiskCache dc2 = new DiskCache(ActMain.this, AppConstants.CacheType.HEAD_CACHE);
          final DiskCache dc3 = new DiskCache(ActMain.this, AppConstants.CacheType.APP_CACHE);
          final DiskCache dc4 = new DiskCache(ActMain.this, AppConstants.CacheType.AD_CACHE);

          int days = 14; // 清理14天前过期的缓存
          dc2.deleteFilesOlderThan(start, days);
          dc1.deleteFilesOlderThan(start, days);
          dc3.deleteFilesOlderThan(start, days);
          dc4.deleteFilesOlderThan(start, days);
        }
      });
    }
  }

  /**
   * Compares the installed version code with "versionCode" in the update setting and records the
   * outcome in AppPrefs, which refreshWoTips reads. A missing key yields "0", which counts as not
   * outdated for any code of 0 or more. A non-numeric value throws, is caught, returns FALSE and
   * leaves the preference unchanged.
   */
  class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {
    @Override protected Boolean doInBackground(Void... params) {
      try {
        final JSONObject jObj = OnlineConfig.getAndroidUpdateSetting();
        final String appCode = JsonParseUtils.optString(jObj, "versionCode", "0");
        final int currentCode = DeviceUtils.getVersionCode(getApplication());
        if (currentCode < Integer.parseInt(appCode)) {
          AppPrefs.setExistsNewVersion(true);
          return Boolean.TRUE;
        }
        AppPrefs.setExistsNewVersion(false);
      } catch (Exception e) {
        e.printStackTrace();
      }

      return Boolean.FALSE;
    }
    @Override protected void onPostExecute(Boolean pFlag) {
      // Only a TRUE result continues to checkOptionalUpdate, which reruns the forced check before
      // offering the optional dialog.
      if (pFlag) checkOptionalUpdate();
    }
  }

  /**
   * Runs on a pool thread through startSync and reports back only through handler messages. It
   * reads the newest local times, posts them with the user credentials to the summary URL, and
   * writes each returned section into the table_summary_tag row named by its tag. It then updates
   * the viewed flags and may fetch new number rows before posting message 28.
   */
  protected void syncSummaryData() {
    try {
      String secTime = "", numTime = "", ctTime = "";
      String issue = "";
      final SqliteManager manager = SqliteManager.getInstance();
      // 1. 获取 DB 记录的各种时间
      numTime = manager.queryString("table_numberdomain", "time", "order by [time] desc");
      ctTime = manager.queryString("table_ctdomain", "time", "order by [time] desc");
      final String yungui = manager.queryString("table_summary_tag", "data", "where [tag] = \"yungui_v1\"");
      if (!TextUtils.isEmpty(yungui)) {
        try {
          final JSONObject jObj = new JSONObject(yungui);
          issue = JsonParseUtils.optString(jObj, "countryIssue", "");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Empty or missing local values are sent as "0".
      if (TextUtils.isEmpty(secTime)) secTime = "0";
      if (TextUtils.isEmpty(numTime)) numTime = "0";
      if (TextUtils.isEmpty(ctTime)) ctTime = "0";
      if (TextUtils.isEmpty(issue)) issue = "0";

      // 2. 远程汇总接口获取最新的时间等
      final String webUrl = ApiUrls.getSummaryUrl();
      final JSONObject jo = new JSONObject();
      jo.put("upk", UserManager.getUserId());
      jo.put("deviceType", "1");
      jo.put("deviceId", DeviceUtils.getDeviceId(this));
      jo.put("token", UserManager.getUserToken());
      jo.put("secTime", "0");
      jo.put("numTime", numTime);
      jo.put("ctTime", ctTime);
      jo.put("issue", issue);

      final JSONObject jObj = HttpClient.request(webUrl, "POST", jo);
      final String code = JsonParseUtils.optString(jObj, "code", "0");
      // Any HTTP code other than "200", including the "0" default when the key is absent, ends the
      // sync with a toast through message 118.
      if (!"200".equals(code)) {
        final Message msg = Message.obtain();
        msg.what = 118;
        msg.obj = getString(R.string.msg_invalid_request);
        handler.sendMessage(msg);
        return;
      }
      final String retStr = JsonParseUtils.optString(jObj, "ret", "{}");
      final JSONObject retObj = new JSONObject(retStr);
      final String state = JsonParseUtils.optString(retObj, "state", "0");
      // State "-1" ends the sync through message 119 with rspMsg as the payload. Only state "1"
      // writes anything.
      if ("-1".equals(state)) {
        final Message msg = Message.obtain();
        msg.what = 119;
        msg.obj = JsonParseUtils.optString(retObj, "rspMsg", "{}");
        handler.sendMessage(msg);
        return;
      }
      if ("1".equals(state)) { // 获取最新信息成功
        final JSONObject record = retObj.getJSONObject("result");
        if (record != null) {
          ContentValues cv;
          boolean needSync = false;

          // A null "sec" overwrites the sec row with "{}". Otherwise the section JSON is stored,
          // and if its "time" is newer than the last-read time (for example 1700 against 1600),
          // the viewed flag is reset to false. A non-numeric time throws into the outer catch,
          // which posts message 6 and skips every later section.
          if (record.isNull("sec")) {
            cv = new ContentValues();
            cv.put("data", "{}");
          } else {
            final String secStr = record.getJSONObject("sec").toString();
            cv = new ContentValues();
            cv.put("data", secStr);

            final long serverTime = Long.parseLong(record.getJSONObject("sec").getString("time")); // 更新阅读状态
            final long readTime = Long.parseLong(AppPrefs.getViewXiaomishuLastTime());
            if (serverTime > readTime) AppPrefs.setViewXiaomishu(false);
          }
          manager.update("table_summary_tag", cv, "tag=?", new String[] { "sec" });
          // A null "num" leaves needSync false, so the number table is not fetched this round.
          if (record.isNull("num")) {
            cv = new ContentValues();
            needSync = false;
          } else { // 号码逐位加空格
            final JSONObject jobj = record.getJSONObject("num");
            final String num = jobj.getString("num");
            // Values shorter than 10 characters get a space after every character: "12345" becomes
            // "1 2 3 4 5 ", trailing space included. Values of 10 or more characters are stored
            // unchanged.
            if (num.length() < 10) {
              String spaceNum = "";
              for (int i = 0; i < num.length(); ++i) { spaceNum += (num.charAt(i) + " "); }
              jobj.put("num", spaceNum);
            }

            final String jsonStr = jobj.toString();
            cv = new ContentValues();
            cv.put("data", jsonStr);
            needSync = true;
          }
          manager.update("table_summary_tag", cv, "tag=?", new String[] { "num" });

          // The ct row changes only when "pubtime" is newer than the last-read time. An older or
          // null section leaves the stored row as it was, unlike sec and num.
          if (!record.isNull("ct")) {
            final JSONObject jobject = record.getJSONObject("ct");
            final String recordStr = jobject.toString();
            final long serverTime = Long.parseLong(jobject.getString("pubtime"));
            final long readTime = Long.parseLong(AppPrefs.getViewChangtiaoLastTime()); // 更新阅读状态
            if (serverTime > readTime) {
              cv = new ContentValues();
              cv.put("data", recordStr);
              AppPrefs.setViewChangtiao(false);
              manager.update("table_summary_tag", cv, "tag=?", new String[] { "ct" });
            }
          }

          if (record.isNull("regularsummary")) {
            cv = new ContentValues();
          } else {
            // "issue" is parsed as a long and compared with the last-read issue. An empty issue
            // throws NumberFormatException into the outer catch.
            final String valStr = record.getJSONObject("regularsummary").toString();
            final JSONObject o1 = new JSONObject(valStr);
            final String iss = JsonParseUtils.optString(o1, "issue", "");
            final long serverTime = Long.parseLong(iss);
            final long readTime = Long.parseLong(AppPrefs.getViewNewYunguiLastTime()); // 更新阅读状态
            if (serverTime > readTime) AppPrefs.setViewNewYungui(false);
            cv = new ContentValues();
            cv.put("data", valStr);
          }
          manager.update("table_summary_tag", cv, "tag=?", new String[] { "regularsummary" });
          // These three values are written only when present, so a null keeps whatever was stored
          // before.
          if (!record.isNull("notify")) {
            AppPrefs.setNotifyList(record.get("notify").toString());
          }
          if (!record.isNull("actvity_time")) {
            AppPrefs.setLastActivitySystemTime(record.getString("actvity_time"));
          }
          if (!record.isNull("msgTips")) {
            UserManager.setUserMsgTips(record.getString("msgTips"));
          }

          // The number fetch runs on the same pool thread after every summary row is written, and
          // message 28 is posted only after it returns.
          if (needSync) syncNumberTable(manager);
        }
        handler.sendEmptyMessage(28);
        return;
      }
      // Any state other than "1" or "-1" posts message 6, with rspMsg or the system-busy text as
      // obj.
      final Message msg = Message.obtain();
      msg.what = 6;
      msg.obj = JsonParseUtils.optString(retObj, "rspMsg", getString(R.string.system_busy));
      handler.sendMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
      handler.sendEmptyMessage(6);
    }
  }

  /**
   * Sends the time of the row with the highest cissue, compared as a decimal, and inserts or
   * updates every returned row keyed by cissue. Each "num" must have at least five characters,
   * whose first five go to columns one to five: "30917" gives 3, 0, 9, 1, 7. A shorter value
   * throws; the catch posts message 6, rows already written stay, and the remaining rows are
   * skipped.
   */
  private void syncNumberTable(SqliteManager manager) {
    try {
      String numTime = manager.queryString("table_numberdomain", "time", "order by cast(cissue  as DECIMAL) desc");
      if (numTime == null || numTime.equals("")) numTime = "0";
      final String webUrl = ApiUrls.getNumUrl();
      String code;
      final JSONObject json = new JSONObject();
      json.put("upk", UserManager.getUserId());
      json.put("deviceType", "1");
      json.put("deviceId", DeviceUtils.getDeviceId(this));
      json.put("token", UserManager.getUserToken());
      json.put("time", numTime);
      JSONObject jObj = HttpClient.request(webUrl, "POST", json);
      code = JsonParseUtils.optString(jObj, "code", "-1");
      if (!"200".equals(code)) {
        handler.sendEmptyMessage(6);
        return;
      }
      final String ret = JsonParseUtils.optString(jObj, "ret", "{}");
      final JSONObject obj = new JSONObject(ret);
      String state = JsonParseUtils.optString(obj, "state", "0");
      if ("1".equals(state)) {
        final JSONArray jsonArray = obj.getJSONArray("data");
        if (jsonArray != null) {
          final int len = jsonArray.length();
          for (int i = 0; i < len; ++i) {
            final JSONObject jObject = jsonArray.getJSONObject(i);
            final String countryIssue = jObject.getString("countryIssue");
            final String issue = jObject.getString("issue");
            final String sum = jObject.getString("sum");
            final String num = jObject.getString("num");
            // pubtime arrives in milliseconds and is stored as a yyyy-MM-dd date. time is stored
            // as its decimal string.
            final long pubtimeTmp = jObject.getLong("pubtime");
            final String time = jObject.getLong("time") + "";
            final String statetmp = jObject.get("state").toString();
            // the helper takes a raw clause, so quotes in the value are doubled
            if (manager.queryCount("table_numberdomain",
                "where cissue=\"" + countryIssue.replace("\"", "\"\"") + "\"") > 0) {
              ContentValues values = new ContentValues();
              values.put("issue", issue);
              values.put("sum", sum);
              values.put("one", num.substring(0, 1));
              values.put("two", num.substring(1, 2));
              values.put("three", num.substring(2, 3));
              values.put("four", num.substring(3, 4));
              values.put("five", num.substring(4, 5));
              values.put("pubtime", DateUtils.formatMillis(pubtimeTmp, "yyyy-MM-dd"));
              values.put("time", time);
              values.put("state", statetmp);
              // The update matches cissue with a bound argument and leaves the cissue column
              // untouched.
              manager.update("table_numberdomain", values, "cissue=?", new String[]{countryIssue});
            } else {
              ContentValues values = new ContentValues();
              values.put("cissue", countryIssue);
              values.put("issue", issue);
              values.put("sum", sum);
              values.put("one", num.substring(0, 1));
              values.put("two", num.substring(1, 2));
              values.put("three", num.substring(2, 3));
              values.put("four", num.substring(3, 4));
              values.put("five", num.substring(4, 5));
              values.put("pubtime", DateUtils.formatMillis(pubtimeTmp, "yyyy-MM-dd"));
              values.put("time", time);
              values.put("state", statetmp);
              manager.insert("table_numberdomain", values);
            }
          }
        }
      } else {
        handler.sendEmptyMessage(6);
      }
    } catch (Exception e) {
      handler.sendEmptyMessage(6);
    }
  }

  /**
   * Returns false when a forced update applies, true otherwise. For example, minVersion 120 with
   * app code 118 forces the update. If minVersion passes, forceVersions is compared entry by entry
   * as exact strings: "115,118" matches 118, but "115, 118" does not, because " 118" keeps its
   * space. It runs on the main thread from message 140 and at the start of checkOptionalUpdate.
   */
  private boolean checkForceUpdate() {
    boolean continueFlag = true;
    final int appCode = DeviceUtils.getVersionCode(getApplication());
    final JSONObject jObj = OnlineConfig.getAndroidVersionSetting();
    String url, etag, md5;
    try {
      url = JsonParseUtils.optString(jObj, "url", "");
      etag = JsonParseUtils.optString(jObj, "etag", "");
      md5 = JsonParseUtils.optString(jObj, "md5", "");
      if (!jObj.isNull("desc")) {
        // A present but empty "desc" falls back to the not-available string. An absent "desc"
        // leaves versionDesc at its previous value, which may still be null.
        versionDesc = jObj.getString("desc");
        if (TextUtils.isEmpty(versionDesc)) versionDesc = getString(R.string.version_not_available);
      }
      if (!jObj.isNull("minVersion")) {
        final int minCode = Integer.parseInt(jObj.get("minVersion").toString());
        if (appCode < minCode) {
          continueFlag = false;
          showForceUpdateDialog(url, etag, md5);
        }
      }
      if (continueFlag && !jObj.isNull("forceVersions")) {
        final String rawStr = jObj.getString("forceVersions");
        final String[] parts = rawStr.split(",");
        for (String vers : parts) {
          if (vers.equals(String.valueOf(appCode))) {
            continueFlag = false;
            showForceUpdateDialog(url, etag, md5);
            break;
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return continueFlag;
  }

  /**
   * Opens a progress dialog and then a confirm dialog whose exit button finishes the activity.
   * Without a URL, the proceed button opens the store listing and finishes. With a URL, it starts
   * the download and leaves the activity open. updateDialogShown stops this from repeating on
   * later checks.
   */
  private void showForceUpdateDialog(final String pUrl, final String pEtag, final String pMd5) {
    if (!updateDialogShown) {
      updateDialogShown = true;
      LoadingDialogUtils.showProgressDialog(this, R.string.progress_title, versionDesc);
      if (TextUtils.isEmpty(pUrl)) {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips, versionDesc,
            R.string.str_xianzaijiugengxin, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              openMarket(); finish();
            }
        }, R.string.exit, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) { finish(); }
        });
      } else {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips, versionDesc,
            R.string.str_xiazai, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              startDownload(pUrl, pEtag, pMd5);
            }
        }, R.string.exit, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) { finish(); }
        });
      }
    }
  }

  /**
   * Any URL containing ".apk" anywhere, such as "…/app.apk?x=1", goes to ApkDownloader with the
   * etag and md5. Any other URL opens in whatever activity handles ACTION_VIEW, and if none
   * resolves, an alert shows the URL instead.
   */
  protected void startDownload(String pUrl, String pEtag, String pMd5) {
    if (pUrl.contains(".apk")) {
      ApkDownloader updateManager = new ApkDownloader(this, pUrl, pEtag, pMd5);
      updateManager.startDownload();
    } else {
      final Uri uri = Uri.parse(pUrl);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
      if (resolveInfo == null) {
        DialogUtils.showTextAlertDialog(this, R.string.dialog_tips, getString(R.string.no_downloader_found, pUrl),
            R.string.str_shaohouzaishuo, null);
      } else {
        startActivity(intent);
      }
    }
  }

  /**
   * Both branches build the same dialog and differ only in the OK action: the store listing when
   * no URL is set, a download otherwise. The dismiss button has no listener here.
   */
  private void showUpdateDialog(final String pDesc, final String pUrl, final String pEtag, final String pMd5) {
    if (TextUtils.isEmpty(pUrl)) {
      final UpgradeDialog pd = UpgradeDialog.create(this, getString(R.string.update_dialog_tips),
          pDesc, getString(R.string.str_xianzaijiugengxin), getString(R.string.str_shaohouzaishuo));
      pd.setOnOkListener(new OnConfirmListener() {
        @Override public void onConfirm() { openMarket(); }
      });
      pd.show();
      pd.setSubtitleGravity(Gravity.LEFT);
    } else {
      final UpgradeDialog pd = UpgradeDialog.create(this, getString(R.string.update_dialog_tips),
          pDesc, getString(R.string.str_xianzaijiugengxin), getString(R.string.str_shaohouzaishuo));
      pd.setOnOkListener(new OnConfirmListener() {
        @Override public void onConfirm() { startDownload(pUrl, pEtag, pMd5); }
      });
      pd.show();
      pd.setSubtitleGravity(Gravity.LEFT);
    }
  }

  private void openMarket() {
    // Targets the store details page for this package. If nothing handles the market scheme, both
    // a toast and an alert report that no market was found.
    final String marketData = "market://details?id=" + getPackageName();
    final Uri uri = Uri.parse(marketData);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
    if (resolveInfo == null) {
      ToastUtils.showToast(this, R.string.no_market_found);
      DialogUtils.showAlertDialog(this, R.string.dialog_tips, R.string.no_market_found, R.string.exit, null);
    } else {
      startActivity(intent);
    }
  }

  class SyncTask extends AsyncTask<Void, Void, Void> {
    @Override protected Void doInBackground(Void... pParams) {
      // NotifySettings is initialized off the main thread. This task has no completion callback.
      NotifySettings settings = new NotifySettings(ActMain.this);
      settings.initSettings(ActMain.this);
      return null;
    }
  }

  /**
   * Repeats VersionCheckTask's comparison, but completion always redraws the Wo badge, whatever
   * the result.
   */
  class WoTipsTask extends AsyncTask<Void, Void, Boolean> {
    @Override protected Boolean doInBackground(Void... pParams) {
      try {
        final JSONObject jObj = OnlineConfig.getAndroidUpdateSetting();
        final String appCode = JsonParseUtils.optString(jObj, "versionCode", "0");
        final int currentCode = DeviceUtils.getVersionCode(getApplication());
        if (currentCode < Integer.parseInt(appCode)) {
          AppPrefs.setExistsNewVersion(true);
          return Boolean.TRUE;
        }
        AppPrefs.setExistsNewVersion(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return Boolean.FALSE;
    }

    @Override protected void onPostExecute(Boolean pValueFlag) {
      refreshWoTips();
    }
  }

  /**
   * Returns true when a forced update applies or the optional dialog is shown, and false
   * otherwise. The optional dialog needs app code below "versionCode" and "showOnLanuch" equal to
   * "1" (read under that spelling, default "1"), with the code absent from "ignoreShowVersions".
   * For example, versionCode 120, app 118 and ignore list "117,118" gives false with no dialog. An
   * empty list splits to one empty string, which matches nothing.
   */
  private boolean checkOptionalUpdate() {
    if (!checkForceUpdate()) return true;
    final int appCode = DeviceUtils.getVersionCode(getApplication());
    final JSONObject jObj = OnlineConfig.getAndroidUpdateSetting();
    String url, etag, md5, desc;
    try {
      url = JsonParseUtils.optString(jObj, "url", "");
      etag = JsonParseUtils.optString(jObj, "etag", "");
      md5 = JsonParseUtils.optString(jObj, "md5", "");
      desc = parseVersionDesc(jObj, appCode);
      String showOnLaunch = JsonParseUtils.optString(jObj, "showOnLanuch", "1");
      final String ignoredStr = JsonParseUtils.optString(jObj, "ignoreShowVersions", "");
      final String[] cp = ignoredStr.split(",");
      if (!jObj.isNull("versionCode")) {
        final int versionCode = Integer.parseInt(jObj.get("versionCode").toString());
        if (appCode < versionCode && "1".equals(showOnLaunch)) {
          for (String pCode : cp) {
            if (pCode.equals(String.valueOf(appCode))) return false;
          }
          showUpdateDialog(desc, url, etag, md5);
          return true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * The first entry in versionDescArr whose comma-separated "code" list contains the version wins.
   * Entries are trimmed, so "117, 118" matches 118. Literal backslash-n pairs in the text become
   * newlines. Otherwise the top-level "desc" is used, and then the new-version string. The local
   * versionDesc shadows the field, which stays unchanged.
   */
  private String parseVersionDesc(final JSONObject pObject, int pVersionCode) throws JSONException {
    boolean match = false;
    String versionDesc = null;
    final JSONArray descArray = pObject.optJSONArray("versionDescArr");
    if (descArray != null) {
      for (int i = 0; i < descArray.length(); ++i) {
        final JSONObject jo = descArray.optJSONObject(i);
        if (jo != null) {
          final String codes = JsonParseUtils.optString(jo, "code", "0");
          final String desc = JsonParseUtils.optString(jo, "desc", "0");
          if (!TextUtils.isEmpty(codes)) {
            final String[] cp = codes.split(",");
            for (String s : cp) {
              if (pVersionCode == Integer.parseInt(s.trim())) {
                if (!TextUtils.isEmpty(desc)) versionDesc = desc.replace("\\n", "\n");
                match = true;
                break;
              }
            }
          }
        }
        if (match) break;
      }
    }
    if (TextUtils.isEmpty(versionDesc) && !pObject.isNull("desc")) {
      versionDesc = pObject.getString("desc").replace("\\n", "\n");
    }
    if (TextUtils.isEmpty(versionDesc)) versionDesc = getString(R.string.version_new_available);
    return versionDesc;
  }

  public void sendMessageWhat(int pMessageWhat) {
    // Lets other code post any handler code. The work then runs on the main thread in MainHandler.
    handler.sendEmptyMessage(pMessageWhat);
  }

  protected void startSync() {
    // A new sync is skipped while one is running. The flag is set here before the task is queued
    // and cleared on the pool thread after syncSummaryData.
    if (!summaryLoading) {
      summaryLoading = true;
      ThreadPoolUtils.execute(new Runnable() {
        @Override public void run() {
          syncSummaryData();
          summaryLoading = false;
        }
      });
    }
  }

  /**
   * Adds the three message counts from the stored tips, treating empty values as 0. When the user
   * is logged out, all three are 0. A sum above 99 shows "99+": 60 + 30 + 15 = 105 gives "99+".
   * The update dot is hidden first and reappears only when the sum is 0 and a newer version has
   * been recorded, so it never shows beside the count badge. The sum is returned for
   * refreshAllTips.
   */
  private int refreshWoTips() {
    int messageCount = 0;
    int a = 0, b = 0, c = 0;
    final MessageCount mc = UserManager.isLoggedIn() ? UserManager.getUserMsgTips() : null;
    if (mc != null && !TextUtils.isEmpty(mc.atMeCount)) {
      b = Integer.parseInt(mc.atMeCount);
    }
    if (mc != null && !TextUtils.isEmpty(mc.sxSysCount)) {
      a = Integer.parseInt(mc.sxSysCount);
    }
    if (mc != null && !TextUtils.isEmpty(mc.systemCount)) {
      c = Integer.parseInt(mc.systemCount);
    }
    final TextView woTips = (TextView) findViewById(R.id.wo_tips);
    messageCount = a + b + c;

    if (messageCount > 0) {
      woTips.setText(messageCount > 99 ? "99+" : String.valueOf(messageCount));
      woTips.setVisibility(View.VISIBLE);
    } else { woTips.setVisibility(View.GONE); }

    final View updateTips = findViewById(R.id.wo_update_tips);
    updateTips.setVisibility(View.GONE);
    if (messageCount <= 0 && AppPrefs.isExistsNewVersion()) {
      updateTips.setVisibility(View.VISIBLE);
    }

    return messageCount;
  }

  /**
   * Called from message 28 and from onResume. It refreshes both badges and passes the same sum to
   * the home fragment, looked up at index tabHome.
   */
  public void refreshAllTips() {
    updateShouyeTips();
    final int messageCount = refreshWoTips();

    if (fragments != null && !fragments.isEmpty()) {
      Fragment focus0 = fragments.get(tabHome);
      if (focus0 instanceof FragPLW) {
        FragPLW fragPLW = (FragPLW) focus0;
        fragPLW.setMessageCount(messageCount);
      }
    }
  }

  /**
   * Uses the same sum as refreshWoTips but only toggles a dot. INVISIBLE keeps the dot's layout
   * space when the count is 0.
   */
  private void updateShouyeTips() {
    int messageCount = 0;
    int a = 0, b = 0, c = 0;
    final MessageCount mc = UserManager.isLoggedIn() ? UserManager.getUserMsgTips() : null;
    if (mc != null && !TextUtils.isEmpty(mc.atMeCount)) {
      b = Integer.parseInt(mc.atMeCount);
    }
    if (mc != null && !TextUtils.isEmpty(mc.sxSysCount)) {
      a = Integer.parseInt(mc.sxSysCount);
    }
    if (mc != null && !TextUtils.isEmpty(mc.systemCount)) {
      c = Integer.parseInt(mc.systemCount);
    }

    final View tv = findViewById(R.id.shouye_tips);
    messageCount = a + b + c;
    if (messageCount > 0) {
      tv.setVisibility(View.VISIBLE);
    } else { tv.setVisibility(View.INVISIBLE); }
  }

  /**
   * Refreshes the Caiyouquan fragment and sets pendingTab so the next onResume clicks that tab.
   * Nothing happens if the fragment fails isAdded().
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EmptyEvent pEmptyEvent) {
    if (fragments != null && !fragments.isEmpty()) {
      for (Fragment fragment : fragments) {
        if (fragment instanceof FragCaiyouquanV3) {
          final FragCaiyouquanV3 fragCaiyouquan = (FragCaiyouquanV3) fragment;
          if (fragCaiyouquan.isAdded()) {
            fragCaiyouquan.refreshCurrentChannel();
            pendingTab = tabCaiyouquan;
          }
          break;
        }
      }
    }
  }

  /**
   * An event whose value equals the current tag returns early, so repeats do not restart the spin.
   * Otherwise the value is stored as the tag that updateTabStyles reads, and the icon spins once
   * over 220 ms. It then shows the red refresh icon when the value is true, and the focus or
   * normal icon, depending on currentTab, when it is false.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BooleanEvent pBooleanEvent) {
    if (pBooleanEvent != null) {
      final ImageView caiyouquanImg = (ImageView) findViewById(R.id.region_caiyouquan_image);
      final Object tagObj = caiyouquanImg.getTag(R.id.common_key);
      if (tagObj instanceof Boolean) {
        final boolean originalFlag = (Boolean) tagObj;
        if (originalFlag == pBooleanEvent.getValue()) return; //相同不刷新
      }
      caiyouquanImg.setTag(R.id.common_key, pBooleanEvent.getValue());
      caiyouquanImg.clearAnimation();
      caiyouquanImg.setRotation(0.0F);
      int focusedRes = tabCaiyouquan == currentTab ? R.drawable.icon_caiyouquan_focus : R.drawable.icon_caiyouquan;
      caiyouquanImg.setImageResource(pBooleanEvent.getValue() ? R.mipmap.icon_refresh_red : focusedRes);
      caiyouquanImg.animate().rotation(360.0F).setDuration(220).start();
    }
  }

  /**
   * Hands this activity to the loader's init on the main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(RegularIssueLoader pRegularIssueLoader) {
    pRegularIssueLoader.init(this);
  }

  /**
   * Back never reaches super. The activity closes only through finish in handleBackExit.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      handleBackExit();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Unregisters before super.onDestroy and clears the foreground flag that onCreate set.
   */
  @Override protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    App.getInstance().setInForeground(false);
    super.onDestroy();
  }

  /**
   * A positive "msg" extra is posted as a handler code: 127, for example, opens Mingren with param
   * 4. For 124, the "post" extra travels in arg1. Zero, negative or absent values are ignored.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    final int message = intent.getIntExtra("msg", 0);
    if (message > 0) {
      if (message == 124) {
        final boolean needPost = intent.getBooleanExtra("post", false);
        final Message msg = Message.obtain();
        msg.what = message;
        msg.arg1 = needPost ? 1 : 0;
        handler.sendMessage(msg);
      } else { handler.sendEmptyMessage(message); }
    }
  }

  @Override protected void onPause() {
    ActivityHelper.saveLastSeenTime(this);
    super.onPause();
  }

  /**
   * The sync starts only when the current tab is not home. A pending Caiyouquan tab is reset
   * before its click, so it fires once. Message 140 re-runs the forced-update check on every
   * resume.
   */
  @Override protected void onResume() {
    super.onResume();
    ActivityHelper.showAdIfExpiredCtx(this);

    OnlineConfig.refreshConfig(this);
    OnlineConfig.reportDeviceCode(this);
    if (currentTab != tabHome) handler.sendEmptyMessage(4);
    if (pendingTab == tabCaiyouquan) { pendingTab = -1; findViewById(R.id.region_caiyouquan).performClick(); }
    refreshAllTips();
    SessionCache.clearCache();
    handler.sendEmptyMessage(140);
  }

  @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Reached only from message 124 with arg1 1, right after the click that switches to Caiyouquan.
   */
  private void refreshCaiyouquan() {
    Fragment focus = fragments.get(tabCaiyouquan);
    if (focus instanceof FragCaiyouquanV3) {
      ((FragCaiyouquanV3) focus).clickPostButton();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Opens the first entry in the stored notify list whose url contains "everyissueegg/award". With
   * no match, or a parse error before one, nothing is opened.
   */
  private void openAwardPage() {
    final String list = AppPrefs.getNotifyList();
    LinkItem item = null;
    try {
      final JSONArray jsonArray = new JSONArray(list);
      for (int i = 0; i < jsonArray.length(); ++i) {
        final JSONObject jObj = jsonArray.getJSONObject(i);
        final LinkItem candidate = new LinkItem(jObj);
        if (candidate.url.contains("everyissueegg/award")) { item = candidate; break; }
      }
    } catch (Exception e) {
      e.printStackTrace(); }
    if (item != null && !TextUtils.isEmpty(item.url)) {
      Intent intent = new Intent();
      intent.setClass(this, ActWebView.class);
      String url = item.url;
      if (!TextUtils.isEmpty(url)) {
        // Appends a timestamp and the user id after "?" or "&" as needed. For example, "page?id=1"
        // becomes "page?id=1&timestamp=...&upk=...". shareUrl keeps the URL without them.
        if (url.contains("?")) {
          url = url + "&timestamp=" + System.currentTimeMillis() + "&upk=" + UserManager.getUserId();
        } else {
          url = url + "?timestamp=" + System.currentTimeMillis() + "&upk=" + UserManager.getUserId();
        }
      }
      intent.putExtra("shareDesc", item.title);
      intent.putExtra("url", url);
      intent.putExtra("title", getResources().getString(R.string.app_name));
      // shareUrl keeps the stored link without the timestamp and user parameters added to url.
      intent.putExtra("shareUrl", item.url);
      intent.putExtra("shuoming", "1");
      intent.putExtra("shuomingTitle", "评优说明");
      intent.putExtra("shuomingUrl", getString(R.string.url_v3_meiqipingyou));
      startActivity(intent);
    }
  }

  /**
   * The first press shows a toast and schedules message 31 after 2000 ms. A second press before
   * then finishes the activity. For example, presses at 0 and 1500 ms close it, while a second
   * press at 2500 ms only shows the toast again.
   */
  private void handleBackExit() {
    if (exitPending) {
      finish();
    } else {
      exitPending = true;
      ToastUtils.showToast(this, R.string.double_click_to_exit);
      handler.sendEmptyMessageDelayed(31, 2000);
    }
  }
}
