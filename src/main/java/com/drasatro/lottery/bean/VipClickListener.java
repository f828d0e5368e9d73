/*
 * Click listener that starts the ActVip activity from the activity it was created with.
 */
package com.drasatro.lottery.bean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.drasatro.common.utils.App;
import com.drasatro.plw.act.ActVip;

public class VipClickListener implements View.OnClickListener {
    Activity activity;

    VipClickListener(Activity activty){
        this.activity = activty;
    }

    /**
     * Public factory for the package-private constructor; the activity is held for the listener's
     * lifetime.
     */
    public static VipClickListener create(Activity activty){
        return new VipClickListener(activty);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // The target class is bound through the application context, but the start goes through
        // the stored activity.
        intent.setClass(App.getInstance(), ActVip.class);
        activity.startActivity(intent);
    }
}
