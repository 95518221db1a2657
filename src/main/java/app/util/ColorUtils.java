package app.util;

import android.graphics.Color;

/**
 * Colour arithmetic on packed ARGB ints.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Replaces the alpha of color with alpha (0 = transparent, 1 = opaque), keeping red, green and
     * blue. Values outside 0..1 are clamped. For example 0xFF336699 with 0.4 gives 0x66336699.
     */
    public static int applyAlpha(int color, float alpha) {
        float clamped = Math.max(0f, Math.min(1f, alpha));
        int a = Math.round(clamped * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
}
