/*
 * Routes share requests to a sender and reports each result back to a listener. Callers either
 * call a share method with an explicit channel, or call one prepare method to fill a single
 * reusable parameter holder and then showChannelPicker, whose dialog choice sets the channel and
 * runs dispatchShare. Senders store a ShareCallbackWrapper under each request's transaction string
 * in a static map that every instance shares. notifySuccess, notifyFail and notifyCancel later
 * remove that entry by the same string and call its listener. The sender built here is always a
 * WxShareSender.
 */
package com.drasatro.plw.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.share.ShareDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ShareHelper {
    /**
     * Read once from OnlineConfig in the constructor; nothing else in this class reads it.
     */
    private String appKey;
    ShareSender sender;
    private ShareParams shareParams;
    /**
     * Created lazily by the first accepted putCallback and static, so a request started through
     * one ShareHelper can be completed through the notify methods without any instance.
     */
    private static HashMap<String, ShareCallbackWrapper> pendingCallbacks;

    /**
     * Builds the sender before use, because every share path calls through sender. The
     * WxShareSender.init call has an empty body, so the sender constructor does the real setup.
     */
    public ShareHelper(Context context) {
        appKey = OnlineConfig.getShareSdkConfig();
        sender = new WxShareSender(context);
        WxShareSender.init(context);
    }

    /**
     * Returns true for every input, so the checks in dispatchShare and the direct share methods
     * never block a request.
     */
    public static boolean canShare(Activity activity, ShareChannel channel) {
        return true;
    }

    /**
     * Sends whatever the last prepare call stored, using the channel just chosen in
     * showChannelPicker. With no prior prepare call shareParams is null and nothing is sent. The
     * switch picks the sender method that matches the stored type and passes only the fields that
     * type uses.
     */
    private void dispatchShare() {
        if (shareParams != null && canShare(shareParams.activity, shareParams.channel)) {
            switch (shareParams.type) {
                case TEXT:
                    sender.shareText(shareParams.activity, shareParams.title,
                        shareParams.description, shareParams.channel, shareParams.listener);
                    break;
                case BITMAP:
                    sender.shareImage(shareParams.activity, shareParams.bitmap,
                        shareParams.channel, shareParams.listener);
                    break;
                case DRAWABLE:
                    sender.shareDrawable(shareParams.activity, shareParams.drawable,
                        shareParams.channel, shareParams.listener);
                    break;
                case WEBSITE:
                    sender.shareWebpage(shareParams.activity,
                        shareParams.thumbnail, shareParams.title,
                        shareParams.description, shareParams.url,
                        shareParams.channel, shareParams.listener);
                    break;
                case FILE:
                    sender.shareFile(shareParams.activity,
                        shareParams.title, shareParams.description,
                        shareParams.file, shareParams.channel, shareParams.listener);
                    break;
                default:
                    break;
            }
        }
    }

    public static void init(Context context) {
        WxShareSender.init(context);
    }

    /**
     * Walks the whole list returned by getInstalledPackages(0) and compares package names exactly,
     * so the cost grows with the number of installed apps and no flags are requested.
     */
    public static boolean isQqInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo info = installedPackages.get(i);
            if (info.packageName.equals("com.tencent.mobileqq")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWeChatInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo info = installedPackages.get(i);
            if (info.packageName.equals("com.tencent.mm")) {
                return true;
            }
        }
        return false;
    }

    /**
     * These three methods share one pattern: take the wrapper stored for the transaction, then
     * call the matching listener method. An unknown or already used transaction finds nothing and
     * does nothing.
     */
    public static void notifyCancel(String transaction) {
        ShareCallbackWrapper shareCallback = takeCallback(transaction);
        if (shareCallback != null) {
            shareCallback.cancel();
        }
    }

    public static void notifyFail(String transaction) {
        ShareCallbackWrapper shareCallback = takeCallback(transaction);
        if (shareCallback != null) {
            shareCallback.fail();
        }
    }

    public static void notifySuccess(String transaction) {
        ShareCallbackWrapper shareCallback = takeCallback(transaction);
        if (shareCallback != null) {
            shareCallback.success();
        }
    }

    /**
     * Removes the entry it returns, so each stored wrapper fires at most once. A second notify
     * with the same transaction finds null. Before any putCallback the map is still null, and the
     * method returns null.
     */
    protected static ShareCallbackWrapper takeCallback(String transaction) {
        if (pendingCallbacks == null) {
            return null;
        }
        ShareCallbackWrapper shareCallback = pendingCallbacks.get(transaction);
        if (shareCallback != null) {
            pendingCallbacks.remove(transaction);
        }
        return shareCallback;
    }

    /**
     * Skips a null wrapper or an empty transaction. Senders return an empty string when a request
     * is not sent, so no listener waits for a reply that cannot come. A repeated transaction
     * replaces the earlier wrapper.
     */
    protected static void putCallback(String transaction, ShareCallbackWrapper wrapper) {
        if (wrapper != null && !TextUtils.isEmpty(transaction)) {
            if (pendingCallbacks == null) {
                pendingCallbacks = new HashMap<String, ShareCallbackWrapper>();
            }
            pendingCallbacks.put(transaction, wrapper);
        }
    }

    /**
     * Needs a prior prepare call, because the dialog's activity and the later dispatch both come
     * from shareParams. Without one, no dialog is shown.
     */
    public void showChannelPicker() {
        if (shareParams != null) {
            ShareDialog dialog = ShareDialog.create(shareParams.activity);
            dialog.setShareDirectly(false);
            dialog.setResultCallback(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer result) {
                    // Dialog result 1 selects CHANNEL_WX and 2 selects CHANNEL_CIRCLE. Any other
                    // result sends nothing and leaves the stored channel unchanged.
                    if (result == 1) {
                        shareParams.channel = ShareChannel.CHANNEL_WX;
                        dispatchShare();
                    } else if (result == 2) {
                        shareParams.channel = ShareChannel.CHANNEL_CIRCLE;
                        dispatchShare();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * All prepare methods reuse one ShareParams object and overwrite only the fields their type
     * needs. For example, after prepareWebsite then prepareBitmap, url and title stay set but are
     * ignored because type is now BITMAP.
     */
    public void prepareBitmap(Activity activity, Bitmap bitmap, @Nullable ShareListener listener) {
        if (shareParams == null) {
            shareParams = new ShareParams();
        }
        shareParams.type = ShareType.BITMAP;
        shareParams.activity = activity;
        shareParams.bitmap = bitmap;
        shareParams.listener = listener;
    }

    public void prepareDrawable(Activity activity, Drawable drawable, @Nullable ShareListener listener) {
        if (shareParams == null) {
            shareParams = new ShareParams();
        }
        shareParams.type = ShareType.DRAWABLE;
        shareParams.activity = activity;
        shareParams.drawable = drawable;
        shareParams.listener = listener;
    }

    /**
     * message is stored as title and title as description. dispatchShare passes them back in that
     * order, so the sender sees the same argument order as shareFile.
     */
    public void prepareFile(Activity activity, String message, String title, File f,
                            @Nullable ShareListener listener) {
        if (shareParams == null) {
            shareParams = new ShareParams();
        }
        shareParams.type = ShareType.FILE;
        shareParams.activity = activity;
        shareParams.title = message;
        shareParams.description = title;
        shareParams.file = f;
        shareParams.listener = listener;
    }

    /**
     * Uses the same title and description mapping as prepareFile, which keeps the argument order
     * that shareText passes to the sender.
     */
    public void prepareText(Activity activity, String message, String title, @Nullable ShareListener listener) {
        if (shareParams == null) {
            shareParams = new ShareParams();
        }
        shareParams.type = ShareType.TEXT;
        shareParams.activity = activity;
        shareParams.title = message;
        shareParams.description = title;
        shareParams.listener = listener;
    }

    public void prepareWebsite(Activity activity, Bitmap thumbnail, String webTitle, String webDesc,
                               String webUrl, @Nullable ShareListener listener) {
        if (shareParams == null) {
            shareParams = new ShareParams();
        }
        shareParams.type = ShareType.WEBSITE;
        shareParams.activity = activity;
        shareParams.thumbnail = thumbnail;
        shareParams.title = webTitle;
        shareParams.description = webDesc;
        shareParams.url = webUrl;
        shareParams.listener = listener;
    }

    /**
     * The direct share methods bypass shareParams and the dialog, so calling them neither reads
     * nor changes a prepared share.
     */
    public void shareImage(Activity activity, Bitmap bitmap, ShareChannel channel, @Nullable ShareListener listener) {
        if (canShare(activity, channel)) {
            sender.shareImage(activity, bitmap, channel, listener);
        }
    }

    public void shareDrawable(Activity activity, Drawable drawable, ShareChannel channel,
                              @Nullable ShareListener listener) {
        if (canShare(activity, channel)) {
            sender.shareDrawable(activity, drawable, channel, listener);
        }
    }

    public void shareFile(Activity activity, String message, String title, File f, ShareChannel channel,
                          @Nullable ShareListener listener) {
        if (canShare(activity, channel)) {
            sender.shareFile(activity, message, title, f, channel, listener);
        }
    }

    public void shareText(Activity activity, String message, String title, ShareChannel channel,
                          @Nullable ShareListener listener) {
        if (canShare(activity, channel)) {
            sender.shareText(activity, message, title, channel, listener);
        }
    }

    public void shareWebpage(Activity activity, Bitmap bitmap, String webTitle, String webDesc, String webUrl,
                             ShareChannel channel, @Nullable ShareListener listener) {
        if (canShare(activity, channel)) {
            sender.shareWebpage(activity, bitmap, webTitle, webDesc, webUrl, channel, listener);
        }
    }

    /**
     * Selects the branch in dispatchShare. The code values are not read anywhere in this class.
     */
    private enum ShareType {
        BITMAP(0),
        DRAWABLE(1),
        WEBSITE(2),
        FILE(3),
        TEXT(4);

        public int code;

        ShareType(int code) {
            this.code = code;
        }
    }

    /**
     * The sender passes code as the request's scene value, so these numbers must match what the
     * receiving SDK expects for each destination.
     */
    public enum ShareChannel {
        CHANNEL_WX(0),
        CHANNEL_CIRCLE(1),
        CHANNEL_WX_FAVORITE(2);

        /**
         * Maps the three known codes back to constants. Any other value, such as 3 or -1, yields
         * null, so callers must handle a missing channel.
         */
        public static ShareChannel fromCode(int i) {
            switch (i) {
            case 0:
                return CHANNEL_WX;
            case 1:
                return CHANNEL_CIRCLE;
            case 2:
                return CHANNEL_WX_FAVORITE;
            default:
                return null;
            }
        }

        public int code;

        ShareChannel(int code) {
            this.code = code;
        }
    }

    /**
     * Holds what is needed to report one request's result. The activity is only weakly referenced,
     * so a pending share does not keep a finished screen alive. The listener is strongly held
     * until takeCallback removes the wrapper.
     */
    protected static class ShareCallbackWrapper {
        WeakReference<Activity> activityRef;
        ShareChannel channel;
        ShareListener listener;

        ShareCallbackWrapper(Activity activity, ShareChannel channel, ShareListener listener) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.channel = channel;
            this.listener = listener;
        }

        public void cancel() {
            LogHelper.log("取消分享");
            // Once the activity has been collected the listener is skipped, but the outcome is
            // still logged. The same check guards fail and success.
            if (listener != null && activityRef.get() != null) {
                listener.onCancel(channel);
            }
        }

        public void fail() {
            LogHelper.log("分享失败");
            if (listener != null && activityRef.get() != null) {
                listener.onFail(channel);
            }
        }

        public void success() {
            LogHelper.log("分享成功");
            if (listener != null && activityRef.get() != null) {
                listener.onSuccess(channel);
            }
        }
    }

    /**
     * Declared abstract although every method has an empty body, so callers must subclass it and
     * override only the outcomes they care about.
     */
    public abstract static class ShareListener {
        public void onCancel(ShareChannel channel) {
            // do nothing just for overwrite
        }

        public void onFail(ShareChannel channel) {
            // do nothing just for overwrite
        }

        public void onSuccess(ShareChannel channel) {
            // do nothing just for overwrite
        }
    }

    /**
     * One mutable holder per ShareHelper, filled by the prepare methods and read by dispatchShare.
     * Each field is meaningful only for the type that sets it.
     */
    private static class ShareParams {
        Activity activity;
        String description;
        ShareType type;
        ShareChannel channel;
        ShareListener listener;
        String title;
        Bitmap bitmap;
        Drawable drawable;
        File file;
        Bitmap thumbnail;
        String url;
    }

    /**
     * Each method sends one kind of content to the given channel and arranges for the listener to
     * be notified through the notify methods of ShareHelper.
     */
    interface ShareSender {
        int REQUEST_CODE = 160;

        void shareImage(Activity activity, Bitmap bitmap, ShareChannel channel,
                        @Nullable ShareListener listener);

        void shareFile(Activity activity, String message, String title, File f, ShareChannel channel,
                       @Nullable ShareListener listener);

        void shareText(Activity activity, String message, String title, ShareChannel channel,
                       @Nullable ShareListener listener);

        void shareDrawable(Activity activity, Drawable drawable, ShareChannel channel,
                           @Nullable ShareListener listener);

        void shareWebpage(Activity activity, Bitmap bitmap, String webTitle, String webDesc, String webUrl,
                          ShareChannel channel, @Nullable ShareListener listener);
    }
}
