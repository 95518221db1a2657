/*
 * Gives every item the same spacing on its left, right and bottom, and none on top; rows are
 * therefore one spacing apart, with one spacing after the last.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class UniformSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;

    public UniformSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
