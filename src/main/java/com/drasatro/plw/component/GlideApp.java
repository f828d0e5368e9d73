package com.drasatro.plw.component;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's generated Glide API: the request managers of this app are
 * {@link GlideRequests}, so the calls chain on {@link GlideRequest} / {@link GlideOptions}.
 */
public final class GlideApp {

    private GlideApp() {
    }

    /** The request manager bound to the lifecycle of the view's fragment or activity. */
    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
