/*
 * Static, stateless helpers that read styled attributes. Color state lists and drawables are
 * loaded through AppCompatResources when the attribute holds a resource reference, falling back to
 * the array's own getters otherwise. readDimensionPixelSize also follows a theme-attribute
 * indirection, readFont wraps a resource reference in a Material TextAppearance, and the two
 * font-scale checks compare the configuration's fontScale with fixed thresholds.
 */
package app.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.resources.TextAppearance;

public class TypedArrayUtils {

    /**
     * Prefers the color state list loaded through AppCompatResources for a resource reference.
     * Falls back to the array's own lookup when the attribute is unset, is not a resource (id 0),
     * or that load returns null.
     */
    public static ColorStateList readColorStateList(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(i);
    }

    /**
     * Same precedence as readColorStateList, for a TintTypedArray.
     */
    public static ColorStateList readColorStateListCompat(Context context, TintTypedArray tintTypedArray, int i) {
        if (tintTypedArray.hasValue(i)) {
            int n = tintTypedArray.getResourceId(i, 0);
            if (n != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, n);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return tintTypedArray.getColorStateList(i);
    }

    public static int readDimensionPixelSize(Context context, TypedArray typedArray, int i, int i2) {
        TypedValue typedValue = new TypedValue();
        // A theme attribute reference is resolved against the current theme first
        if (typedArray.getValue(i, typedValue) && typedValue.type == 2) {
            // typedValue.data holds the referenced attribute id; a one-entry styled array reads
            // it, keeping i2 if the theme does not define it.
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
            i2 = obtainStyledAttributes.getDimensionPixelSize(0, i2);
            // The temporary array is recycled only after its value has been read.
            obtainStyledAttributes.recycle();
            return i2;
        }
        // A direct dimension, or an unset attribute, is read straight from the array with i2 as
        // default.
        return typedArray.getDimensionPixelSize(i, i2);
    }

    /**
     * Prefers the AppCompat-loaded drawable for a resource reference, else the array's own
     * getDrawable.
     */
    public static Drawable readDrawable(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(i);
    }

    // Returns the first index if that attribute is set, otherwise the fallback index
    static int getValueOrDefault(TypedArray typedArray, int i, int i2) {
        return !typedArray.hasValue(i) ? i2 : i;
    }

    /**
     * Returns null when the attribute is unset or is not a resource reference, so callers must
     * handle null.
     */
    public static TextAppearance readFont(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                return new TextAppearance(context, resourceId);
            }
        }
        return null;
    }

    public static boolean isLargeFontScale(Context context) {
        // fontScale 1.5 counts as large but not extra large; 2.0 or more counts as both.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
