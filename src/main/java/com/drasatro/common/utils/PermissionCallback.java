package com.drasatro.common.utils;

import java.util.List;

/**
 * Result of a runtime permission request: the permissions asked, those granted, and whether all
 * were granted.
 */
public interface PermissionCallback {
    void onPermissionResult(List<String> permissions, List<String> granted, boolean allGranted);
}
