/*
 * Renders an editable text box. Text is split at newlines, and each line is wrapped by shortening
 * a piece from its end until it fits, then continuing where that piece ended. The same loop runs
 * in four places: measureTextWidth (which sets rect.bottom and returns the widest piece for
 * fitWidth), measureTextHeight (which onLoaded uses to search for the largest fitting size), draw
 * and drawContent. setText or fromJson must fill lines before any of these run. Nine-patch
 * backgrounds sit in the static BACKGROUNDS, which loadBackgrounds fills and recycleBackgrounds
 * frees.
 */
package com.drasatro.common.components.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.UUID;

import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;
import palette.ColorPalette;

public class TextSprite extends SpriteBase {
	public static final String TYPE_NAME = "TextSprit";

	/**
	 * Shared by all instances and indexed by bgIndex; drawing skips the background when the array
	 * or the slot is null, or the bitmap is recycled.
	 */
	public static Bitmap[] BACKGROUNDS;
	protected float topBottomPadding;
	protected float lineSpacing;
	protected float textSize;
	protected float minTextSize;
	protected float maxTextSize;
	protected float defaultTextSize;
	protected String text;
	protected String[] lines;
	protected float radius;
	protected float padding;
	protected float tipsLineWidth;
	protected Paint tipsPaint;
	protected Paint circlePaint;
	protected Paint signPaint;
	protected int bgIndex;

	protected final int initialBgIndex;
	protected Paint paint;
	protected final int minTextLength;
	protected final int maxTextLength;
	protected final int maxLines;
	/**
	 * Extra margin around each handle circle used by the hit tests.
	 */
	protected float extendArea;
	protected boolean drawWithBg;
	/**
	 * With wrapping on (the default) a line wider than the box goes on in the next row; with it
	 * off only the part that fits is shown.
	 */
	protected boolean wrapEnabled = true;
	/**
	 * padding is density times this plus 16, so density 2 gives 28 px between the text rect and
	 * the frame.
	 */
	protected static final float BASE_PADDING = 6.0f;
	protected Rect textBounds;

	private float leftSignWidth;
	private float rightSignWidth;

	public String id;

	/**
	 * Scales the size limits, radius, hit margin, line width, spacing and paddings by density.
	 * Density 2 gives sizes 16 to 96, a start size of 40, radius 20 and lineSpacing 10. The color
	 * goes to the frame and handle paints and selects the background. No text is set here.
	 */
	public TextSprite(int color, float density) {
		initialBgIndex = -1;

		paint = null;

		minTextLength = 5;
		maxTextLength = 6;

		maxLines = 5;

		minTextSize = 8.0f;
		maxTextSize = 48.0f;
		defaultTextSize = 20.0f;

		textBounds = new Rect();
		radius = 10.0f;
		tipsLineWidth = 2.0f;
		bgIndex = 0;
		drawWithBg = true;
		extendArea = 5.0f;
		leftSignWidth = 0.0f;
		rightSignWidth = 0.0f;

		// A random id per instance; equals and hashCode look only at this id.
		this.id = UUID.randomUUID().toString();

		padding = density * BASE_PADDING + 16.0f;

		paint = createPaint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		minTextSize *= density;
		maxTextSize *= density;
		radius *= density;
		extendArea *= density;
		tipsLineWidth *= density;
		textSize = (defaultTextSize * density);
		lineSpacing = 5.0f * density;
		topBottomPadding = 5.0f * density;

		this.tipsPaint = createPaint();
		this.tipsPaint.setAntiAlias(true);
		this.tipsPaint.setStyle(Paint.Style.STROKE);
		this.tipsPaint.setStrokeJoin(Paint.Join.ROUND);
		this.tipsPaint.setStrokeCap(Paint.Cap.SQUARE);
		this.tipsPaint.setStrokeWidth(this.tipsLineWidth);
		this.tipsPaint.setColor(color);

		this.circlePaint = createPaint();
		this.circlePaint = createPaint();
		this.circlePaint.setAntiAlias(true);
		this.circlePaint.setStyle(Paint.Style.FILL);
		this.circlePaint.setStrokeJoin(Paint.Join.ROUND);
		this.circlePaint.setStrokeCap(Paint.Cap.SQUARE);
		this.circlePaint.setColor(color);

		this.signPaint = createTextPaint(density);
		// The sign widths center the handle glyphs over their circles in draw. They must be
		// re-measured whenever signPaint's text size changes.
		this.leftSignWidth = this.signPaint.measureText("透", 0, 1);
		this.rightSignWidth = this.signPaint.measureText("拉", 0, 1);

		updateBgIndex(color);
	}

