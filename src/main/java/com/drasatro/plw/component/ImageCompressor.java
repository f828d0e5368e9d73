/*
 * Shrinks image files for upload or display by decoding them with power-of-two subsampling,
 * turning them to match their EXIF orientation, and optionally re-encoding them into an output
 * directory. An instance holds the size limits, format, quality and directory, which the chainable
 * setters change; the compress methods pass these to the static decodeSampledBitmap and saveBitmap
 * helpers. Defaults are 612x816 pixels, JPEG at quality 80, written under an "images" folder in
 * the app cache directory. The Async variants wrap the same calls in a deferred Observable.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class ImageCompressor {

    private Bitmap.CompressFormat format;

    private int quality;
    private int maxWidth;
    private int maxHeight;

    private String outputDir;

    public ImageCompressor(Context context) {
        this.maxWidth = 612;
        this.maxHeight = 816;

        this.format = Bitmap.CompressFormat.JPEG;

        this.quality = 80;

        this.outputDir = context.getCacheDir().getPath() + File.separator + "images";

    }

    /**
     * Finds the largest power of two that keeps both decoded sides at or above the requested size,
     * so the result can stay larger than the limits. For 3000x4000 with a 612x816 limit the halves
     * are 1500 and 2000; sample size 2 gives 750/1000, which still passes, and 4 gives 375/500,
     * which fails, so 4 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height_real = options.outHeight;
        final int width_real = options.outWidth;
        int inSampleSize = 1;

        if (height_real > reqHeight || width_real > reqWidth) {

            final int oh = height_real / 2;
            final int ow = width_real / 2;

            while ((oh / inSampleSize) >= reqHeight
                    && (ow / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;

    }

    public Bitmap compressToBitmap(File imageFile) throws IOException {

        Bitmap scaledBitmap = decodeSampledBitmap(imageFile, maxWidth, maxHeight);

        return scaledBitmap;
    }

    /**
     * defer postpones decoding until subscription, and an IOException is delivered as onError.
     */
    public io.reactivex.Observable<Bitmap> compressToBitmapAsync(final File imageFile) {
        return io.reactivex.Observable.defer(new Callable<io.reactivex.Observable<Bitmap>>() {

            @Override
            public io.reactivex.Observable<Bitmap> call() {
                try {
                    return io.reactivex.Observable.just(compressToBitmap(imageFile));
                } catch (IOException err) {
                    return io.reactivex.Observable.error(err);
                }
            }

        });
    }

    /**
     * The output reuses the source file name inside outputDir, so compressing two files with the
     * same name writes to the same path and the later one replaces the earlier.
     */
    public File compressToFile(File imageFile) throws IOException {
        return compressToNamedFile(imageFile, imageFile.getName());
    }

    public File compressToNamedFile(File imageFile, String custom) throws IOException {
        return saveBitmap(imageFile, maxWidth, maxHeight, format, quality,
                outputDir + File.separator + custom);
    }

    public io.reactivex.Observable<File> compressToFileAsync(final File imageFile) {
        return compressToNamedFileAsync(imageFile, imageFile.getName());
    }

    public io.reactivex.Observable<File> compressToNamedFileAsync(final File imageFile, final String custom) {
        return io.reactivex.Observable.defer(new Callable<io.reactivex.Observable<File>>() {

            @Override
            public io.reactivex.Observable<File> call() {
                try {
                    return io.reactivex.Observable.just(compressToNamedFile(imageFile, custom));
                } catch (IOException err) {
                    return io.reactivex.Observable.error(err);
                }
            }

        });
    }

    public ImageCompressor setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public ImageCompressor setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * The first decode only fills outWidth and outHeight without allocating pixels, which
     * calculateInSampleSize needs before the real decode.
     */
    static Bitmap decodeSampledBitmap(File imageFile, int reqWidth, int reqHeight) throws IOException {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        final Bitmap unscaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // A null result means the file could not be decoded, and it is reported as an IOException.
        if (unscaledBitmap == null) {
            throw new IOException("Unable to decode image: " + imageFile.getAbsolutePath());
        }
        ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();

        // Only the three pure rotations are handled; any other orientation value leaves the matrix
        // as identity.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }

        return Bitmap.createBitmap(unscaledBitmap, 0, 0,
                unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                matrix, true);

    }

    /**
     * outputPath must have a parent directory, which is created when it does not exist yet.
     */
    static File saveBitmap(File file, int reqWidth, int reqHeight, Bitmap.CompressFormat format, int quality, String outputPath) throws IOException {

        final File outputFile = new File(outputPath);

        FileOutputStream stream = null;

        final File parent = outputFile.getParentFile();

        if (!parent.exists()) {
            parent.mkdirs();
        }

        try {

            Bitmap scaledBitmap = decodeSampledBitmap(file, reqWidth, reqHeight);
            stream = new FileOutputStream(outputPath);
            scaledBitmap.compress(format, quality, stream);

        } finally {

            if (stream != null) {
                stream.flush();
                stream.close();
            }

        }

        return new File(outputPath);

    }
}
