/*
 * Static helpers that an Activity uses for its window, for outside screens and for a timed ad
 * screen. They set FLAG_SECURE and the status bar, and build intents for the in-app web view or an
 * outside browser. They also start the image and video pickers, the camera and the crop screen,
 * whose results come back to the resolved activity's onActivityResult with the request code.
 * Methods that take a Context first resolve it with getActivity and do nothing, or return null,
 * when no Activity is found. lastAdTime is shared static state: the save* methods stamp it, and
 * the showAdIfExpired* methods open ActAdScreen only after more than 30 minutes since the last
 * stamp.
 */
package com.drasatro.common.utils;

import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.act.ActAdScreen;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.drasatro.plw.R;
import com.drasatro.plw.act.ActCropImage2;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;

import engine.PickerImageEngine;

public class ActivityHelper {
    /**
     * Opaque white in ARGB, used by setStatusBarDefault.
     */
    private static final int DEFAULT_COLOR = 0xFFFFFFFF;
    private static final int OVERLAY_COLOR = Color.parseColor("#20000000");
    /**
     * Request code that openAlbumPicker passes to the Matisse picker, so its result arrives with
     * this code.
     */
    public static final int ALBUM_REQUEST_CODE = 160;
    /**
     * Request code that takePhoto passes to startActivityForResult.
     */
    public static final int CAMERA_REQUEST_CODE = 176;
    /**
     * 1800 * 1000 ms = 1,800,000 ms, that is 30 minutes, the least gap between two ad screens.
     */
    private final static long adIntervalMs = 1800 * 1000L;
    /**
     * Starts at 0, so the first showAdIfExpired* call in a process sees a gap of the whole current
     * epoch time and shows the ad unless a save* call has stamped it first.
     */
    public static long lastAdTime = 0;

    public ActivityHelper() {
    }

    /**
     * Does nothing for a null or finishing activity, or when FLAG_SECURE is already in the
     * requested state.
     */
    public static void setSecureFlag(Activity act, boolean enabled) {
        if (act == null || act.isFinishing()) {
            return;
        }
        Window window = act.getWindow();
        int preFlags = window.getAttributes().flags;
        if (enabled && ((preFlags & WindowManager.LayoutParams.FLAG_SECURE) != 0)) {
            return;
        }
        if (!enabled && ((preFlags & WindowManager.LayoutParams.FLAG_SECURE) == 0)) {
            return;
        }

        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static void setStatusBarDefault(Activity activity) {
        setLightStatusBar(activity, DEFAULT_COLOR);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color) {
        // change status bar color
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * The visibility value is assigned rather than OR-ed in, so only the light-status-bar flag
     * stays set and the status bar icons draw dark.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setLightStatusBar(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);

        // change text color
        int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * True when the directory exists or mkdirs created it along with any missing parents. False
     * for null, for an existing plain file, or when creation fails.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        } else if (dir.exists()) {
            return dir.isDirectory();
        }

        return dir.mkdirs();
    }


