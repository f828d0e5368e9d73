// Stand-in for the Matisse library (com.zhihu.matisse), which no registry serves; written for this app.
// Only the members the app calls are here.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads picked media into image views, for pickers that show their own thumbnails and previews.
 */
public interface ImageEngine {

    /** Loads a square thumbnail of resize x resize pixels, showing placeholder until it is ready. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Loads the full image scaled to at most resizeX x resizeY pixels. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
