package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measurements for custom tab layouts.
 */
public final class CustomTabLayoutHelper {

    private CustomTabLayoutHelper() {
    }

    /**
     * The screen's width and height in pixels, as {width, height}, from the context's display
     * metrics.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
