package com.drasatro.plw.act;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.drasatro.common.components.CropImageView;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a square, or a circle, out of a local image. Extras: "url" the image path (or a content /
 * file Uri), "circle" whether the result is masked to a circle, "size" the side in pixels of the
 * result. Returns RESULT_OK with the cropped PNG's path in the "path" extra.
 */
public class ActCropImage2 extends BaseActivity {
    /** Longest side the source is decoded to; the crop view scales it further to fit. */
    private static final int MAX_DECODE_SIDE = 2048;

    private CropImageView cropView;
    private boolean circle;
    private int outputSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actcropimage2);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        circle = intent.getBooleanExtra("circle", false);
        outputSize = intent.getIntExtra("size", 0);

        cropView = findViewById(R.id.crop_image_view);
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        Bitmap source = decode(url);
        if (source == null) {
            ToastUtils.showToast(this, R.string.crop_load_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (source.getWidth() > source.getHeight()) {
            // The view fits a landscape photo to its width; its middle square covers the square crop box.
            int side = source.getHeight();
            source = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, 0, side, side);
        }
        cropView.setImageBitmap(source);
    }

    private void saveAndFinish() {
        Bitmap cropped = cropView.cropBitmap();
        if (outputSize > 0 && outputSize != cropped.getWidth()) {
            cropped = Bitmap.createScaledBitmap(cropped, outputSize, outputSize, true);
        }
        if (circle) {
            cropped = toCircle(cropped);
        }
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.crop_save_failed);
            return;
        }
        Intent data = new Intent();
        data.putExtra("path", out.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /** Keeps the inscribed circle of a square bitmap; the corners become transparent. */
    private static Bitmap toCircle(Bitmap square) {
        int side = Math.min(square.getWidth(), square.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return output;
    }

    /** Decodes the image, sampled down so that its longer side stays near MAX_DECODE_SIDE. */
    private Bitmap decode(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url));
        ContentResolver resolver = getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
