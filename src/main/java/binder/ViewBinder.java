package binder;

import android.view.View;

/**
 * Reports an action on a view together with its data: {@code action} tells which action it was,
 * {@code view} is the view it came from (may be null), {@code data} what it carries.
 */
public interface ViewBinder<T> {
    void bind(int action, View view, T data);
}
