/*
 * Routes an incoming Uri to a screen, but only when its scheme and host equal the two AppConstants
 * values; the screen is picked by an exact match on the path. For a matched path it starts that
 * Activity and, if asked, finishes the caller. The share path works differently. It parses a
 * numeric channel code and shows a progress dialog, then hands a ShareDownloadTask to a thread
 * pool. That task downloads the image into a disk cache file and posts ShareBitmapTask to the UI
 * thread, which decodes the file and calls ShareHelper with a ShareResultCallback. The nested
 * tasks reach the activity, channel and finish flag through the download task they hold.
 */
package com.drasatro.plw.biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActChangtiao;
import com.drasatro.plw.act.ActChangtiaoTJ;
import com.drasatro.plw.act.ActDream;
import com.drasatro.plw.act.ActLivePlay;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActYunguiV3;
import com.drasatro.plw.act.ActZixuangui;
import com.drasatro.plw.act.dashi.ActMingrenbang;
import com.drasatro.plw.act.glw.GLWActivity;
import com.drasatro.plw.component.ShareHelper;

import java.io.File;

/**
 * Deep Link 路由处理器
 * 根据path打开对应页面
 */
public class DeepLinkRouter {
    /**
     * handleDeepLink compares each path constant with Uri.getPath() using exact String equality.
     * So "/mrb" and "/mrb2" never match each other, and a path with a trailing slash such as
     * "/ct/" matches nothing. The fields are static and not final, so handleDeepLink reads
     * whatever value they hold at the time of each call.
     */
    public static String PATH_CHANGTIAO = "/ct";
    public static String PATH_CHANGTIAO_TJ = "/tj";
    public static String PATH_YUNGUI_V3 = "/yg";
    public static String PATH_ZIXUANGUI = "/zng";
    public static String PATH_DREAM = "/jm";
    public static String PATH_LIVE = "/kj";
    public static String PATH_GLW = "/glw";
    /**
     * PATH_MAIN opens ActMain rather than a page of its own, and openMain adds an int extra to
     * that Intent.
     */
    public static String PATH_MAIN = "/mrb";
    public static String PATH_MINGRENBANG = "/mrb2";

    /**
     * 分享路径：/share?u=<imageUrl>&c=<channel>
     */
    private static String PATH_SHARE = "/share";

