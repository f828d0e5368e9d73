package palette;

import com.drasatro.plw.R;

/**
 * The drawing board's pen palette: the colours a user can pick and, at the same index, the
 * nine-patch bubble drawn behind a text sprite of that colour.
 */
public final class ColorPalette {

    /** Pen colours (red, blue, green, orange, purple, black); same values as res palette_* colors. */
    public static final int[] colors = {
            0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF212121
    };

    /** Nine-patch text backgrounds, one per entry of {@link #colors}. */
    public static final int[] backgroundIds = {
            R.drawable.palette_bg_red, R.drawable.palette_bg_blue, R.drawable.palette_bg_green,
            R.drawable.palette_bg_orange, R.drawable.palette_bg_purple, R.drawable.palette_bg_black
    };

    private ColorPalette() {
    }
}
