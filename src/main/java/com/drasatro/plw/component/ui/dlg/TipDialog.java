/*
 * A confirm/cancel dialog telling the user that notifications are off, whose confirm button opens
 * the system's notification settings for this app.
 */
package com.drasatro.plw.component.ui.dlg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import binder.OnConfirmListener;

import com.drasatro.plw.R;

/**
 * Tip shown when the app's notifications are switched off: it says what the draw reminders need and
 * its confirm button opens the system's notification settings of this app.
 */
public class TipDialog extends CommonDialog {

    public TipDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.str_tishi));
        setSubtitle(context.getString(R.string.notify_off_tip));
        setOkText(context.getString(R.string.notify_open_settings));
        setCancelText(context.getString(R.string.cancel));
        setOkListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Uses the dialog's own context to start the settings screen.
                openNotificationSettings(getContext());
            }
        });
    }

    /**
     * On Android 8.0 and later this opens the app's notification settings, with the package as an
     * extra; earlier versions open the app details page through a package: URI.
     */
    static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
