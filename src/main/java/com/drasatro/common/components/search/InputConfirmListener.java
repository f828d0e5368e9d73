package com.drasatro.common.components.search;

import android.app.Dialog;

/**
 * Called only after the input passed the range check; dismissal follows.
 */
public interface InputConfirmListener {
    /**
     * 输入点击确定后触发
     * @param dialog 输入对象
     */
    void onConfirm(Dialog dialog);
}
