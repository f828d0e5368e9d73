/*
 * Runs ContextTask loads on a chosen Rx scheduler and delivers the results to a CallbackObserver
 * on the Android main thread. Each subscription is tracked in one lazily created
 * CompositeDisposable. Each subscribe method gives that composite to the observer before
 * subscribing, because the observer adds its Disposable in onSubscribe. clear() disposes
 * everything and drops the composite, so a later subscribe starts with a fresh one.
 */
package com.drasatro.plw.component;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class RxManager {
    private CompositeDisposable disposables;

    private RxManager() {

    }

    public static RxManager create() {
        return new RxManager();
    }

    private void ensureDisposables() {
        if (disposables == null)
            disposables = new CompositeDisposable();
    }

    public void clear() {
        if (disposables != null) {
            disposables.clear();
            // A disposed composite disposes anything added later at once, which is why the field
            // is set to null and rebuilt by ensureDisposables.
            disposables.dispose();
            disposables = null;
        }
    }

    public <T> void subscribe(ContextTask<T> task, CallbackObserver<T> callback) {
        ensureDisposables();
        callback.setDisposable(disposables);
        Observable.create(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Uses the same schedulers as subscribe: the io pool for the work and the main thread for
     * delivery.
     */
    public <T> void subscribeIo(ContextTask<T> task, CallbackObserver<T> callback) {
        ensureDisposables();
        callback.setDisposable(disposables);
        Observable.create(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public <T> void subscribeComputation(ContextTask<T> task, CallbackObserver<T> callback) {
        ensureDisposables();
        callback.setDisposable(disposables);
        Observable.create(task)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public <T> void subscribeNewThread(ContextTask<T> task, CallbackObserver<T> callback) {
        ensureDisposables();
        callback.setDisposable(disposables);
        Observable.create(task)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
