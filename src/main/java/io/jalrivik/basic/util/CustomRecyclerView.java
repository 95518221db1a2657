/*
 * RecyclerView whose height is capped at 200 dp. onMeasure swaps the parent's height spec for an
 * AT_MOST limit converted to pixels and passes the width spec through unchanged.
 */
package io.jalrivik.basic.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(DensityUtils.dpToPixels(200.0F, getContext()), MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightMeasureSpec);
    }
}