    /**
     * 获取状态栏高度
     **/
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name; when it is not found the id is 0 and the method
        // returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 使用应用内置网页浏览器
     */
    public static Intent newWebViewIntent(Activity act, String url) {
        Intent intent = new Intent();
        intent.setClass(act, ActWebView.class);
        // ActWebView reads the "url" extra and the "allowResetTitle" extra, which is always true
        // here.
        intent.putExtra("allowResetTitle", true);
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * Builds an ACTION_VIEW intent and pins it to the first installed package in a fixed
     * preference list whose launch activity resolves. If none matches, the intent stays implicit
     * and the system picks the handler.
     */
    public static Intent newBrowserIntent(final Activity act, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        String preBrowsePkg;

        ArrayList<String> list = DeviceUtils.getInstalledPackages(act);

        String[] appPkgList = new String[]{"com.tencent.mtt", "com.UCMobile", "sogou.mobile.explorer", "com.ijinshan.browser_fast", "com.android.chrome",
                "com.browser2345", "com.baidu.browser.apps", "com.android.browser"};

        int i = 0;
        while (i < appPkgList.length) {
            if (!list.contains(appPkgList[i])) {
                i++;
                continue;
            }

            preBrowsePkg = appPkgList[i];
            try {
                // getLaunchIntentForPackage returns null for a package with no launcher activity.
                // The NullPointerException that follows lands in the catch, and the loop moves on
                // to the next candidate.
                Intent launchIntent = act.getApplicationContext().getPackageManager().getLaunchIntentForPackage(preBrowsePkg);
                ComponentName cn = launchIntent.resolveActivity(act.getApplicationContext().getPackageManager());
                String preBrowseAct = cn.getClassName();

                // With an empty class name the loop still stops at this package, so the intent
                // stays implicit.
                if (!TextUtils.isEmpty(preBrowseAct)) {
                    intent.setClassName(preBrowsePkg, preBrowseAct);
                }
                break;
            } catch (Exception e) {
                // try the next installed browser
            }
            i++;
        }
        return intent;
    }

    public static boolean isJobAppInstalled(Context ctx, String pkg) {
        String findPkg = "com.tugui.job";
        PackageInfo packageInfo = null;

        try {
            // Queries the package named in findPkg; NameNotFoundException leaves packageInfo null,
            // so the result is false.
            packageInfo = ctx.getPackageManager()
                    .getPackageInfo(findPkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInfo != null;
    }

    public static void saveLastPauseTime(Context context, String flag) {
        // Restarts the 30-minute ad interval from now, as the other save* methods do.
        lastAdTime = System.currentTimeMillis();
    }

    public static void saveLastStopTime(Context context, String flag) {
        lastAdTime = System.currentTimeMillis();
    }

    /**
     * The old stamp is read before it is overwritten, and now is stamped whether or not the ad
     * shows, so the next ad comes no sooner than 30 minutes later. Example: a stamp from 31
     * minutes ago gives 1,860,000 > 1,800,000 and ActAdScreen starts. At exactly 30 minutes the
     * strict test fails.
     */
    public static void showAdIfExpired(Context context, String flag) {
        long last = lastAdTime;
        lastAdTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - last > adIntervalMs) {
            Intent intent = new Intent();
            intent.setClass(context, ActAdScreen.class);
            // The intent has no FLAG_ACTIVITY_NEW_TASK, so the context passed in should be an
            // Activity.
            context.startActivity(intent);
        }
    }

    public static void saveLastResumeTime(Context context, String flag) {
        lastAdTime = System.currentTimeMillis();
    }

    public static void saveLastSeenTime(Context activity) {
        lastAdTime = System.currentTimeMillis();
    }

    /**
     * Same timing rule as showAdIfExpired, for callers without a flag argument.
     */
    public static void showAdIfExpiredCtx(Context activity) {
        long last = lastAdTime;
        lastAdTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - last > adIntervalMs) {
            Intent intent = new Intent();
            intent.setClass(activity, ActAdScreen.class);
            activity.startActivity(intent);
        }
    }

    public static void onFragmentShow(Fragment fragment, String flag) {
    }

    public static void onFragmentHide(Fragment fragment, String flag) {

    }

    public static void openAlbumPicker(Context context, boolean captureEnabled, int maxSeletable) {
        openImageGallery(context, captureEnabled, maxSeletable, ALBUM_REQUEST_CODE);
    }

    /**
     * Opens the Matisse picker showing images only, with its result delivered to the resolved
     * activity under requestCode.
     */
    public static void openImageGallery(Context context, boolean captureEnabled, int maxSeletable, int requestCode) {
        Activity mActivity = getActivity(context);

        if (mActivity == null) {
            return;
        }

        // Camera shots taken in the picker go through the "com.drasatro.plw.fileprovider"
        // authority into its "album" folder. Countable mode numbers each item as it is picked.
        Matisse.from(mActivity)
                .choose(MimeType.ofImage(), false)
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, "com.drasatro.plw.fileprovider", "album"))
                .capture(captureEnabled)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .maxSelectable(maxSeletable)
                .showSingleMediaType(true)
                .originalEnable(true)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(false)
                .imageEngine(new PickerImageEngine())
                .forResult(requestCode);
    }

    public static String takePhoto(Context context) {
        return takePhotoForResult(context, CAMERA_REQUEST_CODE);
    }

    /**
     * Returns the file path the camera will write to, or null when no activity resolves. The
     * caller keeps this path because the photo is written to EXTRA_OUTPUT, not returned in the
     * result data.
     */
    public static String takePhotoForResult(Context context, int requestCode) {
        Activity mActivity = getActivity(context);

        if (mActivity == null) {
            return null;
        }

        File tempDir = mActivity.getExternalFilesDir("camera");
        ensureDirectory(tempDir);

        // The file name is fixed, so each capture overwrites the one before.
        String filePath = new File(tempDir, "camera_contact_us.jpg").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File output = new File(filePath);
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for the app. getUriForFile throws IllegalArgumentException when the file's path
        // is not covered by that provider.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        mActivity.startActivityForResult(intent, requestCode);
        return filePath;
    }

    /**
     * Opens ActCropImage2 for a square crop. The size extra is 240 dp in pixels, for example 720
     * at density 3.0.
     */
    public static void cropSquareImage(Context context, String picUrl, int requestCode) {
        Activity mActivity = getActivity(context);

        if (mActivity == null) {
            return;
        }

        Intent intent = new Intent(mActivity, ActCropImage2.class);
        intent.putExtra("url", picUrl);
        intent.putExtra("circle", false);
        int picSize = (int) DisplayUtils.dpToPx(mActivity, 240);
        intent.putExtra("size", picSize);
        mActivity.startActivityForResult(intent, requestCode);
    }


    public static void cropCircleImage(Context context, String picUrl, int requestCode) {
        Activity mActivity = getActivity(context);

        if (mActivity == null) {
            return;
        }

        Intent intent = new Intent(mActivity, ActCropImage2.class);
        intent.putExtra("url", picUrl);
        // Same as cropSquareImage except that "circle" is true.
        intent.putExtra("circle", true);
        int picSize = (int) DisplayUtils.dpToPx(mActivity, 240);
        intent.putExtra("size", picSize);
        mActivity.startActivityForResult(intent, requestCode);
    }


    /**
     * Video-only Matisse picker that allows exactly one item and offers no camera capture.
     */
    public static void openVideoPicker(Context context, int requestCode) {
        Activity mActivity = getActivity(context);

        if (mActivity == null) {
            return;
        }

        Matisse.from(mActivity)
                .choose(MimeType.ofVideo(), false)
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, "com.drasatro.plw.fileprovider", "album"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .originalEnable(true)
                .autoHideToolbarOnSingleTap(false)
                .imageEngine(new PickerImageEngine())
                .forResult(requestCode);
    }

    /**
     * Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches an Activity. An
     * Application context ends on a base that is not a wrapper, so the result is null.
     */
    public static Activity getActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();

        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }
}
