/*
 * Adds up the measured width of each direct child of the TabLayout, measured with no size limit.
 */
package app.util;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutWidths {
    public static int totalTabWidth(TabLayout tabLayout) {
        int totalTabWidth = 0;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            // MeasureSpec.UNSPECIFIED is 0, the same as a spec of size 0 with no limit, so each
            // tab reports its full natural width.
            tab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalTabWidth += tab.getMeasuredWidth();
        }
        return totalTabWidth;
    }
}
