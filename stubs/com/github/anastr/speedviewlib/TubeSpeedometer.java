/*
 * Holds one speed clamped to 0..100 that onDraw turns into a filled arc; setSpeedAt and
 * speedPercentTo each cancel any running animator before changing it, so two moves never run at
 * once, and detaching the view cancels the move too.
 */
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Stand-in for com.github.anastr.speedviewlib.TubeSpeedometer (SpeedView, not served here): a
 * gauge from 0 to 100 drawn as a grey 270-degree tube, filled from its start by a coloured arc up
 * to the current speed. setSpeedAt jumps to a speed; speedPercentTo moves there over two seconds.
 */
public class TubeSpeedometer extends View {

    private static final float MIN_SPEED = 0f;
    private static final float MAX_SPEED = 100f;
    private static final float START_DEGREE = 135f;
    private static final float SWEEP_DEGREES = 270f;
    private static final long MOVE_DURATION = 2000L;

    private final Paint tubePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float speed = MIN_SPEED;
    private ValueAnimator speedAnimator;

    public TubeSpeedometer(Context context) {
        this(context, null);
    }

    public TubeSpeedometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TubeSpeedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float tubeWidth = 12f * getResources().getDisplayMetrics().density;
        tubePaint.setStyle(Paint.Style.STROKE);
        tubePaint.setStrokeWidth(tubeWidth);
        tubePaint.setColor(0xFF757575);
        speedPaint.setStyle(Paint.Style.STROKE);
        speedPaint.setStrokeWidth(tubeWidth);
        speedPaint.setColor(0xFF00BFA5);
    }

    /**
     * Shows the speed at once, cancelling any move in progress; values outside 0..100 are
     * clamped.
     */
    public void setSpeedAt(float speed) {
        cancelMove();
        this.speed = clamp(speed);
        invalidate();
    }

    /**
     * Moves to percent of the range (0..100, clamped) over two seconds, starting from the speed
     * shown now.
     */
    public void speedPercentTo(int percent) {
        cancelMove();
        float target = clamp(MIN_SPEED + (MAX_SPEED - MIN_SPEED) * percent / 100f);
        speedAnimator = ValueAnimator.ofFloat(speed, target);
        speedAnimator.setDuration(MOVE_DURATION);
        speedAnimator.setInterpolator(new DecelerateInterpolator());
        speedAnimator.addUpdateListener(animation -> {
            speed = (float) animation.getAnimatedValue();
            invalidate();
        });
        speedAnimator.start();
    }

    private void cancelMove() {
        if (speedAnimator != null) {
            speedAnimator.cancel();
            speedAnimator = null;
        }
    }

    private static float clamp(float value) {
        return Math.max(MIN_SPEED, Math.min(MAX_SPEED, value));
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelMove();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = tubePaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // Only the tube and its filled arc are drawn, with no speed text or units, unlike the
        // library's TubeSpeedometer, which also shows the speed as text.
        canvas.drawArc(arcBounds, START_DEGREE, SWEEP_DEGREES, false, tubePaint);
        float fraction = (speed - MIN_SPEED) / (MAX_SPEED - MIN_SPEED);
        if (fraction > 0f) {
            canvas.drawArc(arcBounds, START_DEGREE, SWEEP_DEGREES * fraction, false, speedPaint);
        }
    }
}
