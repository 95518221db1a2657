package app.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a fixed bottom offset, in pixels, under every item including the last; top, left and right
 * offsets stay 0.
 */
public class BottomSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int bottomSpacing;

    // Constructor to accept the bottom spacing dimension
    public BottomSpacingItemDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Apply the dynamic bottom spacing value to each item in the RecyclerView
        outRect.bottom = bottomSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);

            // Look up the view type at this position
            parent.getAdapter().getItemViewType(position);
        }
    }
}
