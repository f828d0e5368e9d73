/*
 * Downloads an image to a file through Glide after passing its URL through UriParamUtils.toHttps,
 * then compares the file's MD5 with the bean's ETag. On a match the callback gets the file's
 * absolute path, and on a mismatch or a failed load it gets an empty string. The callback field is
 * read only when a result arrives, so results that arrive while it is null are dropped.
 */
package com.drasatro.plw.component;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drasatro.common.utils.FileUtils2;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.component.share.ResultCallback;

import java.io.File;

/**
 * 图片通过ETag获取AbsolutePath
 */
public class ImageVerifier {

    private final Context context;

    private ResultCallback<String> callback;

    public ImageVerifier(Context cxt) {
        context = cxt;
    }

    /**
     * 判断文件获取成功
     */
    private void onFileReady(File file) {
        // A result that is not a regular file produces no callback at all, neither a path nor an
        // empty string.
        if (file != null && file.isFile()) {
            if (callback != null)
                callback.onResult(file.getAbsolutePath());
        }
    }

    private void onFileFailed() {
        if (callback != null)
            callback.onResult("");
    }

    /**
     * 加载图片并验证
     */
    public void loadAndVerify(OSSImageAttrBean bean) {
        // A null bean returns without any callback.
        if (bean == null) return;
        String url = UriParamUtils.toHttps(bean.url);
        final String etag = bean.etag;
        Glide.with(context).asFile().load(url).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                onFileFailed();
                return false;
            }

            @Override
            public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                String md5 = FileUtils2.getMd5(file);
                // Compares ignoring case; any ETag that differs from the file's MD5 digest counts
                // as a failure.
                if (md5.equalsIgnoreCase(etag))
                    onFileReady(file);
                else onFileFailed();
                // Returning true marks the resource as handled, so Glide does not pass it on to
                // the target made by submit.
                return true;
            }
        }).submit();
    }

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }
}
