/*
 * Runnable that calls the subclass's abstract perform each time run executes.
 */
package com.drasatro.common.components;

import android.view.View;

public abstract class ViewRunnable implements Runnable {

    protected ViewRunnable(View view) {
    }

    @Override
    public void run() {
        perform();
    }

    public abstract void perform();
}
