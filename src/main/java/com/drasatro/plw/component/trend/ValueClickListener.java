/*
 * Shared click handler for the panel's option chips. When the host reports checked items, it asks
 * for confirmation first and leaves the toggle to ConfirmClickHandler on OK; otherwise it toggles
 * at once.
 */
package com.drasatro.plw.component.trend;

import android.view.View;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.plw.R;

//值选项点击事件
class ValueClickListener implements View.OnClickListener {
    final GLWTypePanel panel;
    final boolean multiSelect;

    /**
     * multiSelect stores setValueOptions' isFull, passed on to toggleValueView.
     */
    ValueClickListener(GLWTypePanel panel, boolean isFull) {
        this.panel = panel;
        this.multiSelect = isFull;
    }

    @Override
    public void onClick(final View view) {
        if (panel.getConfSize() > 0) {
            final CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(panel.getContext(), panel.getContext().getString(R.string.str_tishi),
                    panel.getContext().getString(R.string.glw_toast_lable72),
                    panel.getContext().getString(R.string.confirm), panel.getContext().getString(R.string.cancel));
            dialog.setOkCallback(new ConfirmClickHandler(this, view));
            dialog.show();
        } else {
            panel.toggleValueView(view, multiSelect);
        }
    }
}
