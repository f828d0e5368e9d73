/*
 * Shows a remote image only after checking it: Glide first downloads the file, its MD5 is compared
 * with the expected value ignoring case, and only on a match is the file loaded into the view,
 * plainly or with getTransformation when getType() is not 0. On a mismatch the error resource is
 * shown instead. notifyConfirmValue reports the outcome of each check. imageLoaded, set by this
 * view's own Glide listener overrides, lets isLoadedFor tell whether the checked image actually
 * reached the screen.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drasatro.common.utils.FileUtils2;
import com.drasatro.common.utils.StringUtils;

import java.io.File;

public class CustomEncryptImageView extends CustomImageView {
    /**
     * MD5 of the latest request with a non-empty url; read by isLoadedFor.
     */
    private String expectedMd5;
    /**
     * True only after Glide delivers a drawable through this view's listener; cleared by every new
     * request and on failure.
     */
    private boolean imageLoaded;

    public CustomEncryptImageView(Context context) {
        super(context);
    }

    public CustomEncryptImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEncryptImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        imageLoaded = false;
        return super.onLoadFailed(e, model, target, isFirstResource);
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Marks success, then keeps the parent listener's return value.
        imageLoaded = true;
        return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
    }

    public void loadImage(String url, String md5) {
        loadEncryptedImage(url, md5, 0, 0);
    }

    public void loadEncryptedImage(String url, final String md5, @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        // With an empty url, expectedMd5 keeps its previous value and imageLoaded is cleared.
        if (StringUtils.isEmpty(url)) {
            imageLoaded = false;
            setImageResource(errorResId);
            return;
        }
        expectedMd5 = md5;
        imageLoaded = false;
        final String requestUrl = UriParamUtils.toHttps(url);

        // 先下载文件校验md5，校验通过后再显示
        com.bumptech.glide.Glide.with(this).asFile().load(requestUrl).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                FormatUtils.logLimited(getContext(), requestUrl, e == null ? "-1" : e.getMessage());
                notifyConfirmValue(false);
                // Returning false leaves Glide's normal failure handling in place; the log carries
                // "-1" when no exception was given.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                String imageMd5 = FileUtils2.getFileMd5(resource);
                // An expected value in upper-case hex still matches a lower-case digest.
                if (imageMd5.equalsIgnoreCase(md5)) {
                    if (getType() == 0) {
                        com.bumptech.glide.Glide.with(CustomEncryptImageView.this)
                                .load(resource)
                                .placeholder(placeholderResId)
                                .listener(CustomEncryptImageView.this)
                                .dontAnimate()
                                .error(errorResId)
                                .into(CustomEncryptImageView.this);
                    } else {
                        // Non-zero types load at original size with the parent's transformation,
                        // using the inherited requestBuilder as thumbnail.
                        Transformation<Bitmap> transformation = getTransformation();
                        com.bumptech.glide.Glide.with(CustomEncryptImageView.this)
                                .load(resource)
                                .thumbnail(requestBuilder)
                                .placeholder(placeholderResId)
                                .listener(CustomEncryptImageView.this)
                                .override(Target.SIZE_ORIGINAL)
                                .transform(transformation)
                                .error(errorResId)
                                .into(CustomEncryptImageView.this);
                    }
                    // The true report goes out as soon as the display load is queued, before
                    // onResourceReady sets imageLoaded.
                    notifyConfirmValue(true);
                } else {
                    notifyConfirmValue(false);
                    FormatUtils.logLimited(getContext(), requestUrl, "md5:" + imageMd5);
                    setImageResource(errorResId);
                    GlideApp.with(CustomEncryptImageView.this).clear(CustomEncryptImageView.this);
                }
                // Returning true marks the file result as handled, so Glide does not pass it on to
                // the submit target.
                return true;
            }
        }).placeholder(placeholderResId).submit();
    }


    /**
     * Needs imageLoaded, a non-empty argument, and a case-insensitive match with the stored value;
     * the argument shadows the field. After a new request starts, the answer stays false until
     * that image is ready.
     */
    public boolean isLoadedFor(String expectedMd5) {
        return imageLoaded && !StringUtils.isEmpty(expectedMd5)
                && expectedMd5.equalsIgnoreCase(this.expectedMd5);
    }
}
