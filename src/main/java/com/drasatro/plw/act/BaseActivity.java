/*
 * Base activity that turns on dark status-bar icons at creation unless a subclass opts out. It
 * also lets a view close the screen, checks runtime permissions, and forwards permission-request
 * results to a callback registered beforehand with setPermissionCallback. The callback is held
 * weakly and is cleared in onDestroy.
 */
package com.drasatro.plw.act;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.PermissionCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    public static final int permissionRequestCode = 170;
    /**
     * Held weakly so the activity does not keep the listener alive; a null reference or a
     * collected target means results stop at the superclass call.
     */
    private WeakReference<PermissionCallback> permissionCallback;

    public void setPermissionCallback(WeakReference<PermissionCallback> permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Subclasses return true to keep the window's current status-bar appearance; it is read only
     * once, in onCreate.
     */
    protected boolean isLightStatusBarSkipped() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isLightStatusBarSkipped()) {
            enableLightStatusBar();
        }

    }

    @Override
    protected void onDestroy() {
        permissionCallback = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (this.permissionCallback != null) {
            PermissionCallback callback = permissionCallback.get();
            if (callback != null) {
                List<String> granted = new ArrayList<String>();
                for (String p : permissions) {
                    // Grant state is re-read from the system rather than taken from grantResults,
                    // and requestCode is never compared with permissionRequestCode, so every
                    // result reaches the callback.
                    if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, p)) {
                        granted.add(p);
                    }
                }
                // The all-granted flag compares counts: asking for two permissions with one
                // granted gives 2 against 1, so false; an empty request gives true.
                callback.onPermissionResult(Arrays.asList(permissions), granted, permissions.length == granted.size());
            }
        }
    }

    protected void bindBackClick(View bvTopBack) {
        bvTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array returns true.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permission)) {
                return false;
            }
        }
        return true;
    }

    protected void goBack() {
        finish();
    }

    protected void enableLightStatusBar() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // OR keeps the visibility flags already set and only adds the light-status-bar bit.
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }


}
