/*
 * Holds the drawing settings for a board: a block of ARGB colors chosen by a theme number, plus
 * grid size, line width, five consecutive palette colors and several style integers. applyTheme
 * fills only the color fields, themeIndex and themeId. create builds a fresh instance, runs
 * applyTheme on it, then fills the remaining fields from its arguments. When applyTheme gets null,
 * it gathers those arguments from AppPrefs and calls create, which calls back into applyTheme with
 * a non-null instance, so the recursion stops after one level. setPalette and setLineWidth later
 * change the derived palette and width fields in place.
 */
package com.drasatro.lottery.bean;

import android.graphics.Color;

import com.drasatro.plw.biz.AppPrefs;

import java.io.Serializable;

import palette.ColorPalette;

/**
 * Board theme configuration.
 *
 * <p>All color values are ARGB integers. {@link #applyTheme} sets the colors
 * of a base theme; given no instance, it builds one via {@link #create} from
 * the stored preferences.
 */
public class BoardTheme implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class is recompiled; adding or
     * removing fields still changes what deserialization can restore.
     */
    private static final long serialVersionUID = 896691144636478219L;

    public static final int THEME_DEFAULT = 0;
    public static final int THEME_ALT = 1;
    public static final int SIZE_SMALL = 10;
    public static final int SIZE_MEDIUM = 20;
    public static final int SIZE_LARGE = 30;
    public static final String VERSION = "2.0";

    public static final int THEME_THIRD = 2;
    public static final int THEME_FOURTH = 3;
    public static final int THEME_FIFTH = 4;

    /**
     * Three widths selected by lineWidthIndex; every index is taken modulo this length before use,
     * so an index of 4 picks 4 % 3 = 1, which is 5.0F.
     */
    public static final float[] LINE_WIDTHS = new float[]{7.5F, 5.0F, 2.5F};

    public int themeId;
    /**
     * Private and not set by the constructor or create, so it stays false until setEnabled is
     * called.
     */
    private boolean enabled;
    public int mode;
    public int themeIndex;
    public int borderColor;
    public int lineColor;
    public int highlightColor;
    public int hoverColor;
    public int shadowColor;
    public int textColor;
    public int accentColor;
    public int backgroundColor;
    public int panelColor;
    public int gridColor;
    public int boardRows;
    public int overlayColor;
    public int dimColor;
    public int paletteColor0;
    public int paletteColor1;
    public int paletteColor2;
    public int paletteColor3;
    public int paletteColor4;
    /**
     * Kept equal to LINE_WIDTHS[lineWidthIndex] by create and setLineWidth; writing either public
     * field directly breaks that pairing.
     */
    public float lineWidth;
    public int pieceCount;
    public int boardColumns;
    public int lineWidthIndex;
    public int shapeStyle;
    public int styleType;
    public int animationSpeed;

    /**
     * Defaults reuse the THEME_ and SIZE_ constants as plain numbers: styleType 2, animationSpeed
     * 30, mode 1; create later overwrites themeId, shapeStyle, styleType and animationSpeed but
     * keeps mode at 1.
     */
    public BoardTheme() {
        this.themeId = 1;
        this.shapeStyle = 0;
        this.styleType = THEME_THIRD;
        this.animationSpeed = SIZE_LARGE;
        this.mode = THEME_ALT;
    }

    /**
     * Applies theme-specific color values to the given theme instance, or
     * creates a new theme from the stored preferences if none is given.
     */
    public static BoardTheme applyTheme(BoardTheme theme, int themeId) {
        // The null branch passes the eight AppPrefs values by position as create's boardColumns,
        // boardRows, lineWidthIdx, paletteIdx, pieceCount, animSpeed, shapeStyle and styleType, so
        // reordering either list changes which setting lands in which field.
        if (theme == null) {
            return create(themeId,
                    AppPrefs.getClickType(),
                    AppPrefs.getIssueCount(),
                    AppPrefs.getSizeSetting(),
                    AppPrefs.getColor(),
                    AppPrefs.getZhinengxianType(),
                    AppPrefs.getDefaultDrawType(),
                    AppPrefs.getContentTextSize(),
                    AppPrefs.getDividerTypeWithCommon());
        }
        // Each case writes the same thirteen fields, twelve colors plus themeIndex; palette, size,
        // line-width and style fields are left untouched, so re-theming an existing instance keeps
        // them.
        switch (themeId) {
            case 0:
                theme.borderColor = -7763575;
                theme.lineColor = -7763575;
                theme.highlightColor = -921104;
                theme.hoverColor = Color.WHITE;
                theme.shadowColor = -921104;
                theme.textColor = -921104;
                theme.accentColor = -7763575;
                theme.backgroundColor = -7763575;
                theme.panelColor = -4211267;
                theme.gridColor = -2237219;
                theme.themeIndex = 0;
                theme.overlayColor = 406008627;
                theme.dimColor = 640889651;
                break;
            case 1:
                theme.borderColor = -7289982;
                theme.lineColor = -7289982;
                theme.highlightColor = -2102085;
                theme.hoverColor = Color.WHITE;
                theme.shadowColor = -2102085;
                theme.textColor = -2102085;
                theme.accentColor = -7753577;
                theme.backgroundColor = -7753577;
                theme.panelColor = -7753577;
                theme.gridColor = -7753577;
                theme.themeIndex = 1;
                theme.overlayColor = 355676979;
                theme.dimColor = 640889651;
                break;
            case 2:
                theme.borderColor = -14013910;
                theme.lineColor = -14013910;
                theme.highlightColor = -14013910;
                theme.hoverColor = -14013910;
                theme.shadowColor = -14013910;
                theme.textColor = -7763575;
                theme.accentColor = -7763575;
                theme.backgroundColor = Color.WHITE;
                theme.panelColor = -7763575;
                theme.gridColor = -11579826;
                theme.themeIndex = 2;
                theme.overlayColor = 1365665382;
                theme.dimColor = 1365665382;
                break;
            case 3:
                theme.borderColor = -13027266;
                theme.lineColor = -566423;
                theme.highlightColor = -13027266;
                theme.hoverColor = Color.WHITE;
                theme.shadowColor = -987147;
                theme.textColor = Color.BLACK;
                theme.accentColor = Color.WHITE;
                theme.backgroundColor = Color.BLACK;
                theme.panelColor = Color.BLACK;
                theme.gridColor = -13027266;
                theme.themeIndex = 3;
                theme.overlayColor = 406008627;
                theme.dimColor = 640889651;
                break;
            case 4:
                theme.borderColor = -246460;
                theme.lineColor = -246460;
                theme.highlightColor = -2571;
                theme.hoverColor = Color.WHITE;
                theme.shadowColor = -2571;
                theme.textColor = -2571;
                theme.accentColor = -246460;
                theme.backgroundColor = -246460;
                theme.panelColor = -246460;
                theme.gridColor = -3206366;
                theme.themeIndex = 4;
                theme.overlayColor = 406008627;
                theme.dimColor = 640889651;
                break;
            case 5:
                theme.borderColor = -24576;
                theme.lineColor = -24576;
                theme.highlightColor = -1295;
                theme.hoverColor = Color.WHITE;
                theme.shadowColor = -1295;
                theme.textColor = -1295;
                theme.accentColor = -24576;
                theme.backgroundColor = -24576;
                theme.panelColor = -24576;
                theme.gridColor = -1995520;
                theme.themeIndex = 5;
                theme.overlayColor = 406008627;
                theme.dimColor = 640889651;
                break;
            case 6:
                theme.borderColor = -2897736;
                theme.lineColor = -659736;
                theme.highlightColor = -67084;
                theme.hoverColor = Color.WHITE;
                theme.shadowColor = -67084;
                theme.textColor = -6121579;
                theme.accentColor = -6121579;
                theme.backgroundColor = -11655320;
                theme.panelColor = -6121579;
                theme.gridColor = -2897736;
                theme.themeIndex = 6;
                theme.overlayColor = 406008627;
                theme.dimColor = 640889651;
                break;
            case 7:
                theme.borderColor = -7640513;
                theme.lineColor = -526880;
                theme.highlightColor = -7640513;
                theme.hoverColor = -9695;
                theme.shadowColor = -526880;
                theme.textColor = -3036542;
                theme.accentColor = Color.WHITE;
                theme.backgroundColor = -7640513;
                theme.panelColor = -3036542;
                theme.gridColor = -7640513;
                theme.themeIndex = 7;
                theme.overlayColor = 406008627;
                theme.dimColor = 640889651;
                break;
            case 8:
                theme.borderColor = -3219724;
                theme.lineColor = -854273;
                theme.highlightColor = -3219724;
                theme.hoverColor = Color.WHITE;
                theme.shadowColor = -854273;
                theme.textColor = -7168079;
                theme.accentColor = -7168079;
                theme.backgroundColor = -11906976;
                theme.panelColor = -7168079;
                theme.gridColor = -5193773;
                theme.themeIndex = 8;
                theme.overlayColor = 406008627;
                theme.dimColor = 640889651;
                break;
            // Any id outside 0 to 8, including negatives, lands here; it matches case 0 except
            // that textColor is Color.WHITE, and themeIndex is 0 while themeId below still records
            // the requested id, so 12 gives themeIndex 0 and themeId 12.
            default:
                theme.borderColor = -7763575;
                theme.lineColor = -7763575;
                theme.highlightColor = -921104;
                theme.hoverColor = Color.WHITE;
                theme.shadowColor = -921104;
                theme.textColor = Color.WHITE;
                theme.accentColor = -7763575;
                theme.backgroundColor = -7763575;
                theme.panelColor = -4211267;
                theme.gridColor = -2237219;
                theme.themeIndex = 0;
                theme.overlayColor = 406008627;
                theme.dimColor = 640889651;
                break;
        }
        // Written after the switch so even the default branch stores the caller's id rather than
        // the id whose colors were used.
        theme.themeId = themeId;
        return theme;
    }

    /**
     * Creates a fully populated BoardTheme based on the given parameters.
     *
     * @param themeId       the base theme identifier
     * @param boardColumns  stored as {@link #boardColumns}
     * @param boardRows     stored as {@link #boardRows}
     * @param lineWidthIdx  index into {@link #LINE_WIDTHS}
     * @param paletteIdx    index into {@link ColorPalette#colors}
     * @param pieceCount    stored as {@link #pieceCount}
     * @param animSpeed     stored as {@link #animationSpeed}
     * @param shapeStyle    shape style, taken modulo 3
     * @param styleType     style type identifier
     * @return configured BoardTheme
     */
    public static BoardTheme create(int themeId, int boardColumns, int boardRows,
                                    int lineWidthIdx, int paletteIdx, int pieceCount,
                                    int animSpeed, int shapeStyle, int styleType) {
        // Running applyTheme on this non-null instance takes the switch path, which is what ends
        // the call chain started by the null branch of applyTheme.
        BoardTheme theme = new BoardTheme();
        applyTheme(theme, themeId);
        theme.boardColumns = boardColumns;
        theme.boardRows = boardRows;
        // In Java a negative lineWidthIdx leaves a negative remainder, which would index outside
        // LINE_WIDTHS, so callers must pass zero or more; 5 gives 5 % 3 = 2, which is 2.5F.
        theme.lineWidthIndex = lineWidthIdx % LINE_WIDTHS.length;
        theme.lineWidth = LINE_WIDTHS[theme.lineWidthIndex];
        int[] colors = ColorPalette.colors;
        // Five consecutive palette entries are taken, wrapping at the end: with a palette of
        // length n and paletteIdx n - 1, the indexes are n - 1, 0, 1, 2, 3. A palette shorter than
        // five repeats colors, an empty one makes the modulo throw ArithmeticException, and
        // paletteIdx must not be negative for the same reason as lineWidthIdx.
        int idx0 = paletteIdx % colors.length;
        theme.paletteColor0 = colors[idx0];
        int idx1 = (idx0 + 1) % colors.length;
        theme.paletteColor1 = colors[idx1];
        int idx2 = (idx1 + 1) % colors.length;
        theme.paletteColor2 = colors[idx2];
        int idx3 = (idx2 + 1) % colors.length;
        theme.paletteColor3 = colors[idx3];
        int idx4 = (idx3 + 1) % colors.length;
        theme.paletteColor4 = colors[idx4];
        theme.pieceCount = pieceCount;
        theme.animationSpeed = animSpeed;
        // Reduced to 0, 1 or 2 for non-negative input, so 5 becomes 2; unlike the indexes above it
        // is only stored, so a negative value is kept as a negative remainder.
        theme.shapeStyle = shapeStyle % 3;
        theme.styleType = styleType;
        return theme;
    }

    /**
     * Updates the palette colors starting from the given index.
     */
    public void setPalette(int paletteIndex) {
        // Repeats the wrap-around selection in create, so both must change together to keep
        // paletteColor0 to paletteColor4 consistent for the same index.
        int[] colors = ColorPalette.colors;
        int idx0 = paletteIndex % colors.length;
        this.paletteColor0 = colors[idx0];
        int idx1 = (idx0 + 1) % colors.length;
        this.paletteColor1 = colors[idx1];
        int idx2 = (idx1 + 1) % colors.length;
        this.paletteColor2 = colors[idx2];
        int idx3 = (idx2 + 1) % colors.length;
        this.paletteColor3 = colors[idx3];
        int idx4 = (idx3 + 1) % colors.length;
        this.paletteColor4 = colors[idx4];
    }

    /**
     * Updates the line width by index.
     */
    public void setLineWidth(int index) {
        // Same modulo rule as in create: index 3 maps back to 0, which is 7.5F, and a negative
        // index must not be passed.
        this.lineWidthIndex = index % LINE_WIDTHS.length;
        this.lineWidth = LINE_WIDTHS[this.lineWidthIndex];
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Reads the same field as getFontType, so setMode changes both results.
     */
    public int getMode() {
        return this.mode;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * The content font: mode holds AppPrefs.getFontUseHuagui(), 1 for the bundled huagui font.
     */
    public int getFontType() {
        return this.mode;
    }

    public void setMode(int value) {
        this.mode = value;
    }
}
