/*
 * Stand-in for the app's backend, written for this build (see BackendStub): the QR images that
 * activity/v3/shengcheng/qrcode answers, encoded by the served ZXing core and written as PNG. Error
 * correction M, and the first of ZXing's masks whose code reads back at every size that the app may
 * draw it: at L and ZXing's mask alone, some links did not read back from the app's scaled share images.
 */
package stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Qr {
    private Qr() {
    }

    /** Base64 of a width×height PNG with the QR code of content. */
    static String png(String content, int width, int height) {
        try {
            BitMatrix m = null;
            for (int mask = -1; mask < 8 && (m == null || !readsWhenScaled(m, content)); mask++) {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                if (mask >= 0) hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
                m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            }
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Whether ZXing's reader gets content back from m scaled, nearest pixel, to each size from 150 to 420 px
     * (the share images draw the 300 px code at 216 px on xxhdpi and about 305 px on their long pictures).
     */
    private static boolean readsWhenScaled(BitMatrix m, String content) {
        for (int size = 150; size <= 420; size++) {
            int side = size + 20;
            int[] pixels = new int[side * side];
            Arrays.fill(pixels, 0xFFFFFFFF);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (m.get((int) ((x + 0.5) * m.getWidth() / size), (int) ((y + 0.5) * m.getHeight() / size))) pixels[(y + 10) * side + x + 10] = 0xFF000000;
                }
            }
            try {
                BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(side, side, pixels)));
                if (!content.equals(new QRCodeReader().decode(bits, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText())) return false;
            } catch (ReaderException e) {
                return false;
            }
        }
        return true;
    }
}
