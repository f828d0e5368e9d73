/*
 * Bitmap helpers for scaling and resizing with optional recycling of the input, for re-encoding as
 * JPEG until a byte limit is met, for decoding at reduced size, and for probing an image file's
 * type and dimensions. compressToLimit first samples toward 1080x1920 and then hands off to
 * compressToSize. compressScaled shrinks by an integer factor before the same hand-off.
 * sampleBitmapAndRecycle and decodeResource both take their inSampleSize from calculateSampleSize.
 * getImageType reads the first eight bytes of a file and falls back to the path's extension when
 * no known header matches.
 */
package com.drasatro.plw.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.drasatro.common.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

    /**
     * Throwing here makes even reflective instantiation fail; every method of the class is static.
     */
    private BitmapUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Scale image
     *
     * @param src       源图片
     * @param scaleX    横向缩放比例
     * @param scaleY    纵向缩放比例
     * @return 缩放后的图片
     */
    public static Bitmap scale(Bitmap src, float scaleX, float scaleY) {
        return scaleWithMatrix(src, scaleX, scaleY, false);
    }

    /**
     * Scale image
     *
     * @param src       目标图片
     * @param scaleX    横向缩放比例
     * @param scaleY    纵向缩放比例
     * @param recycle   是否回收
     * @return 缩放后的图片
     */
    public static Bitmap scaleWithMatrix(Bitmap src, float scaleX, float scaleY, boolean recycle) {
        // Null and zero-sized sources both give null instead of a bitmap.
        if (isEmpty(src)) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        // The output size is the source size times the factors with bilinear filtering, e.g.
        // 200x100 with factors 0.5 and 2 gives 100x200.
        Bitmap ret = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // createBitmap can hand back src itself when nothing changes, such as with factors of 1;
        // the identity check keeps that shared object from being recycled under the caller.
        if (recycle && !src.isRecycled() && ret != src) {
            src.recycle();
        }
        return ret;
    }

    /**
     * Resize bitmap
     *
     * @param bitmap    原始图Bitmap
     * @param newWidth  新宽度
     * @param newHeight 新高度
     * @return 处理后的图Bitmap
     */
    public static Bitmap resize(Bitmap bitmap, int newWidth, int newHeight) {
        return resizeAndRecycle(bitmap, newWidth, newHeight, false);
    }

    /**
     * Scales to exactly newWidth by newHeight, ignoring aspect ratio; with recycle set, the input
     * is recycled only when a distinct bitmap came back, since createScaledBitmap can return the
     * input when the size is unchanged.
     */
    public static Bitmap resizeAndRecycle(Bitmap bitmap, int newWidth, int newHeight, boolean recycle) {
        if (isEmpty(bitmap)) {
            return null;
        }

        Bitmap ret = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (recycle && !bitmap.isRecycled() && ret != bitmap) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * Convert bitmap to byte array
     *
     * @param src the source bitmap
     */
    public static byte[] toBytes(Bitmap src, Bitmap.CompressFormat format) {
        if (src == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is passed for every format; PNG, being lossless, ignores the quality value.
        src.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * Calculate sample size
     *
     * @param options   The options.
     * @param reqWidth  The requested width.
     * @param reqHeight The requested height.
     * @return sample size
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Doubles while both halved dimensions divided by the current size stay at or above the
        // request, so the result is a power of two and the sampling step alone never takes the
        // loop's dimensions below the request. Example: outWidth 2160, outHeight 3840, request
        // 540x960: the halves are 1080 and 1920; size 1 passes, size 2 passes (960 >= 960, 540 >=
        // 540), size 4 fails (480), so 4 is returned and decoding yields 540x960.
        int inSampleSize = 1;

        if (height > reqWidth || width > reqHeight) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 按最大体积压缩bitmap
     */
    public static Bitmap compressToLimit(Bitmap bitmap, long limitWeightInKb, boolean requestRecycle) {
        // When the full-quality JPEG already fits, the same bitmap is returned and not recycled.
        // Otherwise the source is recycled after sampling toward 1080x1920 when requestRecycle is set.
        if (isEmpty(bitmap) || bitmap.isRecycled()) return null;

        // Encoding at quality 100 measures whether any work is needed at all.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        // Integer division truncates, so up to 1023 bytes over the limit still pass, e.g. 205,823
        // bytes counts as 200 KB against a 200 KB limit.
        if (outputStream.toByteArray().length / 1024 <= limitWeightInKb) {
            return bitmap;
        } else {
            bitmap = sampleBitmapAndRecycle(bitmap, 1080, 1920, requestRecycle);
        }
        // The sampled bitmap is a new object made by this method, so letting compressToSize
        // recycle it never touches the caller's bitmap when requestRecycle was false.
        return compressToSize(bitmap, limitWeightInKb * 1024, true);
    }

    /**
     * 按最大体积压缩bitmap
     */
    public static Bitmap compressToSize(Bitmap bitmap, long limitByteSize, boolean requestRecycle) {
        // A zero or negative limit returns null before any encoding.
        if (isEmpty(bitmap) || limitByteSize <= 0) return null;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 90 is tried first; if it already fits, the search is skipped and these bytes are
        // decoded.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        byte[] bytes = outputStream.toByteArray();

        if (bytes.length > limitByteSize) {
            // 二分查找合适的压缩质量
            int low = 0, high = 90, requestAccuracy = 1024;
            byte[] fitting = null;
            // Halves the quality range 0..90: the first try is 45; too large sets high to 44 and
            // the next try is 22, while fitting sets low to 46 and the next try is 68.
            while (low < high) {
                quality = (low + high) / 2;
                // Resetting reuses the buffer so each try measures only its own output.
                outputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                bytes = outputStream.toByteArray();
                long realSize = bytes.length;

                // Stops once within 1024 bytes of the limit on either side, so the result can
                // exceed the limit by up to 1 KB. Otherwise the bytes kept are from the last
                // quality tried that fit, if any.
                if (Math.abs(realSize - limitByteSize) <= requestAccuracy) {
                    break;
                }
                if (realSize > limitByteSize) {
                    high = quality - 1;
                } else {
                    fitting = bytes;
                    low = quality + 1;
                }
            }
            // The last fitting bytes are used only when the range ran out instead of breaking; if
            // no tried quality fit, the last over-limit bytes are kept.
            if (low >= high && fitting != null && bytes.length > limitByteSize) {
                bytes = fitting;
            }
        }

        // The source is recycled only after its last compress call; the returned bitmap is decoded
        // anew from the chosen bytes, so it is always a different object.
        if (requestRecycle && !bitmap.isRecycled()) bitmap.recycle();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 采样bitmap
     */
    public static Bitmap sampleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        return sampleBitmapAndRecycle(bitmap, reqWidth, reqHeight, false);
    }

    /**
     * Re-encodes to JPEG at quality 100, reads only the bounds from those bytes, then decodes them
     * again with the computed inSampleSize; the result comes from JPEG data, so any transparency
     * is lost, and it is null if decoding fails.
     */
    public static Bitmap sampleBitmapAndRecycle(Bitmap bitmap, int reqWidth, int reqHeight, boolean requestRecycle) {
        if (isEmpty(bitmap) || bitmap.isRecycled()) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, 100, stream);
        byte[] datas = stream.toByteArray();
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // The source can be recycled at this point because only the encoded bytes are read after
        // it.
        if (requestRecycle && !bitmap.isRecycled()) bitmap.recycle();
        return BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
    }

    /**
     * 采样并使用压缩函数
     */
    public static Bitmap compressScaled(Bitmap source, int scale, long limitSize, boolean requestRecycle) {
        if (isEmpty(source) || source.isRecycled()) return null;
        Bitmap bitmap;

        // Only a scale above 1 shrinks; 0, 1 or a negative value keeps the source as it is.
        if (scale > 1) {
            float factor = 1f / scale;
            // Width and height are truncated, e.g. scale 3 on 1000x500 gives 333x166; RGB_565
            // drops alpha and uses half the memory per pixel of ARGB_8888.
            bitmap = Bitmap.createBitmap((int) (source.getWidth() * factor), (int) (source.getHeight() * factor), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Scaling the canvas makes a draw at 0,0 fill the smaller bitmap with the whole
            // source.
            canvas.scale(factor, factor);
            canvas.drawBitmap(source, 0, 0, null);
            // With requestRecycle set, the source is recycled here and the scaled copy later in
            // compressToSize; without scaling, compressToSize recycles the source itself.
            if (requestRecycle) source.recycle();
        } else {
            bitmap = source;
        }

        return compressToSize(bitmap, limitSize, requestRecycle);
    }

    //创建文件
    private static boolean createFile(File file) {
        try {
            if (file == null) {
                return false;
            }

            // An existing file is deleted first so the result is a new empty file; if the delete
            // fails, false is returned.
            if (file.exists()) {
                if (!file.delete()) {
                    return false;
                }
            }

            // Missing parent directories are created; a parent path that exists as a plain file
            // makes this fail.
            if (!ensureDirectory(file.getParentFile())) {
                return false;
            }

            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 使资源文件夹可用
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null) return false;
        // An existing path passes only if it is a directory; otherwise mkdirs creates the whole
        // chain.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Bounds are read first, then the real decode runs with the sample size from
     * calculateSampleSize; the second call gives null if the resource cannot be decoded.
     */
    public static Bitmap decodeResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    private static File fileOf(String filePath) {
        // Null, empty or whitespace-only paths give null, which makes getImageTypeByPath return ""
        // and getImageSizeByPath return {0, 0}.
        if (isBlank(filePath)) {
            return null;
        }
        return new File(filePath);
    }

    /**
     * Return the extension of file.
     *
     * @param file The file.
     * @return the extension of file
     */
    private static String getFileExtension(final String file) {
        if (isBlank(file)) {
            return file;
        }
        int extPos = file.lastIndexOf('.');
        int filePos = file.lastIndexOf(File.separator);
        // A dot before the last separator belongs to a directory name, e.g. "/a.b/c" gives ""
        // while "/a/c.png" gives "png"; blank input is returned unchanged.
        if (extPos == -1 || filePos >= extPos) {
            return "";
        }
        return file.substring(extPos + 1);
    }

    public static String getImageType(final File file) {
        if (file == null) {
            return "";
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The header takes priority over the name; the upper-cased extension is used only when
            // the bytes match no known type or the file cannot be opened or read.
            final String type = readImageType(is);
            if (type != null) {
                return type;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return getFileExtension(file.getAbsolutePath()).toUpperCase();
    }

    private static String readImageType(final InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            byte[] magic = new byte[8];
            // One read may fill fewer than 8 bytes; the unfilled bytes stay 0, so the longer
            // signature checks fail on very short files, and -1 from an empty stream gives null.
            return is.read(magic, 0, 8) != -1 ? detectType(magic) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getImageTypeByPath(final String path) {
        return getImageType(fileOf(path));
    }

    private static String detectType(byte[] magic) {
        // Checked in the order JPEG, GIF, PNG, BMP; the first match wins and no match gives null.
        if (isJpeg(magic)) return "JPEG";
        if (isGif(magic)) return "GIF";
        if (isPng(magic)) return "PNG";
        if (isBmp(magic)) return "BMP";
        return null;
    }

    public static int readExifRotation(String file) {
        try {
            // A null or blank path skips EXIF and returns 0.
            if (!StringUtils.isNullOrTrimmedEmpty(file)) {
                ExifInterface exifInterface = new ExifInterface(file);
                // A missing orientation reads as ORIENTATION_NORMAL; only the three pure rotations
                // map to degrees, while flips, transposes and normal all fall through to 0.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:

                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // -1 means the file could not be read, as distinct from 0 for no rotation.
        return -1;
    }

    public static int[] getImageSize(File file) {
        // Returns width then height; only bounds are decoded, so no pixel memory is allocated.
        if (file == null) return new int[]{0, 0};
        int[] size = new int[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    public static int[] getImageSizeByPath(final String path) {
        return getImageSize(fileOf(path));
    }

    private static boolean isBmp(byte[] magic) {
        return magic.length >= 2 && magic[0] == 0x42 && magic[1] == 0x4d;
    }

    private static boolean isEmpty(Bitmap bitmap) {
        // Zero-sized bitmaps are treated like null, so the public methods return null for both.
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    private static boolean isGif(byte[] magic) {
        // Either of two header versions is accepted; they differ only in the fifth byte.
        return magic.length >= 6 && magic[0] == 0x47 && magic[1] == 0x49 && magic[2] == 0x46
                && magic[3] == 0x38 && (magic[4] == 0x39 || magic[4] == 0x37) && magic[5] == 0x61;
    }

    private static boolean isJpeg(byte[] magic) {
        return magic.length >= 2 && magic[0] == (byte) 0xff
                && magic[1] == (byte) 0xd8;
    }

    private static boolean isPng(byte[] magic) {
        return magic.length >= 8 && magic[0] == (byte) 0x89
                && magic[1] == (byte) 0x50 && magic[2] == (byte) 0x4e
                && magic[3] == (byte) 0x47 && magic[4] == (byte) 0x0D
                && magic[5] == (byte) 0x0A && magic[6] == (byte) 0x1A
                && magic[7] == (byte) 0x0A;
    }

    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }

        // An empty string skips the loop and counts as blank; Character.isWhitespace does not
        // count non-breaking spaces.
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
