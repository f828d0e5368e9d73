/*
 * Extends the material bottom sheet dialog so it opens fully expanded, skips the collapsed state
 * and sizes to its content. Its BottomSheetBehavior is looked up in onCreate, which runs on the
 * first show. Until then setHideable has no effect, and setDraggable must be called before that
 * first show to take effect. show re-expands the sheet each time, and the view passed to either
 * View overload of setContentView is kept for getContentView.
 */
package com.drasatro.plw.component.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.drasatro.plw.R;

public class ShareBottomSheet extends BottomSheetDialog {
    /**
     * When false, onCreate adds a callback that snaps the sheet back to expanded whenever a drag
     * begins; the flag is read only there.
     */
    private boolean draggable = true;
    /**
     * Null until onCreate finds the design_bottom_sheet view.
     */
    private BottomSheetBehavior<?> behavior;

    private View contentView;
    private int expandState;

    public ShareBottomSheet(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
    }

    public ShareBottomSheet(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        contentView = view;
    }

    protected ShareBottomSheet(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    // no extra setup by default
    private void initExtras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // Pins the window to the bottom of the screen.
            getWindow().setGravity(Gravity.BOTTOM);
            View bottomBehaviorView = getWindow().findViewById(R.id.design_bottom_sheet);
            if (bottomBehaviorView != null) {
                final BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(bottomBehaviorView);
                // Together with fitToContents, this makes the sheet open to its content's full
                // height rather than a partial peek.
                sheetBehavior.setSkipCollapsed(true);
                sheetBehavior.setFitToContents(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                if (!draggable) {
                    // keep the sheet expanded whenever the user starts dragging it
                    sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                            // handle nothing
                        }

                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                // Setting the state back to expanded while a drag starts cancels
                                // it, so the sheet cannot be pulled down.
                                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    });
                }
                behavior = sheetBehavior;
            }
        }
        initExtras();
    }

    public final View getContentView() {
        return contentView;
    }

    final int getExpandState() {
        return expandState;
    }

    public final void setHideable(boolean hideable) {
        if (behavior != null) {
            behavior.setHideable(hideable);
        }
    }

    @Override
    public void show() {
        super.show();
        if (behavior != null) {
            // Re-expands on every show, since a reused sheet may have been left in another state.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    final void setExpandState(int state) {
        this.expandState = state;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
