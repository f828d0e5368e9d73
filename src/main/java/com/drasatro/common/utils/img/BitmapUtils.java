/*
 * Static helpers for image data: copying streams in 1 KB chunks, storing a stream as a DiskCache
 * file, decoding a file with power-of-two subsampling to bound memory, and scaling bitmaps through
 * a Matrix. The methods share no state, and saveStreamToCache uses DiskCache only to map a URL to
 * its file.
 */
package com.drasatro.common.utils.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * Reads until read returns -1 and writes exactly the count read each time, then closes both
     * streams, so the caller hands over ownership of both.
     */
    public static void copyStream(InputStream is, OutputStream os) throws Exception {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        int count;
        while (true) {
            count = is.read(bytes, 0, buffer_size);
            if (count == -1) break;
            os.write(bytes, 0, count);
        }
        is.close();
        os.close();
    }

    public static String saveStreamToCache(DiskCache cache, String url, InputStream is) {
        final int buffer = 1024;
        File cacheFile = cache.getCacheFile(url);
        // A non-empty file already at the URL's cache location counts as cached, so its path is
        // returned without reading the stream.
        if (cacheFile.length() > 0) {
            return cacheFile.getAbsolutePath();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            byte[] bytes = new byte[buffer];
            int count;
            do {
                count = is.read(bytes);
                if (count != -1)
                    fos.write(bytes, 0, count);
            } while (count != -1);
            is.close();
            fos.close();
        } catch (Exception ex) {
            // 失败时关闭流并删除未写完的图片文件
            ex.printStackTrace();
            try {
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
            try {
                is.close();
            } catch (Exception ignored) {
            }
            // Deleting the partial file keeps the length check above from later treating a
            // truncated image as cached.
            cacheFile.delete();
            return "";
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * 二次采样解码图片，避免图片太大导致OOM
     *
     * @param pathName  图片路径
     * @param original  为true时先尝试按原图解码
     * @param reqWidth  最大宽度，负数按4096，0按360
     * @param reqHeight 最大高度，负数按4096，0按480
     * @return 解码后的图片，失败返回null
     */
    public static Bitmap decodeSampled(String pathName, boolean original, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //只解码出BitmapOptions,options.outwidth和outheight数据，不加载图片
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set only outWidth and outHeight are filled; an unreadable file
        // gives -1 for both, so the loop below stops at once with scale 1.
        BitmapFactory.decodeFile(pathName, options); //得到尺寸
        int width = options.outWidth;
        int height = options.outHeight;
        int scale = 1; //采样率

        if (original) {
            try {
                Bitmap c = BitmapFactory.decodeFile(pathName);
                if (c != null) return c;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (reqWidth < 0)
            reqWidth = 4096;
        else if (reqWidth == 0) {
            reqWidth = 360;
        }
        if (reqHeight < 0)
            reqHeight = 4096;
        else if (reqHeight == 0) {
            reqHeight = 480;
        }

        try {
            while (true) {
                // Halves while either half-dimension still reaches its limit, so each final
                // dimension ends below twice the limit, not below it: 2000x1500 with 360x480 goes
                // to 1000x750, then 500x375, where 250 and 187 are both under the limits, giving
                // scale 4.
                if (width / 2 < reqWidth && height / 2 < reqHeight) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            //重新decode
            options = new BitmapFactory.Options();

            options.inSampleSize = scale;
            return BitmapFactory.decodeFile(pathName, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One factor for both axes with filtering on keeps the aspect ratio; a 200x100 bitmap at 0.5
     * becomes 100x50.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scale, scale);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * Separate x and y factors may change the aspect ratio: 200x100 resized to 50x50 scales by
     * 0.25 horizontally and 0.5 vertically.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

}
