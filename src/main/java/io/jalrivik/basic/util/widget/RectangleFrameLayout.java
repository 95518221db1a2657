/*
 * Frame layout that keeps its height at five fourths of whatever width it is given. It measures
 * twice: once normally to get the width, then again with both sides fixed.
 */
package io.jalrivik.basic.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Rectangle frame layout, height is 5 / 4 of width by default.
 */
public class RectangleFrameLayout extends FrameLayout {

    private int widthRatio = 4;
    private int heightRatio = 5;

    public RectangleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The ratios are fixed fields, so a measured width of 200 always yields a height of
     * Math.round(200 * 5 / 4f) = 250, whatever height the parent asked for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure width
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // set width with height specification, default is heightRatio / widthRatio.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        Math.round(getMeasuredWidth() * (float) heightRatio / widthRatio),
                        MeasureSpec.EXACTLY
                )
        );
    }
}
