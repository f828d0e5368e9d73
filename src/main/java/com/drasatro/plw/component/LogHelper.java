/*
 * Shows each message to the user as a toast through ToastUtils.
 */
package com.drasatro.plw.component;

import com.drasatro.common.utils.ToastUtils;

public class LogHelper {
    public static void log(String msg) {
        ToastUtils.showToast(msg);
    }
}