	/**
	 * Scans the whole palette and keeps the last match, so a duplicated color resolves to its
	 * later index; a color not in the palette gives 0.
	 */
	private void updateBgIndex(int color) {
		int i = 0;
		for (int j = 0;; j++) {
			if (j >= ColorPalette.colors.length)
				break;
			if (color == ColorPalette.colors[j])
				i = j;
		}
		this.bgIndex = i;
	}

	private Paint createPaint() {
		Paint newPaint = new Paint();
		newPaint.setAntiAlias(true);
		newPaint.setStyle(Paint.Style.FILL);
		newPaint.setStrokeJoin(Paint.Join.ROUND);
		newPaint.setStrokeCap(Paint.Cap.SQUARE);
		return newPaint;
	}

	/**
	 * Allocates the array once and decodes only the slots that are null or recycled, so calling it
	 * again refills just those.
	 */
	public static void loadBackgrounds(Context context) {
		if (TextSprite.BACKGROUNDS == null)
			TextSprite.BACKGROUNDS = new Bitmap[ColorPalette.backgroundIds.length];
		for (int i = 0;; i++) {
			if (i >= TextSprite.BACKGROUNDS.length)
				return;

			if ((TextSprite.BACKGROUNDS[i] == null)
					|| (BACKGROUNDS[i].isRecycled())) {
				TextSprite.BACKGROUNDS[i] = BitmapFactory.decodeResource(
						context.getResources(), ColorPalette.backgroundIds[i]);
			}
		}
	}

	private Paint createTextPaint(float scale) {
		Paint newPaint = new Paint();
		newPaint.setAntiAlias(true);
		newPaint.setStyle(Paint.Style.FILL);
		newPaint.setStrokeJoin(Paint.Join.ROUND);
		newPaint.setStrokeCap(Paint.Cap.SQUARE);
		newPaint.setTextSize(12.0f * scale);
		newPaint.setColor(Color.WHITE);
		return newPaint;
	}

	/**
	 * Limits pieces to the full rect width, without the 6 px that draw subtracts, and checks fit
	 * by advance width. It rebuilds rect.bottom from rect.top as a side effect: two paddings, plus
	 * each piece's glyph height and lineSpacing, minus one trailing spacing. Empty lines count
	 * descent minus ascent, each truncated to int.
	 */
	private float measureTextWidth() {
		this.paint.setTextSize(this.textSize);
		this.rect.bottom = (this.rect.top + 2.0f * this.topBottomPadding);
		float widest = 0.0f;

		for (int i = 0;; i++) {
			if (i >= this.lines.length)
				break;

			int j = 0;
			while (true) {
				int k = this.lines[i].length();
				if (k == 0) {
					this.rect.bottom += (int) this.paint.descent()
							- (int) this.paint.ascent() + this.lineSpacing;
					break;
				}
				// Shortens the piece [j, k) by one char at a time until it fits; if even one char
				// fails, k ends equal to j.
				do {
					this.paint.getTextBounds(this.lines[i], j, k, this.textBounds);

					float width = this.paint.measureText(this.lines[i], j, k);
					if (width <= this.rect.right - this.rect.left) {
						this.rect.bottom += this.textBounds.bottom
								- this.textBounds.top + this.lineSpacing;
						if (width > widest)
							widest = width;
						break;
					}
				} while (--k > j);

				// 剩余文字另起一行
				if (wrapEnabled && k != j && k < this.lines[i].length()) {
					// A line of 10 chars whose first 6 fit gives pieces [0, 6) then [6, 10). With
					// wrapping off, or when no char fits, the rest of the line is not counted.
					j = k;
					continue;
				}
				break;
			}
		}
		this.rect.bottom -= this.lineSpacing;
		return widest;

	}

