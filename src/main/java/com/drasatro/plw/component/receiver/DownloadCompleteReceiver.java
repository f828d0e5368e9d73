/*
 * Registers as a broadcast receiver whose onReceive takes no action on any intent it receives.
 */
package com.drasatro.plw.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
