/*
 * ScrollView that notifies a registered listener when a scroll change leaves its last child's
 * bottom edge in view. The check runs on every scroll change, so the callback can fire many times
 * while the view stays at the bottom.
 */
package io.jalrivik.basic.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    /**
     * Package-private and null until set; while it is null, reaching the bottom triggers no
     * callback.
     */
    OnBottomReachedListener onBottomReachedListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(getChildCount() - 1);

        // Calculate the scrolldiff
        int diff = (view.getBottom() - (getHeight() + getScrollY() + view.getPaddingBottom()));

        // if diff is zero or less, then the bottom has been reached
        if (diff <= 0 && onBottomReachedListener != null) {
            onBottomReachedListener.onBottomReached();
        }

        // The base class handles the scroll change only after the listener has already run.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnBottomReachedListener(
            OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    /**
     * Event listener interface
     */
    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