	/**
	 * Recycles each live bitmap and nulls the array, so backgrounds stay off until loadBackgrounds
	 * runs again.
	 */
	public static void recycleBackgrounds() {
		if (TextSprite.BACKGROUNDS != null) {
			for (int i = 0;; i++) {
				if (i >= BACKGROUNDS.length) {

					break;
				}
				if ((null != BACKGROUNDS[i])
						&& (!BACKGROUNDS[i].isRecycled())) {
					BACKGROUNDS[i].recycle();
				}
				BACKGROUNDS[i] = null;
			}
		}
		TextSprite.BACKGROUNDS = null;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("id", this.id);
			json.put("type", TYPE_NAME);
			json.put("topBottomPadding", ""
					+ this.topBottomPadding);
			json.put("lineSpacing", "" + this.lineSpacing);
			json.put("textSize", "" + this.textSize);
			json.put("MIN_SIZE", "" + this.minTextSize);
			json.put("MAX_SIZE", "" + this.maxTextSize);
			json.put("DEFAULT_SIZE", "" + this.defaultTextSize);
			json.put("text", this.text);
			json.put("radius", "" + this.radius);
			json.put("padding", "" + this.padding);
			json.put("tipsLineWidth", "" + this.tipsLineWidth);
			json.put("currentBgIndex", "" + this.bgIndex);
			json.put("extendAreaO", "" + this.extendArea);
			json.put("drawWithBg", "" + this.drawWithBg);

			if (this.tipsPaint != null) {
				json.put("tipsPaint.color",
						"" + this.tipsPaint.getColor());
			}
			if (this.signPaint != null) {
				json.put("tipsTouPaint.textSize",
						"" + this.signPaint.getTextSize());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public void toggleBackground() {
		if (this.drawWithBg) {
			this.drawWithBg = false;
		} else {
			this.drawWithBg = true;
		}
	}

	/**
	 * Computes the wrapped height at the given size within maxWidth, leaving the paint at that
	 * size. It always wraps, whatever wrapEnabled is, and checks fit by glyph bounds. It returns
	 * Float.MAX_VALUE when a single char is wider than maxWidth, so onLoaded rejects that size.
	 */
	protected float measureTextHeight(float size, float maxWidth) {
		this.paint.setTextSize(size);
		float height = 0.0f;
		for (int i = 0;; i++) {
			if (i >= this.lines.length)
				break;
			int j = 0;

			while (true) {
				int k = this.lines[i].length();
				if (k == 0) {
					height += (int) this.paint.descent() - (int) this.paint.ascent()
							+ this.lineSpacing;
					break;
				}
				do {
					this.paint.getTextBounds(this.lines[i], j, k, this.textBounds);
					if (this.textBounds.right - this.textBounds.left <= maxWidth) {
						height += this.textBounds.bottom - this.textBounds.top
								+ this.lineSpacing;
						break;
					}
				} while (--k > j);
				if (k == j) {
					return Float.MAX_VALUE;
				}
				if (k < this.lines[i].length()) {
					j = k;
					continue;
				}
				break;
			}
		}
		height -= this.lineSpacing;
		return height;
	}

	/**
	 * Same text layout as draw, without the editing frame and handles.
	 */
	public void drawContent(Canvas canvas) {
		if (canvas != null && rect != null && paint != null) {

			if (drawWithBg && TextSprite.BACKGROUNDS != null)
				if ((bgIndex < TextSprite.BACKGROUNDS.length)
						&& (TextSprite.BACKGROUNDS[bgIndex] != null)
						&& (!TextSprite.BACKGROUNDS[bgIndex].isRecycled())) {
					RectF bgRect = new RectF(rect.left - 16.0f, rect.top
							- 16.0f, rect.right + 16.0f, rect.bottom + 16.0f);
					new NinePatch(TextSprite.BACKGROUNDS[bgIndex],
							TextSprite.BACKGROUNDS[bgIndex].getNinePatchChunk(),
							null).draw(canvas, bgRect);

				}
			// On a background the text is white; without one it takes the frame color.
			if (this.drawWithBg) {
				this.paint.setColor(Color.WHITE);
			} else {
				this.paint.setColor(this.tipsPaint.getColor());
			}

			float y = this.rect.top + this.topBottomPadding;

			this.paint.setTextSize(this.textSize);

			for (int i = 0;; i++) {

				if (i >= this.lines.length)
					break;
				int j = 0;

				while (true) {
					int k = this.lines[i].length();
					if (k == 0) {
						y += (int) this.paint.descent()
								- (int) this.paint.ascent() + this.lineSpacing;
						break;
					}
					do {
						this.paint.getTextBounds(this.lines[i], j, k,
								this.textBounds);
						if (this.textBounds.right - this.textBounds.left <= this.rect.right
								- this.rect.left - 6.0f) {
							// x centers the piece within the width minus the 6 px padding. The
							// baseline sits half the glyph height below y, offset by the font
							// metrics bottom.
							canvas.drawText(
									this.lines[i],
									j,
									k,
									(this.rect.left + this.rect.right - 6.0f
											- this.textBounds.right + this.textBounds.left) / 2.0f,
									(this.textBounds.bottom - this.textBounds.top) / 2 + y
											+ this.paint.getFontMetrics().bottom,
									this.paint);
							y += this.textBounds.bottom - this.textBounds.top
									+ this.lineSpacing;

							break;
						}
					} while (--k > j);

					// 剩余文字另起一行
					if (wrapEnabled && k != j && k < this.lines[i].length()) {
						j = k;
						continue;
					}
					break;
				}
			}

		}
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Square hit box centered on the bottom-right handle at (right + padding, bottom + padding),
	 * with half-side radius + extendArea; density 2 gives 30 px. The bottom edge is exclusive.
	 */
	public boolean isOverRightButton(float x, float y) {
		return (this.rect.right + this.padding - this.radius - this.extendArea <= x)
				&& (this.rect.bottom + this.padding - this.radius
						- this.extendArea <= y)
				&& (this.rect.right + this.padding + this.radius
						+ this.extendArea >= x)
				&& (this.rect.bottom + this.padding + this.radius
						+ this.extendArea > y);
	}

	/**
	 * Same box around the bottom-left handle at (left - padding, bottom + padding).
	 */
	public boolean isOverLeftButton(float x, float y) {
		return (this.rect.left - this.padding - this.radius - this.extendArea <= x)
				&& (this.rect.bottom + this.padding - this.radius
						- this.extendArea <= y)
				&& (this.rect.left - this.padding + this.radius
						+ this.extendArea >= x)
				&& (this.rect.bottom + this.padding + this.radius
						+ this.extendArea > y);
	}

	/**
	 * Sets rect to the widest wrapped piece plus the 6 px that draw reserves. A width under 0.1
	 * means no char fit, or every line is empty. In that case the rect is widened by 50 and
	 * measured again, and if that still fails, the text width becomes 10. rect.bottom is also
	 * updated through measureTextWidth.
	 */
	public void fitWidth() {
		float width = measureTextWidth();
		if (width < 0.1F) {
			this.rect.right += 50.0F;
			width = measureTextWidth();
		}
		if (width < 0.1F) {
			width = 10.0F;
		}
		this.rect.right = (this.rect.left + width + 6.0F);
	}

	/**
	 * Only raises textSize, with no clamp to maxTextSize, then refits the width.
	 */
	public void ensureTextSize(float size) {
		if (this.textSize < size) {
			this.textSize = size;
		}
		fitWidth();
	}

	protected void clampTextSize(float size) {
		if (size < this.minTextSize)
			size = this.minTextSize;
		if (size > this.maxTextSize)
			size = this.maxTextSize;
		this.textSize = size;
	}

	public void setBold(boolean bold) {
		this.paint.setFakeBoldText(bold);
	}

	/**
	 * The text paint goes back to white; the color drives the frame, the handle circles and the
	 * background choice.
	 */
	public void setColor(int color) {
		if (this.paint == null) {
			this.paint = createPaint();
		}
		this.paint.setColor(Color.WHITE);
		if (this.circlePaint != null) {
			this.circlePaint.setColor(color);
		}
		if (this.tipsPaint != null) {
			this.tipsPaint.setColor(color);
		}
		updateBgIndex(color);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTextSize(float size) {
		if (this.paint == null) {
			this.paint = createPaint();
		}
		clampTextSize(size);
	}

	public void setWrapEnabled(boolean wrapEnabled) {
		this.wrapEnabled = wrapEnabled;
	}

	/**
	 * String.split drops trailing empty strings, so "a\n\n" gives one line, while an empty text
	 * gives one empty line.
	 */
	public void setText(String text) {
		this.text = text;
		this.lines = this.text.split("\n");
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas != null && rect != null && paint != null) {

			// The nine-patch is stretched over rect grown by 16 px on each side, so it reaches
			// past the text.
			if (drawWithBg && TextSprite.BACKGROUNDS != null)
				if ((bgIndex < TextSprite.BACKGROUNDS.length)
						&& (TextSprite.BACKGROUNDS[bgIndex] != null)
						&& (!TextSprite.BACKGROUNDS[bgIndex].isRecycled())) {
					RectF bgRect = new RectF(rect.left - 16.0f, rect.top
							- 16.0f, rect.right + 16.0f, rect.bottom + 16.0f);
					new NinePatch(TextSprite.BACKGROUNDS[bgIndex],
							TextSprite.BACKGROUNDS[bgIndex].getNinePatchChunk(),
							null).draw(canvas, bgRect);

				}
			if (this.drawWithBg) {
				this.paint.setColor(Color.WHITE);
			} else {
				this.paint.setColor(this.tipsPaint.getColor());
			}

			float y = this.rect.top + this.topBottomPadding;

			this.paint.setTextSize(this.textSize);

			for (int i = 0;; i++) {

				if (i >= this.lines.length)
					break;
				int j = 0;

				while (true) {
					int k = this.lines[i].length();
					if (k == 0) {
						y += (int) this.paint.descent()
								- (int) this.paint.ascent() + this.lineSpacing;
						break;
					}
					do {
						this.paint.getTextBounds(this.lines[i], j, k,
								this.textBounds);
						if (this.textBounds.right - this.textBounds.left <= this.rect.right
								- this.rect.left - 6.0f) {
							// For a rect from 100 to 206 and a piece 40 px wide, x = (100 + 206 -
							// 6 - 40) / 2 = 130, so the piece spans 130 to 170, centered in 100 to
							// 200. The half height is integer division of the int bounds.
							canvas.drawText(
									this.lines[i],
									j,
									k,
									(this.rect.left + this.rect.right - 6.0f
											- this.textBounds.right + this.textBounds.left) / 2.0f,
									(this.textBounds.bottom - this.textBounds.top) / 2 + y
											+ this.paint.getFontMetrics().bottom,
									this.paint);
							y += this.textBounds.bottom - this.textBounds.top
									+ this.lineSpacing;

							break;
						}
					} while (--k > j);

					// 剩余文字另起一行
					if (wrapEnabled && k != j && k < this.lines[i].length()) {
						j = k;
						continue;
					}
					break;
				}
			}

			// In edit mode a stroked frame is drawn padding outside rect, with filled handle
			// circles at its bottom corners. Each glyph is centered on its circle by half its
			// width, with its baseline at the circle center plus fontMetrics.bottom.
			if (isEditing()) {
				canvas.drawRect(this.rect.left - this.padding, this.rect.top
						- this.padding, this.rect.right + this.padding,
						this.rect.bottom + this.padding, this.tipsPaint);
				canvas.drawCircle(this.rect.right + this.padding,
						this.rect.bottom + this.padding, this.radius,
						this.circlePaint);
				canvas.drawText("拉", this.rect.right + this.padding
						- this.rightSignWidth / 2.0F, this.rect.bottom
						+ this.padding + this.signPaint.getFontMetrics().bottom,
						this.signPaint);
				canvas.drawCircle(this.rect.left - this.padding,
						this.rect.bottom + this.padding, this.radius,
						this.circlePaint);
				canvas.drawText("透", this.rect.left - this.padding
						- this.leftSignWidth / 2.0F, this.rect.bottom
						+ this.padding + this.signPaint.getFontMetrics().bottom,
						this.signPaint);
			}

		}
	}

	@Override
	public boolean equals(Object obj) {
		// Sprites with equal ids are equal even when their text or bounds differ; setId and
		// fromJson can produce such pairs.
		if (obj instanceof TextSprite) {
			TextSprite textSprite = (TextSprite) obj;
			return id.equals(textSprite.id);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Hit test on rect grown by padding on every side, edges inclusive, matching the frame drawn
	 * in edit mode.
	 */
	@Override
	public boolean containsPoint(float x, float y) {
		float _padding = padding;
		return rect.left - _padding <= x && rect.right + _padding >= x
				&& rect.top - _padding <= y
				&& rect.bottom + _padding >= y;
	}

	@Override
	public void fromJson(JSONObject json) {

		if (json == null) {
			return;
		}

		super.fromJson(json);
		try {
			this.id = JsonParseUtils.optString(json, "id", "");
			this.topBottomPadding = Float.valueOf(JsonParseUtils
					.optString(json, "topBottomPadding", "0"))
					.floatValue();
			this.lineSpacing = Float.valueOf(JsonParseUtils.optString(
					json, "lineSpacing", "0")).floatValue();
			this.textSize = Float.valueOf(JsonParseUtils.optString(
					json, "textSize", "0")).floatValue();
			this.minTextSize = Float.valueOf(JsonParseUtils.optString(
					json, "MIN_SIZE", "0")).floatValue();
			this.maxTextSize = Float.valueOf(JsonParseUtils.optString(
					json, "MAX_SIZE", "0")).floatValue();
			this.defaultTextSize = Float
					.valueOf(
							JsonParseUtils.optString(json,
									"DEFAULT_SIZE", "0")).floatValue();
			this.text = JsonParseUtils.optString(json, "text", "");
			this.lines = this.text.split("\n");
			this.radius = Float.valueOf(
					JsonParseUtils.optString(json, "radius", "0"))
					.floatValue();
			this.padding = Float.valueOf(
					JsonParseUtils.optString(json, "padding", "0"))
					.floatValue();
			this.tipsLineWidth = Float.valueOf(JsonParseUtils.optString(
					json, "tipsLineWidth", "0")).floatValue();

			this.bgIndex = Integer.valueOf(JsonParseUtils.optString(
					json, "currentBgIndex", "0")).intValue();

			this.extendArea = Float.valueOf(JsonParseUtils.optString(
					json, "extendAreaO", "0")).floatValue();
			this.drawWithBg = Boolean.valueOf(
					JsonParseUtils.optString(json, "drawWithBg",
							"true")).booleanValue();

			// setColor at the end recomputes bgIndex from this color, replacing the
			// currentBgIndex value read above.
			int tipsColor = Integer.valueOf(
					JsonParseUtils.optString(json,
							"tipsPaint.color", "0")).intValue();

			// Rebuilt at scale 1 and then sized from the stored value, so that size is used
			// unscaled.
			this.signPaint = createTextPaint(1.0f);
			this.signPaint.setTextSize(Float.valueOf(JsonParseUtils.optString(
					json, "tipsTouPaint.textSize", "1")));

			this.leftSignWidth = this.signPaint.measureText("透", 0, 1);
			this.rightSignWidth = this.signPaint.measureText("拉", 0, 1);

			setColor(tipsColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binary search over integer sizes from maxTextSize down to minTextSize. It keeps the largest
	 * size whose wrapped height is below the inner height maxHeight, at inner width maxWidth. If none
	 * fits, max ends at min minus 1 and the clamp raises it back to minTextSize.
	 */
	@Override
	public void onLoaded() {
		// The inner box is the width minus the 6 px text padding and the height minus both
		// paddings. A rect of 206 by 100 with topBottomPadding 10 gives maxWidth 200 and maxHeight
		// 80.
		float maxWidth = this.rect.right - this.rect.left - 6.0F
				/* 减去xpadding */;

		float maxHeight = this.rect.bottom - this.rect.top - 2.0F
				* this.topBottomPadding;
		int max = (int) this.maxTextSize;
		int min = (int) this.minTextSize;

		while (max >= min) {
			// This parses as (min + max) >> 1, because + binds tighter than >>.
			int mid = min + max >> 1;
			// A size fits only when its height is strictly below maxHeight, so a text exactly
			// filling the box is rejected.
			if (maxHeight > measureTextHeight(mid, maxWidth))
				min = mid + 1;
			else {
				max = mid - 1;
			}
		}

		clampTextSize(max);
	}
}
