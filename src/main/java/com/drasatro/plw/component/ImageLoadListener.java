/*
 * Glide request listener that logs failures through FormatUtils.logLimited under a tag from the
 * caller and reports success or failure as a Boolean to an optional callback.
 */
package com.drasatro.plw.component;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drasatro.plw.component.share.ResultCallback;

public class ImageLoadListener<T> implements RequestListener<T> {
    private String tag;
    private Context context;
    private ResultCallback<Boolean> callback;

    /**
     * Without a callback, only failures are logged.
     */
    public ImageLoadListener(Context context, String tag) {
        this.context = context;
        this.tag = tag;

    }

    public ImageLoadListener(Context context, String tag, ResultCallback<Boolean> callback) {
        this.context = context;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        // Logs "-2" as the message when Glide passes no exception.
        FormatUtils.logLimited(context, tag, e == null ? "-2" : e.getMessage());
        if (callback != null) callback.onResult(false);
        // Returning false lets Glide go on to notify the target, so its error handling still runs.
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        if (callback != null) callback.onResult(true);
        // Returning false lets the target receive the resource as usual.
        return false;
    }
}
