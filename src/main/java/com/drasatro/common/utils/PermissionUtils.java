package com.drasatro.common.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions the app declares in its manifest.
 */
public final class PermissionUtils {

    /** Request code of the start-up permission request. */
    public static final int REQUEST_CODE_STARTUP = 171;

    private PermissionUtils() {
    }

    /**
     * The dangerous (runtime) permissions the manifest asks for that are not granted yet.
     */
    static List<String> missingRuntimePermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return missing;
        }
        if (info.requestedPermissions == null) {
            return missing;
        }
        for (String permission : info.requestedPermissions) {
            if (!isDangerous(pm, permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
            return (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks that every runtime permission of the manifest is granted and asks the user for the
     * ones that are not. Returns true when all were already granted.
     */
    public static boolean checkPermissionsAlwaysGranted(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        List<String> missing = missingRuntimePermissions(activity);
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_STARTUP);
        return false;
    }
}
