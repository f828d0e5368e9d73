/*
 * Runnable that carries a result code, a message and an optional payload, and delivers them to an
 * OnResultCallback when run.
 */
package com.drasatro.plw.component;

public class CallbackTask implements Runnable {
    private final OnResultCallback listener;
    private final int what;
    private final String msg;
    private Object arg;
    private int arg1;

    public CallbackTask(int what, String msg, OnResultCallback listener) {
        this.what = what;
        this.msg = msg;
        this.listener = listener;
    }

    /**
     * This form sets msg to an empty string, while the message form leaves arg null and arg1 at 0.
     */
    public CallbackTask(int what, Object arg, int arg1, OnResultCallback listener) {
        this.what = what;
        this.msg = "";
        this.arg = arg;
        this.arg1 = arg1;
        this.listener = listener;
    }

    @Override
    public void run() {
        // With a null listener, run does nothing.
        if (listener != null) {
            listener.onResult(what, msg, arg, arg1);
        }
    }

    public interface OnResultCallback {
        void onResult(int what, String obj, Object arg, int arg1);
    }
}
