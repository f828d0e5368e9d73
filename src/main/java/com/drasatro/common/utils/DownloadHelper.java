package com.drasatro.common.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.blankj.utilcode.util.Utils;

/**
 * Downloads files (mostly APKs) outside the app: through the system DownloadManager into the
 * public Downloads folder, or by handing the link to the system (a browser) to download.
 */
public final class DownloadHelper {

    private static volatile DownloadHelper instance;

    private final Context context;

    private DownloadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper(Utils.getApp());
                }
            }
        }
        return instance;
    }

    /**
     * Queues the file with the DownloadManager, shown in the notification bar and saved in the
     * public Downloads folder. Returns the download id, or -1 when it could not be queued.
     */
    public long download(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1;
        }
        String fileName = URLUtil.guessFileName(url, null, null);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            return manager.enqueue(request);
        } catch (RuntimeException e) {
            // no external storage, or a URL the DownloadManager does not accept
            return -1;
        }
    }

    /**
     * Queues the file of an app whose icon is at iconUrl. The DownloadManager notification cannot
     * show a custom icon, so only the file link is used.
     */
    public long download(String url, String iconUrl) {
        return download(url);
    }

    /** Hands the link to the system, which opens it in a browser that downloads it. */
    public boolean downloadWithSystem(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