    /**
     * 处理deep link跳转
     * @param activity 当前Activity
     * @param uri deep link的Uri
     * @param forceExit 是否需要当前页面退出
     * @return 是否成功处理
     */
    public static boolean handleDeepLink(Activity activity, Uri uri, boolean forceExit) {
        // The catch at the end turns any exception thrown below into a false result, including one
        // from the share setup. Callers therefore get true only when a route matched and its open
        // step returned normally. For example, a null uri throws at getScheme() and yields false.
        try {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            uri.getQuery();

            // 验证scheme和host
            if (!AppConstants.SCPLW_NAME.equals(scheme) || !AppConstants.BIZ_NAME.equals(host)) {
                // The constants sit on the left of equals, so a Uri with no scheme or no host
                // gives false here instead of throwing a NullPointerException.
                return false;
            }

            // DeepLink跳转：根据path跳转到对应页面
            if (PATH_CHANGTIAO.equals(path)) {
                openChangtiao(activity, forceExit);
                return true;
            } else if (PATH_CHANGTIAO_TJ.equals(path)) {
                openChangtiaoTj(activity, forceExit);
                return true;
            } else if (PATH_YUNGUI_V3.equals(path)) {
                openYunguiV3(activity, forceExit);
                return true;
            } else if (PATH_ZIXUANGUI.equals(path)) {
                openZixuangui(activity, forceExit);
                return true;
            } else if (PATH_DREAM.equals(path)) {
                openDream(activity, forceExit);
                return true;
            } else if (PATH_LIVE.equals(path)) {
                openLivePlay(activity, forceExit);
                return true;
            } else if (PATH_GLW.equals(path)) {
                openGlw(activity, forceExit);
                return true;
            } else if (PATH_MAIN.equals(path)) {
                openMain(activity, forceExit);
                return true;
            } else if (PATH_MINGRENBANG.equals(path)) {
                openMingrenbang(activity, forceExit);
                return true;
            } else if (PATH_SHARE.equals(path)) {
                // 分享/收藏图片
                String imageUrl = uri.getQueryParameter("u");
                String channelParam = uri.getQueryParameter("c");
                shareImage(activity, imageUrl, channelParam, forceExit);
                return true;
            }

            // An unknown path with the right scheme and host is left unhandled, and the caller is
            // not finished even when forceExit is true.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载图片并分享/收藏
     * @param activity 当前Activity
     * @param imageUrl 图片地址
     * @param channelParam 分享渠道标识
     * @param finishAfter 是否结束当前页面
     */
    private static void shareImage(Activity activity, String imageUrl, String channelParam,
            boolean finishAfter) {
        // parseInt throws NumberFormatException on null, on an empty string or on text such as
        // "1.5". The exception is not caught here and propagates to handleDeepLink's catch.
        int channelCode = Integer.parseInt(channelParam);
        ShareHelper.ShareChannel channel = ShareHelper.ShareChannel.fromCode(channelCode);
        // An unknown code ends the flow quietly: no dialog, no toast and no finish, even when
        // finishAfter is true. handleDeepLink still returns true in this case.
        if (channel == null) {
            return;
        }

        // The dialog is shown before the background work starts. It is dismissed later in one of
        // three places: on a failed download, on an exception in ShareBitmapTask, or in the
        // success callback.
        LoadingDialogUtils.showProgressDialogById(
                activity, R.string.progress_title, R.string.progress_message_dealing);

        // 子线程下载图片
        ThreadPoolUtils.execute(new ShareDownloadTask(activity, imageUrl, channel, finishAfter));
    }

    /**
     * 子线程下载图片任务
     */
    static class ShareDownloadTask implements Runnable {
        /**
         * These fields are set once at construction. ShareBitmapTask and ShareResultCallback read
         * them through their downloadTask reference, so all stages share the same activity, URL,
         * channel and finish flag.
         */
        final Activity activity;
        final String imageUrl;
        final ShareHelper.ShareChannel channel;
        final boolean finishAfter;

        ShareDownloadTask(Activity activity, String imageUrl, ShareHelper.ShareChannel channel,
                boolean finishAfter) {
            this.activity = activity;
            this.imageUrl = imageUrl;
            this.channel = channel;
            this.finishAfter = finishAfter;
        }

        @Override
        public void run() {
            // This runs on a pool thread. DiskCache maps imageUrl to a cache file, and
            // HttpClient.download writes into it. Only a result of 0 together with an existing
            // file counts as success.
            File cacheFile = new DiskCache(activity, AppConstants.CacheType.APP_CACHE).getCacheFile(imageUrl);
            int result = HttpClient.download(imageUrl, "", cacheFile);

            // Both conditions are checked, so a zero result that still left no file is also
            // treated as a failure.
            if (result != 0 || !cacheFile.exists()) {
                LoadingDialogUtils.dismissProgressDialog();
                // Toasts and finish() are posted through runOnUiThread. CHANNEL_WX_FAVORITE gets
                // the "favorite failed" text, and every other channel gets the "share failed"
                // text.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogUtils.dismissProgressDialog();
                        if (channel == ShareHelper.ShareChannel.CHANNEL_WX_FAVORITE) {
                            ToastUtils.showToast("收藏失败");
                        } else {
                            ToastUtils.showToast("分享失败");
                        }
                        // The isFinishing check skips a second finish request for an activity that
                        // is already closing.
                        if (finishAfter && activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });
                // Returning here keeps the success step below from also posting ShareBitmapTask.
                return;
            }

            // 下载成功后回到主线程分享
            activity.runOnUiThread(new ShareBitmapTask(this, cacheFile, false));
        }

        /**
         * 主线程解码分享图片任务
         */
        class ShareBitmapTask implements Runnable {
            /**
             * This is an inner class, so each instance also holds its enclosing ShareDownloadTask;
             * the explicit downloadTask field is that same task, since it is passed as this.
             */
            final ShareDownloadTask downloadTask;
            final File cacheFile;
            /**
             * keepAlpha goes straight to BitmapUtils.decodeSampled, and the download task always
             * builds this task with false.
             */
            final boolean keepAlpha;

            ShareBitmapTask(ShareDownloadTask downloadTask, File cacheFile, boolean keepAlpha) {
                this.downloadTask = downloadTask;
                this.cacheFile = cacheFile;
                this.keepAlpha = keepAlpha;
            }

            @Override
            public void run() {
                // This runs on the UI thread. Decoding and sharing share one try block. If either
                // throws, the dialog is dismissed and the caller is finished when asked, but no
                // failure toast is shown.
                try {
                    Bitmap bitmap = BitmapUtils.decodeSampled(
                            cacheFile.getAbsolutePath(), keepAlpha, -1, -1);
                    ShareHelper helper = new ShareHelper(downloadTask.activity);
                    // On the normal path, nothing here dismisses the dialog; that is left to
                    // ShareResultCallback.onSuccess.
                    helper.shareImage(downloadTask.activity, bitmap, downloadTask.channel,
                            new ShareResultCallback(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadingDialogUtils.dismissProgressDialog();
                    if (downloadTask.finishAfter
                            && downloadTask.activity != null
                            && !downloadTask.activity.isFinishing()) {
                        downloadTask.activity.finish();
                    }
                }
            }

            /**
             * 分享回调
             */
            class ShareResultCallback extends ShareHelper.ShareListener {
                /**
                 * The bitmap task is kept only to reach the shared state through
                 * bitmapTask.downloadTask.
                 */
                final ShareBitmapTask bitmapTask;

                ShareResultCallback(ShareBitmapTask bitmapTask) {
                    this.bitmapTask = bitmapTask;
                }

                /**
                 * The toast text is chosen from the channel argument passed in, not from the
                 * stored channel. The dialog is dismissed before the toast, and the caller is
                 * finished last.
                 */
                @Override
                public void onSuccess(ShareHelper.ShareChannel channel) {
                    LoadingDialogUtils.dismissProgressDialog();
                    if (channel == ShareHelper.ShareChannel.CHANNEL_WX_FAVORITE) {
                        ToastUtils.showToast("收藏完成");
                    } else {
                        ToastUtils.showToast("分享完成");
                    }
                    if (bitmapTask.downloadTask.finishAfter
                            && bitmapTask.downloadTask.activity != null
                            && !bitmapTask.downloadTask.activity.isFinishing()) {
                        bitmapTask.downloadTask.activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 打开ActChangtiao页面
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openChangtiao(Activity activity, boolean finishAfter) {
        // Each open method builds an explicit Intent for one Activity class and starts it from the
        // given activity. Only after startActivity does it finish the caller, so the new page is
        // launched before the current one begins closing. A null activity throws, and
        // handleDeepLink then reports false.
        Intent intent = new Intent();
        intent.setClass(activity, ActChangtiao.class);
        activity.startActivity(intent);
        // finish is skipped when the caller is already finishing.
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 打开ActChangtiaoTJ页面
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openChangtiaoTj(Activity activity, boolean finishAfter) {
        Intent intent = new Intent();
        intent.setClass(activity, ActChangtiaoTJ.class);
        activity.startActivity(intent);
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 打开ActYunguiV3页面
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openYunguiV3(Activity activity, boolean finishAfter) {
        Intent intent = new Intent();
        intent.setClass(activity, ActYunguiV3.class);
        activity.startActivity(intent);
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 打开ActZixuangui页面
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openZixuangui(Activity activity, boolean finishAfter) {
        Intent intent = new Intent();
        intent.setClass(activity, ActZixuangui.class);
        activity.startActivity(intent);
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 打开ActDream页面
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openDream(Activity activity, boolean finishAfter) {
        Intent intent = new Intent();
        intent.setClass(activity, ActDream.class);
        activity.startActivity(intent);
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 打开首页
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openMain(Activity activity, boolean finishAfter) {
        Intent intent = new Intent();
        intent.setClass(activity, ActMain.class);
        // ActMain receives an int extra named "msg" with value 125; no other route in this class
        // adds an extra.
        intent.putExtra("msg", 125);
        activity.startActivity(intent);
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 打开GLWActivity页面
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openGlw(Activity activity, boolean finishAfter) {
        Intent intent = new Intent();
        intent.setClass(activity, GLWActivity.class);
        activity.startActivity(intent);
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 打开ActLivePlay页面
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openLivePlay(Activity activity, boolean finishAfter) {
        Intent intent = new Intent();
        intent.setClass(activity, ActLivePlay.class);
        activity.startActivity(intent);
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 打开ActMingrenbang页面
     * @param activity 当前Activity
     * @param finishAfter 是否关闭当前页面
     */
    private static void openMingrenbang(Activity activity, boolean finishAfter) {
        // This method is reached only by the exact path "/mrb2", which is distinct from "/mrb"
        // that opens ActMain.
        Intent intent = new Intent();
        intent.setClass(activity, ActMingrenbang.class);
        activity.startActivity(intent);
        if (finishAfter && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
