/*
 * Sets up Glide for the whole app through the @GlideModule annotation. It gives Glide a 500 MB
 * disk cache in the app's internal cache directory, routes URL loading through OkHttp and turns
 * off manifest module scanning.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@com.bumptech.glide.annotation.GlideModule
public class MyAppGlideModule extends AppGlideModule {

    private String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getAbsoluteFile() + "/glide";
        } else {
            cachePath = context.getCacheDir().getAbsoluteFile() + "/glide";
        }
        return cachePath;
    }


    /**
     * The limit 1024*1024*500 is 524,288,000 bytes, which fits in an int. The factory places the
     * cache under the internal cache directory whatever the external storage state.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        // 缓存上限 500MB
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, 1024*1024*500));
    }

    /**
     * The replace call swaps Glide's default GlideUrl-to-InputStream loader, so network image
     * fetches go through an OkHttp client created by the factory.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory());
    }


    /**
     * Returning false stops Glide from looking for older GlideModule entries declared in the
     * manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}
