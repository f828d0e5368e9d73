/*
 * Application subclass that keeps a static instance, an in-memory set of Long ids, and foreground,
 * splash and privacy flags. attachBaseContext installs MultiDex first. onCreate then initializes
 * DeviceUtils and calls initModules. initModules goes on only when the "privacy_first" preference
 * is false. It then gives WebView in non-main processes its own data directory, initializes
 * DeviceUtils and ShareHelper, and sets privacyAgreed.
 */
package com.drasatro.common.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drasatro.plw.R;
import com.drasatro.plw.component.ShareHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class App extends Application {
    /**
     * Assigned in the constructor, which runs when the system creates the process's Application.
     */
    private static App instance;

    /**
     * Held in memory only and lost when the process ends; being a HashSet, it stores a repeated id
     * once.
     */
    public HashSet<Long> cachedIds;

    final String appKey = "YOUR_APP_KEY";

    final String appSecret = "YOUR_APP_SECRET";
    private boolean inForeground = false;
    private boolean splashDone = false;
    private boolean privacyAgreed = false;

    public App() {
        instance = this;
        cachedIds = new HashSet<>();
    }


    /**
     * Reads the first line of /proc/<pid>/cmdline. trim also strips the NUL padding after the
     * name, since NUL is below space. Returns null on any error.
     */
    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * From API 28, processes may not share a WebView data directory, so only processes whose name
     * differs from the package name get a suffix. When the name can't be read, the package name is
     * used as the suffix.
     */
    private void setWebViewDataSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int pid = android.os.Process.myPid();
            String processName = readProcessName(pid);
            // 拿到进程名字后，我们可以把 web_data 目录设置为不同的，给不同的进程单独使用。
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(TextUtils.isEmpty(processName) ? getPackageName() : processName);
            }
        }
    }

    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    public void addId(Long id) {
        if (cachedIds == null) {
            cachedIds = new HashSet<>();
        }
        cachedIds.add(id);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before classes in secondary dex files are loaded.
        androidx.multidex.MultiDex.install(this);
    }

    public int getPrimaryColor() {
        return getResources().getColor(R.color.main_base_v7);
    }

    public boolean containsId(Long id) {
        return cachedIds != null && cachedIds.contains(id);
    }

    public void initModules() {
        // 每次检查是否同意隐私政策
        boolean privacyPending = PreferenceUtils.getSystemBoolean("privacy_first", true);

        if (privacyPending) {
            return;
        }

        // init module functions
        setWebViewDataSuffix();
        DeviceUtils.init(this);

        ShareHelper.init(this);

        privacyAgreed = true;
    }

    public boolean isSplashDone() {
        return splashDone;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void removeId(Long id) {
        if (cachedIds != null) {
            cachedIds.remove(id);
        }
    }

    public void markSplashDone() {
        splashDone = true;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceUtils.init(this);
        initModules();
    }
}
