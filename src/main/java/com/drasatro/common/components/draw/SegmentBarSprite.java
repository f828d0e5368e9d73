/*
 * Draws a fixed background bar as a list of filled rectangles. Vertical columns and separators
 * come first, laid out from fractions of the width. A run of horizontal stripes follows, and which
 * of its rows are thin depends on the mode and the start position. The constructor and setMode
 * rebuild the list through buildSegments. draw paints the list in order with one shared Paint, so
 * later rectangles cover earlier ones. Colors are looked up at draw time, so setColors takes
 * effect on the next draw.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import com.drasatro.lottery.bean.BoardTheme;

public class SegmentBarSprite extends Layer {

	/**
	 * Read by Segment.draw at index colorIndex: 0 grid, 1 line, 2 highlight, 3 hover, 4 panel.
	 */
	public int[] colors = new int[5];
	private int height;
	private float segmentHeight;
	private int width;
	private ArrayList<Segment> segments;
	private float gap;
	private int mode = 2;
	private int startIndex;
	private int total;
	/**
	 * gap is the width times this ratio and is the vertical step between stripe tops; a width of
	 * 640 gives 99.2.
	 */
	private static final float STEP_RATIO = 0.155f;
	private int count;

	public SegmentBarSprite(int width, int height, float segmentHeight, int start, int total, int count, BoardTheme boardTheme) {
		this.segments = null;
		this.height = height;
		this.width = width;
		this.segmentHeight = segmentHeight;
		this.gap = width * STEP_RATIO;
		this.startIndex = start;
		this.total = total;
		this.count = count;
		colors[0] = boardTheme.gridColor;
		colors[1] = boardTheme.lineColor;
		colors[2] = boardTheme.highlightColor;
		colors[3] = boardTheme.hoverColor;
		colors[4] = boardTheme.panelColor;
		mode = boardTheme.styleType;
		this.buildSegments();
	}

	/**
	 * Clears and refills segments, so it can run again after a mode change. For width 640, the
	 * first column ends at 121.17 and the second at 175.78, and each separator is 6.0 wide. The
	 * 92.16 steps put checkVOne to checkVFour at 273.94, 366.10, 458.26 and 550.42, and lastEdge
	 * at 556.42.
	 */
	private void buildSegments() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		if (this.segments == null) {
			this.segments = new ArrayList();
		}
		this.segments.clear();
		float _space = 0.0f;
		float _firstWidth = this.width * 0.18933f + _space;
		float _secondWidth = this.width * 0.08533333f + _firstWidth;
		float secSpace = this.width * 0.009375f + _firstWidth;
		float checkSpace = this.width * 0.009375f + _secondWidth;
        float checkVOne = this.width * 0.144F + checkSpace;
        float checkVTwo = this.width * 0.144F + checkVOne;
        float checkVThree = this.width * 0.144F + checkVTwo;
        float checkVFour = this.width * 0.144F + checkVThree;
        float lastEdge = this.width * 0.009375f + checkVFour;
        float visibleLastSpace = this.width * 0.009375f;
        Segment segment=new Segment();
        segment.bounds=new RectF(0, 0, _firstWidth, this.height);
        segment.colorIndex=0;
        segment.paint = paint;
        segments.add(segment);

        segment=new Segment();
        segment.bounds=new RectF(_firstWidth, 0, _secondWidth, this.height);
        segment.colorIndex=1;
        segment.paint = paint;
        segments.add(segment);

        // This column runs to the full width; the hover and panel rectangles added after it are
        // drawn over its right part.
        segment=new Segment();
        segment.bounds=new RectF(_secondWidth, 0, width, this.height);
        segment.colorIndex=2;
        segment.paint = paint;
        segments.add(segment);

        segment=new Segment();
        segment.bounds=new RectF(lastEdge, 0, width, this.height);
        segment.colorIndex=3;
        segment.paint = paint;
        segments.add(segment);

        segment=new Segment();
        segment.bounds=new RectF(checkVFour, 0, lastEdge, this.height);
        segment.colorIndex=4;
        segment.paint = paint;
        segments.add(segment);

        // Panel-colored separators, each width times 0.009375 wide, at the left edges of the
        // second and third columns.
        segment=new Segment();
        segment.bounds=new RectF(_secondWidth, 0, checkSpace, this.height);
        segment.colorIndex=4;
        segment.paint = paint;
        segments.add(segment);

        segment=new Segment();
        segment.bounds=new RectF(_firstWidth, 0, secSpace, this.height);
        segment.colorIndex=4;
        segment.paint = paint;
        segments.add(segment);

        //三个竖条
        segment=new Segment();
        segment.bounds=new RectF(checkVOne, 0, checkVOne+1, this.height);
        segment.colorIndex=4;
        segment.paint = paint;
        segments.add(segment);

        segment=new Segment();
        segment.bounds=new RectF(checkVTwo, 0, checkVTwo+1, this.height);
        segment.colorIndex=4;
        segment.paint = paint;
        segments.add(segment);

        segment=new Segment();
        segment.bounds=new RectF(checkVThree, 0, checkVThree+1, this.height);
        segment.colorIndex=4;
        segment.paint = paint;
        segments.add(segment);
        //三个竖条
        int startPosition = this.startIndex;
        if (2 != this.mode && 1 != this.mode) {
            startPosition = this.total - this.count + 1;
        }
        // startY grows by gap before each row, so the first row starts at gap. A full row does not
        // move startY; only thin rows push later rows down by visibleLastSpace.
        float startY = 0.0f;
		for (int i = 0; i < this.count; i++) {
            segment = new Segment();
            segment.colorIndex = 4;
            startY += gap;
            float endY = startY + segmentHeight * 1.0f;
            // One row in four is a thin line visibleLastSpace high: in mode 2 those numbered 3 mod
            // 4, otherwise those numbered 0 mod 4. Starting at 21 in another mode, rows 24 and 28
            // (i = 3 and 7) are thin.
            if (this.mode == 2) {
                if ((startPosition + i) % 4 != 3) {
                    segment.paint = paint;
                    segment.bounds = new RectF(0, startY, this.width, endY);
                } else {
                    segment.paint = paint;
                    segment.bounds = new RectF(0, startY, this.width, startY + visibleLastSpace);
                    startY += visibleLastSpace;
                }
            } else {
                if ((startPosition + i) % 4 != 0) {
                    segment.paint = paint;
                    segment.bounds = new RectF(0, startY, this.width, endY);
                } else {
                    segment.paint = paint;
                    segment.bounds = new RectF(0, startY, this.width, startY + visibleLastSpace);
                    startY += visibleLastSpace;
                }
            }
            segments.add(segment);
		}
	}

    @Override
    public String getName() {
        return null;
    }

    @Override
    public float getMinTop() {
        return Float.MAX_VALUE;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void load(String path) {

	}

	@Override
	public int save(String path) {
		return 0;
	}

	@Override
	public int undo() {
		return 1;
	}

	/**
	 * No rebuild is needed, because segments store only indexes into colors.
	 */
	public void setColors(BoardTheme boardTheme) {
		this.colors[0] = boardTheme.gridColor;
		this.colors[1] = boardTheme.lineColor;
		this.colors[2] = boardTheme.highlightColor;
		this.colors[3] = boardTheme.hoverColor;
		this.colors[4] = boardTheme.panelColor;

	}

	/**
	 * The paint is shared by every segment, so draw sets the color right before each rectangle.
	 */
	class Segment {
		Paint paint;
		RectF bounds;
		int colorIndex;

		protected void draw(Canvas canvas) {
			this.paint.setColor(colors[this.colorIndex]);
			canvas.drawRect(this.bounds, this.paint);
		}

	}

	public void draw(Canvas canvas) {
		if (this.segments != null) {
			for (Segment s : this.segments) {
				if(null!=s){
					s.draw(canvas);
				}
			}
		}
	}

    public int getThirdColor() {
		if(null!=this.colors&&this.colors.length>2){
			return this.colors[2];
		}else{
			return 0;
		}
    }
    public int getFourthColor() {
        if(null!=this.colors&&this.colors.length>3){
            return this.colors[3];
        }else{
            return 0;
        }
    }

	public int getSecondColor() {
		if(null!=this.colors&&this.colors.length>1){
			return this.colors[1];
		}else{
			return 0;
		}
	}

	/**
	 * Rebuilds at once, since both the thin-row rule and the start number depend on mode.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		this.buildSegments();
	}
}
