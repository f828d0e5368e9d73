/*
 * Single-method callback the dialogs use to return a chosen value.
 */
package com.drasatro.plw.component.share;

public interface ResultCallback<T> {
    void onResult(T value);
}
