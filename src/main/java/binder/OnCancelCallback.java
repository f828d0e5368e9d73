package binder;

/**
 * Called when the user cancels a dialog.
 */
public interface OnCancelCallback {
    void onCancel();
}
