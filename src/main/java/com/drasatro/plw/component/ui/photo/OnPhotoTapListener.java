package com.drasatro.plw.component.ui.photo;

import android.widget.ImageView;

/**
 * Tap on the picture of a {@link PhotoView}.
 */
public interface OnPhotoTapListener {
    /**
     * @param view the tapped view
     * @param x    where the tap fell on the picture, 0..1 from its left edge
     * @param y    where the tap fell on the picture, 0..1 from its top edge
     */
    void onPhotoTap(ImageView view, float x, float y);
}
