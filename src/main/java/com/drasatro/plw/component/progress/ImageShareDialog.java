package com.drasatro.plw.component.progress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.drasatro.plw.component.share.ShareImageDialog;

/**
 * Shares a rendered picture (a chart, a rule image, the download poster): shows it in the image share
 * preview, whose buttons send it to a WeChat chat or the timeline. The bitmap is asked for when the
 * dialog opens.
 */
public class ImageShareDialog {

    /** Supplies the picture to share. */
    public interface BitmapProvider {
        Bitmap getBitmap();
    }

    private static final String TAG = "ImageShareDialog";

    private final Activity activity;
    private final BitmapProvider provider;

    public ImageShareDialog(Activity activity, BitmapProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    /**
     * @param businessType what is shared (9: rule / chart pictures), kept in the log line only
     * @param shareType    how it is shared (2: as an image)
     */
    public void show(int businessType, int shareType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bitmap bitmap = provider == null ? null : provider.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            Log.w(TAG, "nothing to share, business " + businessType + " type " + shareType);
            return;
        }
        ShareImageDialog dialog = new ShareImageDialog(activity);
        dialog.setShareDirectly(true);
        dialog.setBitmap(bitmap);
        dialog.show();
    }
}
