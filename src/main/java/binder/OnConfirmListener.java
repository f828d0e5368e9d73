package binder;

/**
 * Called when the user confirms a dialog or a panel.
 */
public interface OnConfirmListener {
    void onConfirm();
}
