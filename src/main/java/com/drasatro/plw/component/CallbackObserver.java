/*
 * Observer adapter that passes each value to onSuccess and turns any error into onFailure without
 * the throwable. It adds its subscription to a shared CompositeDisposable when one was set
 * beforehand.
 */
package com.drasatro.plw.component;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class CallbackObserver<T> implements Observer<T> {

    private CompositeDisposable disposable;

    @Override
    public final void onSubscribe(Disposable d) {
        // setDisposable must run before subscribing; with no composite set, the subscription is
        // simply not tracked.
        if (disposable != null) disposable.add(d);
    }

    @Override
    public final void onNext(T t) {
        onSuccess(t);
    }

    public final void setDisposable(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    /**
     * 可重写部分
     */
    public void onSuccess(T t) {
    }

    public void onFailure() {
    }

    @Override
    public final void onError(Throwable e) {
        onFailure();
    }

    @Override
    public void onComplete() {
    }

    protected boolean isRetryable() {
        return false;
    }
}
