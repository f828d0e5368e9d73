/*
 * Tiles a rotated watermark over a width × height canvas. Each pair draws a text string above a
 * domain string, alternating between a left column and a right column down the height. The domain
 * is the configured one, with the user id appended when someone is logged in. Colour, alpha and
 * text size come from the online config, with separate colour and alpha keys for theme index 2.
 * drawWatermark applies colour and alpha on each call, while text size reaches the paint through
 * initPaint in the constructor.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;

/**
 * 水印
 */
public class WatermarkSprite extends Layer {

    /**
     * baseSize is width times this: width 1080 gives 167.4.
     */
    private static final float RATIO = 0.155f;

    Rect bounds = new Rect();
    /**
     * Also passed to optInt as the fallback for the light theme.
     */
    public int textColor = 0x15333333;
    public int alpha = 0x15;
    public int textSize = 14;
    /**
     * Degrees; the canvas turns by -angle while the rows are drawn.
     */
    private float angle = 30;
    private float offsetX = 200;
    private float offsetY = 100;
    private float gapY = 100;
    private int width, height;
    private float baseSize;
    private Paint paint = new Paint();
    private final String defaultText = "示例应用名";
    private String text = defaultText;
    private float scale;
    private int unusedIndex;

    public WatermarkSprite(int width, int height, float scale, BoardTheme theme) {
        this.height = height;
        this.width = width;
        this.scale = scale;
        baseSize = this.width * RATIO;

        try {
            JSONObject config = OnlineConfig.getHgShowForeWaterConfig();

            // Theme index 2 reads the "_black" colour and alpha keys; the text size key is shared.
            if(theme.themeIndex == 2) {
                textColor = JsonParseUtils.optInt(config, "tc_black", 0x51666666);
                alpha = JsonParseUtils.optInt(config, "alpha_black", 0x51);
                textSize = JsonParseUtils.optInt(config, "ts", 14);
            }
            else {
                textColor = JsonParseUtils.optInt(config, "tc", 0x15333333);
                alpha = JsonParseUtils.optInt(config, "alpha", 0x15);
                textSize = JsonParseUtils.optInt(config, "ts", 14);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For width 1080: (10.125 + 669.6) × cos 30° ≈ 588.7; offsetY becomes 432 and gapY about
        // 388.8.
        offsetX = (float) ((width * 0.009375f + 4 * baseSize) * Math.cos(angle * (Math.PI / 180)));
        offsetY = 0.4f * width;
        gapY = 0.35999998f * width;

        initPaint();
    }

    private void initPaint() {
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setFakeBoldText(true);
        // Scaled size: ts 14 at scale 3 gives 42 px.
        paint.setTextSize(scale * textSize);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void load(String fileName) {

    }

    @Override
    public int save(String fileName) {
        return 0;
    }

    @Override
    public int undo() {
        return 1;
    }

    @Override
    public float getMinTop() {
        return Float.MAX_VALUE;
    }

    /**
     * Updates the fields only; colour and alpha take effect at the next drawWatermark.
     */
    public void loadStyle(BoardTheme theme) {
        try {
            JSONObject config = OnlineConfig.getHgShowForeWaterConfig();
            if(theme.themeIndex == 2) {
                textColor = JsonParseUtils.optInt(config, "tc_black", 0x51666666);
                alpha = JsonParseUtils.optInt(config, "alpha_black", 0x51);
                textSize = JsonParseUtils.optInt(config, "ts", 14);
            }
            else {
                textColor = JsonParseUtils.optInt(config, "tc", 0x15333333);
                alpha = JsonParseUtils.optInt(config, "alpha", 0x15);
                textSize = JsonParseUtils.optInt(config, "ts", 14);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawWatermark(Canvas c) {
        this.paint.setColor(textColor);
        // Applied after setColor, so the configured alpha replaces the alpha inside textColor.
        this.paint.setAlpha(alpha);

        String domain;
        String str = OnlineConfig.getWatermarkRegDomain();
        if(UserManager.isLoggedIn()) {
            domain = str + "/" + UserManager.getCurrentUser().uid;
        }
        else {
            domain = str;
        }

        Rect boundsDomain = new Rect();
        Rect boundsText = new Rect();
        Rect boundsDefaut = new Rect();

        this.paint.getTextBounds(domain, 0, domain.length(), boundsDomain);
        this.paint.getTextBounds(text, 0, text.length(), boundsText);
        this.paint.getTextBounds(this.defaultText, 0, this.defaultText.length(), boundsDefaut);

        // 两行文字的高度
        float preOffsetY = (boundsDomain.bottom - boundsDomain.top) + (boundsDefaut.bottom -
                boundsDefaut.top);

        // Row height preOffsetY uses defaultText, not text, so setText does not change the
        // spacing.
        float x = 102f * scale;
        float rowSpace = 120f * scale;
        float space = 20f * scale;
        float rightOffset = scale * 25f;
        // Rotates about the origin; each x also shifts left by tan(angle)·y, truncated to int,
        // about 173 px at y = 300.
        c.rotate(-angle, 0, 0);

        // 左右两列交错绘制
        float y = preOffsetY;
        while (y < height) {
            c.drawText(this.text, (int) (-Math.tan(angle * (Math.PI / 180)) * y) + x + (boundsDomain.left +
                    boundsDomain.right - boundsText.right + boundsText.left) / 2, y - (boundsText.bottom - boundsText.top), paint);
            c.drawText(domain, (int) (-Math.tan(angle * (Math.PI / 180)) * y) + x, y, paint);

            // Left pairs are followed by a gap of rowSpace and right pairs by space. At scale 1
            // with preOffsetY 60, left rows fall at y 60, 320, 580 and right rows at 240, 500.
            y = y + preOffsetY + rowSpace;
            // Skips the right pair once y passes the height; y equal to the height still draws it.
            if (y > height) {
                break;
            }

            // The right pair is placed so the domain string ends rightOffset beyond the canvas
            // width before the tan shift; the text above is centred on the domain.
            c.drawText(this.text, (int) (-Math.tan(angle * (Math.PI / 180)) * y) + (float) width + rightOffset - (boundsDomain
                    .right - boundsDomain.left) + (boundsDomain.left + boundsDomain.right -
                    boundsText.right + boundsText.left) / 2, y - (boundsText.bottom - boundsText.top), paint);
            c.drawText(domain, (int) (-Math.tan(angle * (Math.PI / 180)) * y) + (float) width + rightOffset - (boundsDomain
                    .right - boundsDomain.left), y, paint);
            y = y + preOffsetY + space;

        }

        // Undoes the rotation so later drawing on the same canvas is not tilted.
        c.rotate(angle, 0, 0);
    }

    /**
     * Replaces the upper line; the domain line and the row height stay as they were.
     */
    public void setText(String text) {
        this.text = text;
    }
}
