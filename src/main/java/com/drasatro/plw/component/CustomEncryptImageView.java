package com.drasatro.plw.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.engine.q_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.request.g_2;
import com.bumptech.glide.request.target.p_2;
import com.drasatro.common.utils.FileUtils2;
import com.drasatro.common.utils.StringUtils;

import java.io.File;

/**
 * Downloads the image file first and shows it only when its md5 matches. imageLoaded records
 * whether the last display succeeded.
 */
public class CustomEncryptImageView extends CustomImageView {
    private String expectedMd5;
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
    public boolean e(@Nullable q_2 e, Object model, p_2<Drawable> target, boolean isFirstResource) {
        // Clears the flag read by isLoadedFor.
        imageLoaded = false;
        return super.e(e, model, target, isFirstResource);
    }

    @Override
    public boolean f(Drawable resource, Object model, p_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
        imageLoaded = true;
        return super.f(resource, model, target, dataSource, isFirstResource);
    }

    public void loadImage(String url, String md5) {
        loadEncryptedImage(url, md5, 0, 0);
    }

    public void loadEncryptedImage(String url, final String md5, @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        // With an empty url, expectedMd5 and imageLoaded keep their previous values.
        if (StringUtils.isEmpty(url)) {
            setImageResource(errorResId);
            return;
        }
        // Reset before the request, so isLoadedFor returns false until the new image is shown.
        expectedMd5 = md5;
        imageLoaded = false;
        final String requestUrl = UriParamUtils.toHttps(url);

        // 先下载文件校验md5，校验通过后再显示
        com.bumptech.glide.c_2.D(this).z().t(requestUrl).q1(new g_2<File>() {
            @Override
            public boolean e(@Nullable q_2 e, Object model, p_2<File> target, boolean isFirstResource) {
                FormatUtils.logLimited(getContext(), requestUrl, e == null ? "-1" : e.getMessage());
                notifyConfirmValue(false);
                return false;
            }

            @Override
            public boolean f(File resource, Object model, p_2<File> target, a_2 dataSource, boolean isFirstResource) {
                String imageMd5 = FileUtils2.getFileMd5(resource);
                // The comparison ignores case. A null md5 never matches, so it takes the error
                // path.
                if (imageMd5.equalsIgnoreCase(md5)) {
                    // Type 0 is loaded without the transformation from getTransformation.
                    if (getType() == 0) {
                        com.bumptech.glide.c_2.D(CustomEncryptImageView.this)
                                .h(resource)
                                .C0(placeholderResId)
                                .q1(CustomEncryptImageView.this)
                                .v()
                                .A(errorResId)
                                .o1(CustomEncryptImageView.this);
                    } else {
                        h_2<Bitmap> transformation = getTransformation();
                        com.bumptech.glide.c_2.D(CustomEncryptImageView.this)
                                .h(resource)
                                .H1(requestBuilder)
                                .C0(placeholderResId)
                                .q1(CustomEncryptImageView.this)
                                .A0(Integer.MIN_VALUE)
                                .P0(transformation)
                                .A(errorResId)
                                .o1(CustomEncryptImageView.this);
                    }
                    // Reported as soon as the checksum matches, before the second load has drawn
                    // the image.
                    notifyConfirmValue(true);
                } else {
                    // On a mismatch, the error image is shown and any pending load into this view
                    // is cleared.
                    notifyConfirmValue(false);
                    FormatUtils.logLimited(getContext(), requestUrl, "md5:" + imageMd5);
                    setImageResource(errorResId);
                    GlideHelper.with(CustomEncryptImageView.this).clear(CustomEncryptImageView.this);
                }
                return true;
            }
        }).C0(placeholderResId).C1();
    }


    /**
     * True only if the last display succeeded and md5 matches the stored value, ignoring case. An
     * empty argument returns false.
     */
    public boolean isLoadedFor(String expectedMd5) {
        return imageLoaded && !StringUtils.isEmpty(expectedMd5)
                && expectedMd5.equalsIgnoreCase(this.expectedMd5);
    }
}
