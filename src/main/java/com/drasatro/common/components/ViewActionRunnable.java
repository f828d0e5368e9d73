/*
 * Runnable whose run just delegates to the abstract perform supplied by a subclass.
 */
package com.drasatro.common.components;

import android.view.View;

public abstract class ViewActionRunnable implements Runnable {
    protected ViewActionRunnable(View view) {
    }

    public abstract void perform();

    @Override
    public void run() {
        perform();
    }
}
