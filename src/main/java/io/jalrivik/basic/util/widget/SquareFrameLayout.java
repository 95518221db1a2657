/*
 * Frame layout that forces its height to equal its measured width, using a two-pass measure with
 * both ratios set to 1.
 */
package io.jalrivik.basic.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Square frame layout, height is same as width by default.
 */
public class SquareFrameLayout extends FrameLayout {

    private int widthRatio = 1;
    private int heightRatio = 1;

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass settles the width from the parent's spec. The second fixes width and
        // height exactly, so width 180 gives height 180 and the incoming height spec is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 限制控制元件高寬比
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        Math.round(this.getMeasuredWidth() * (float) heightRatio / widthRatio),
                        MeasureSpec.EXACTLY
                )
        );
    }
}
