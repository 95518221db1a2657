/*
 * Converts dp to pixels as dp × densityDpi / 160, rounded; for example 8 dp at 480 dpi gives 24
 * px.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static int dpToPixels(float dp, Context context){
        return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
