/*
 * Runs a chip toggle once its confirmation dialog is accepted, calling toggleValueView on the
 * listener's panel with the stored view and the listener's multiSelect flag.
 */
package com.drasatro.plw.component.trend;

import android.view.View;

import binder.OnConfirmListener;

class ConfirmClickHandler implements OnConfirmListener {
    final ValueClickListener listener;
    final View view;

    ConfirmClickHandler(ValueClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onConfirm() {
        this.listener.panel.toggleValueView(this.view, this.listener.multiSelect);
    }
}
