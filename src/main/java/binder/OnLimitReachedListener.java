package binder;

/**
 * Called when a selection hits the limit allowed for the current user.
 */
public interface OnLimitReachedListener {
    void onLimitReached();
}
