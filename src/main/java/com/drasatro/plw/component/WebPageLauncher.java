package com.drasatro.plw.component;

import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.act.ActVip;
import com.drasatro.plw.act.ActLogin;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;

/**
 * Static launchers for the app's pages: help / notice pages in the in-app browser (ActWebView), the
 * login screen, the VIP (upgrade) screen, and files or media handed to the system viewer.
 */
public final class WebPageLauncher {

    private WebPageLauncher() {
    }

    /** Opens url in the in-app browser with a fixed title; an empty url does nothing. */
    public static void openWebPage(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ActWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Without a given title the page's own title is shown.
        intent.putExtra("allowResetTitle", TextUtils.isEmpty(title));
        start(context, intent);
    }

    /** Opens url in the in-app browser, titled by the page itself. */
    public static void openUrl(Context context, String url) {
        openWebPage(context, url, null);
    }

    /** Login screen (the same target UserManager's login checks open). */
    public static void openLoginPage(Context context) {
        Intent intent = new Intent(context, ActLogin.class);
        start(context, intent);
    }

    /** VIP screen, where membership is bought; it checks and grants nothing by itself. */
    public static void openVipPage(Context context) {
        Intent intent = new Intent(context, ActVip.class);
        start(context, intent);
    }

    /** Lets the system show a local file (an exported txt / image...), read access granted. */
    public static void openFile(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = context.getContentResolver().getType(uri);
        intent.setDataAndType(uri, TextUtils.isEmpty(type) ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /** Plays a video message (a media url) in the system player. */
    public static void openMedia(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context.getString(R.string.open_no_app));
        }
    }
}
