/*
 * ObservableOnSubscribe that runs loadData once per subscription, emits its result or its
 * exception, then completes and drops the Context, so getContext returns null afterwards.
 */
package com.drasatro.plw.component;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public abstract class ContextTask<T> implements ObservableOnSubscribe<T> {
    private Context context;

    public ContextTask() {
    }

    public ContextTask(Context context) {
        this.context = context;
    }

    @Override
    public final void subscribe(ObservableEmitter<T> emitter) {
        try {
            T t = loadData();
            emitter.onNext(t);
        } catch (Exception e) {
            emitter.onError(e);
        }
        // After onError the emitter ignores this completion; a null from loadData also reaches the
        // observer as an error, because RxJava 2 rejects null values.
        emitter.onComplete();
        context = null;
    }

    protected abstract T loadData();

    protected Context getContext() {
        return context;
    }
}
