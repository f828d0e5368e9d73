/*
 * FragmentActivity counterpart to BaseActivity, with the same back-click binding, permission check
 * and light status bar; here the light status bar is applied in onCreate with no opt-out hook, and
 * permission results are not forwarded.
 */
package com.drasatro.plw.act;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import androidx.annotation.Nullable;

public class ImmersiveFragmentActivity extends FragmentActivity {
    protected final int permissionRequestCode = 170;

    protected void bindBackClick(View bvTopBack) {
        bvTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    protected boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Returns false at the first permission not yet granted; an empty array counts as all
            // granted.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permission)) {
                return false;
            }
        }
        return true;
    }

    protected void goBack() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableLightStatusBar();


    }
    protected void enableLightStatusBar() {
        int flags = this.getWindow().getDecorView().getSystemUiVisibility();
        // Adds the light-status-bar bit to the current flags instead of replacing them.
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        this.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
