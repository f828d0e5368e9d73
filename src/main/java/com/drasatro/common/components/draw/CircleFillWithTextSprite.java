/*
 * Extends the filled circle with white fake-bold text centred inside it. onLoaded binary-searches
 * an integer text size between the scaled minimum and maximum. It measures the wrapped height with
 * measureTextHeight against the rect width minus horizontal padding and compares it with the rect
 * height minus vertical padding. draw paints the circle, then the text at that size. The text and
 * its size are added to the parent's JSON keys, and lines holds the text split on newlines for
 * measuring.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有半透明填充的实心圆中的文字
 */
public class CircleFillWithTextSprite extends CircleFillSprite {

	/**
	 * Overwrites the parent's "type" value in toJson.
	 */
	public static final String TYPE_NAME3 = "CircleFillWithTextSprit";
	private static final int NO_COLOR = -1;
	protected final int horizontalPaddingFactor = 2;
	protected final int verticalPaddingFactor = 5;
	protected final int textPaddingFactor = 3;

	private String text;
	protected String[] lines;
	private Rect textBounds;
	protected float horizontalPadding;
	protected float verticalPadding;
	private float textSize;
	private Paint textPaint;
	private float lineSpacing;
	/**
	 * Both limits are multiplied by scale in the constructor, so scale 2 gives a range of 16 to
	 * 64.
	 */
	protected float minTextSize = 8;
	protected float maxTextSize = 32;

	public CircleFillWithTextSprite(int color, float penSize, float scale, String text, float textSize) {
		super(color, penSize, scale);
		this.text = text;
		this.lines = text.split("\n");
		this.textSize = textSize;

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFlags(textPaint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setStrokeCap(Paint.Cap.SQUARE);
		this.lineSpacing = 2 * scale;
		// Vertical padding is 5×scale and horizontal padding 3×scale; at scale 2 the width budget
		// is rect width minus 12 and the height budget rect height minus 20.
		this.verticalPadding = verticalPaddingFactor * scale;
		this.horizontalPadding = textPaddingFactor * scale;
		this.minTextSize *= scale;
		this.maxTextSize *= scale;

		textBounds = new Rect();
	}

	@Override
	public JSONObject toJson() {
		JSONObject objectJson = super.toJson();
		try {
			objectJson.put("type", TYPE_NAME3);
			objectJson.put("text", text);
			objectJson.put("textSize", textSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objectJson;
	}

	/**
	 * Wraps each line greedily: the end index shrinks one char at a time until the piece's bounds
	 * fit maxWidth, that piece's height plus lineSpacing is added, and measuring resumes at end.
	 * Empty lines add the font's descent minus ascent. The method leaves textPaint at the measured
	 * size and textBounds on the last piece, which draw uses for its baseline.
	 */
	protected float measureTextHeight(float textSize, float maxWidth) {
		textPaint.setTextSize(textSize);
		int i, start, end;
		float textHeight = 0;
		for (i = 0; i < lines.length; i++) {
			start = 0;
			while (true) {
				end = lines[i].length();
				if (end != 0) {
					while (true) {

						textPaint.getTextBounds(lines[i], start, end, textBounds);

						if ((textBounds.right - textBounds.left) <= maxWidth) {
							// 文本长度在框里时累加行高并停止减少字符
							textHeight += textBounds.bottom - textBounds.top + lineSpacing;
							break;
						}
						end--;
						if (end <= start) {
							break;
							// 大字体时可能会遇到无效情况
						}

					}
					// The end index reached start, so not even one character fits; the caller sees
					// Float.MAX_VALUE as too tall.
					if ((end == start)) {
						return Float.MAX_VALUE;
					}
					if (end >= lines[i].length()) {
						break;
					} else {
						// 调整开始
						start = end;
					}
				} else {
					textHeight += (int) textPaint.descent()
						- (int) textPaint.ascent() + lineSpacing;
					break;
				}
			}
		}

		// Drops the spacing after the last piece: two pieces 20 high with spacing 4 give
		// 20+4+20+4-4 = 44.
		return textHeight - lineSpacing;
	}

	/**
	 * With limits 16 and 64, an input of 10 becomes 16 and 70 becomes 64.
	 */
	protected void clampTextSize(float val) {
		val = (val < minTextSize ? minTextSize : val);
		textSize = (val > maxTextSize ? maxTextSize : val);
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);

		textPaint.setColor(android.graphics.Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(ContentAutoLayer.getTypeface());

		// This call also leaves textBounds on the last measured piece, which the drawText offset
		// below reads.
		float textHeight = measureTextHeight(textSize, this.rect.right
			- this.rect.left - horizontalPadding * 2);
		// Top of the text block, centred vertically: rect 0..200 with a block height of 44 gives y
		// = 78.
		float y = this.rect.top
			+ (this.rect.bottom - this.rect.top - textHeight) / 2;

		// Centres the whole text string horizontally by its unwrapped width.
		float x = (this.rect.left + this.rect.right - textPaint.measureText(text)) / 2;
		c.drawText(text, x, y + (textBounds.bottom - textBounds.top) / 2
			+ (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2
			- textPaint.getFontMetrics().bottom, textPaint);

	}

	@Override
	public void fromJson(JSONObject draw) {
		super.fromJson(draw);
		// A missing key gives empty text, which splits into a single empty line; a missing size
		// becomes 0.
		try {
			String text = JsonParseUtils.optString(draw, "text", "");
			this.text = text;
			this.lines = this.text.split("\n");
			float textSize = Float.valueOf(JsonParseUtils.optString(draw, "textSize", "0"));
			this.textSize = textSize;
			this.textPaint.setTextSize(textSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoaded() {
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setStrokeJoin(Paint.Join.ROUND);
			textPaint.setStrokeCap(Paint.Cap.SQUARE);
			if (ContentAutoLayer.getTypeface() != null) {
				textPaint.setTypeface(ContentAutoLayer.getTypeface());
			}
		}

		float maxWidth = rect.right - rect.left - horizontalPadding * 2;
		float maxHeight = rect.bottom - rect.top - verticalPadding * 2;
		// The integer limits truncate the scaled floats. Example with limits 16..64 and sizes up
		// to 30 fitting: mid 40 fails (max 39), 27 fits (min 28), 33 fails (max 32), 30 fits (min
		// 31), 31 fails (max 30); the loop exits with max 30.
		int min = (int) minTextSize;
		int max = (int) maxTextSize;
		int mid;
		// 二分查找能放入圆内的最大字号
		while (max >= min) {
			mid = (min + max) >> 1;
			if (maxHeight > measureTextHeight(mid, maxWidth)) {
				min = mid + 1;
			} else {
				max = mid - 1;
			}
		}
		// If no size fits, max ends below the minimum and clamping raises it back to minTextSize.
		clampTextSize(max);
	}
}
