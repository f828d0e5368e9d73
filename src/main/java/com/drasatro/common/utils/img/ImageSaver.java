/*
 * Saves bitmaps into a subfolder of the shared Pictures directory through MediaStore. insertJpeg
 * and insertPng create the media row and return its content Uri, or null on failure; from Android
 * Q they pass a relative path, before it an absolute file path in a directory they create first.
 * savePng fixes the file name, inserts the row, writes PNG bytes through the resolver's output
 * stream and asks the media scanner to index the result. openImageById opens a read stream for an
 * existing image row.
 */
package com.drasatro.common.utils.img;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.drasatro.common.utils.FileUtils;
import com.drasatro.plw.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通过 {@link MediaStore.Images.Media} 保存图片到公共图片目录
 */
public class ImageSaver {

    /**
     * the most simple way to get Input stream of a image
     */
    public static InputStream openImageById(Context context, int id) {
        // The id becomes the last path segment, so 42 yields the external images URI ending in
        // /42; a failure to open is printed and gives null.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        if (uri != null) {
            try {
                return context.getContentResolver().openInputStream(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Uri insertJpeg(Context context, String savedFileName, String directory) {

        Uri imageUri;

        ContentValues contentValues;

        try {
            // From Q the provider places the file itself under Pictures/<directory> given
            // RELATIVE_PATH; older versions need the absolute DATA path and an existing directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + directory);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");

                imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            } else {
                String savedIn = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + directory;
                FileUtils.ensureDirectory(savedIn);

                contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFileName);
                contentValues.put(MediaStore.MediaColumns.DATA, savedIn + "/" + savedFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");
                imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, the same result insert gives when it cannot create the
            // row.
            imageUri = null;
        }

        return imageUri;
    }


    /**
     * Same steps as insertJpeg; only the MIME type differs.
     */
    public static Uri insertPng(Context context, String savedFileName, String directory) {

        Uri imageUri;

        ContentValues contentValues;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + directory);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/PNG");

                imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            } else {
                String savedIn = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + directory;
                FileUtils.ensureDirectory(savedIn);

                contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFileName);
                contentValues.put(MediaStore.MediaColumns.DATA, savedIn + "/" + savedFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/PNG");
                imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageUri = null;
        }

        return imageUri;
    }

    public static int savePng(Context context, String imgName, Bitmap bm) {
        int errorCode = 0;
        // -1 means external storage is not mounted, 1 a FileNotFoundException, 2 any other
        // IOException, and 0 any run that throws neither.
        if (!FileUtils.isExternalStorageMounted()) {
            errorCode = -1;
            return errorCode;
        }

        // Locking on the class serializes saves within the process.
        synchronized (ImageSaver.class) {
            try {

                // The suffix check ignores case: photo becomes photo.png, while A.PNG is kept.
                if (!imgName.toLowerCase().endsWith(".png")) {
                    imgName += ".png";
                }

                Uri imgUri = insertPng(context, imgName, context.getResources().getString(R.string.save_img_dir_name));
                if (imgUri != null) {
                    OutputStream os = context.getContentResolver().openOutputStream(imgUri);
                    if (os != null) {
                        try {
                            // PNG is lossless, so the quality value is ignored; the finally block
                            // closes the stream even when compress or flush throws.
                            bm.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.flush();
                        } finally {
                            os.close();
                        }
                    }

                    // Two scan requests follow, one with the content Uri and one with a file URI
                    // built from the same Pictures subfolder and name that insertPng used.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));
                    String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picturesPath + "/" + context.getResources().getString(R.string.save_img_dir_name) + "/" + imgName)));

                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass;
                // exceptions other than these two propagate to the caller.
                e.printStackTrace();
                errorCode = 1;
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = 2;
            }
        }
        return errorCode;
    }

}
