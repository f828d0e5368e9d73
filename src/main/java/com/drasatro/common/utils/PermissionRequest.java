/*
 * Sets up a storage-permission request in builder style: of(context), then setCallback, then
 * request. request acts only when the context resolves to a BaseActivity. If both permissions are
 * already granted, it calls the callback at once with both lists and true. Otherwise it hands the
 * callback to the activity and asks for both permissions with BaseActivity.permissionRequestCode.
 * isPermissionPermanentlyDenied reports storage rationale state separately.
 */
package com.drasatro.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.drasatro.plw.act.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private final Context context;

    private PermissionCallback callback;

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest of(Context context) {
        return new PermissionRequest(context);
    }

    /**
     * Returns true as soon as either storage permission has no rationale to show. Android also
     * reports no rationale for a permission that was never asked or is granted. False for a null
     * or finishing activity.
     */
    public static boolean isPermissionPermanentlyDenied(Context context) {
        Activity activity = ActivityHelper.getActivity(context);

        if(activity == null || activity.isFinishing()) {
            return false;
        }

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (int i = 0; i < 2; i++) {
            boolean res = activity.shouldShowRequestPermissionRationale((permissions[i]));

            if (!res) {
                return true;
            }
        }
        return false;
    }

    public void request() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        Activity act = ActivityHelper.getActivity(context);
        // Any other activity type makes request a no-op, and the callback is never called.
        if (act instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) act;

            if (baseActivity.hasPermissions(permissions)) {
                if (callback != null) {
                    List<String> list = Arrays.asList(permissions);
                    this.callback.onPermissionResult(list, list, true);
                }
            } else {
                // Only a weak reference reaches the activity, so the caller must hold the callback
                // strongly until the result arrives.
                baseActivity.setPermissionCallback(new WeakReference<>(callback));
                // request code for the storage permissions
                baseActivity.requestPermissions(permissions, BaseActivity.permissionRequestCode);
            }
        }
    }

    /**
     * Returns this for chaining; call it before request.
     */
    public PermissionRequest setCallback(final PermissionCallback callback) {
        this.callback = callback;
        return this;
    }
}
