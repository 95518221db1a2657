package io.jalrivik.basic.util.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import io.jalrivik.basic.util.helper.CustomTabLayoutHelper;

import java.lang.reflect.Field;

/**
 * This is a custom widget for creating or customizing a TabLayout with a scrollable tab width.
 */
public class CustomTabLayout extends TabLayout {
    /**
     * Constructor to create or init attribute values and apply scrollable tab width.
     *
     * @param context view context
     * @param attrs multiple set of attribute values
     */
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScrollableTabWidth();
    }

    /**
     * Apply scrollable tab minimum width of one third screen size.
     */
    private void applyScrollableTabWidth() {
        int windowWidth = CustomTabLayoutHelper.getScreenSize(getContext())[0];
        // The minimum tab width is one third of the first element of getScreenSize; 1080 gives 360
        // px.
        int padding = windowWidth / 3;

        Field Mscrollable_tab_min_width = null;
        try {
            // This reads a private field of the Material TabLayout by name (scrollableTabMinWidth
            // in material 1.9). If the field is missing, the stack trace is printed and tabs keep
            // the library's default minimum width.
            Mscrollable_tab_min_width = TabLayout.class.getDeclaredField("scrollableTabMinWidth");
            Mscrollable_tab_min_width.setAccessible(true);
            Mscrollable_tab_min_width.set(this, padding);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
