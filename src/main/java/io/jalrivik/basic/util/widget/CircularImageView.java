/*
 * Draws an image clipped to a circle, with an optional ring and drop shadow behind it. The
 * constructor reads the border and shadow settings from styled attributes by index and stores them
 * in borderWidth and borderPaint. Each onDraw picks the static profilePic or the view's drawable,
 * converted by drawableToBitmap. It scales that bitmap to a square of the canvas's shorter side,
 * paints it through a BitmapShader, and draws the border circle first with the image circle over
 * it. The diameter found while drawing is reused by onMeasure when the parent leaves a side
 * unspecified.
 */
package io.jalrivik.basic.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.StyleableAttrs;

/**
 * Circular ImageView. Loads the image as a circle.
 */

public class CircularImageView extends ImageView
{
    /**
     * Gets a new BitmapShader of the scaled source on every draw, so it always paints the current
     * image.
     */
    private Paint imagePaint = new Paint();
    private Bitmap sourceBitmap;
    /**
     * Side of the square the image is scaled to; onDraw sets it from the smaller canvas side and
     * the measure methods read it, so it is 0 until the first draw.
     */
    private int diameter;
    private Paint borderPaint;
    private int borderWidth;
    /**
     * Static, so one bitmap is shared by every instance; when non-null it replaces each view's own
     * drawable in onDraw.
     */
    public static Bitmap profilePic;

    public CircularImageView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(final Context context, final AttributeSet attrs, final int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        imagePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.CircularImageView, defaultStyle, 0);

        // attribute indices: 0 show border, 1 border color, 2 border width, 3 show shadow
        final boolean showBorder = styledAttributes.getBoolean(0, true);
        if (showBorder)
        {
            // The default border is 4dp rounded to pixels: at density 2.0 this gives (int) 8.5 =
            // 8.
            final int defaultBorderSize = (int) (4 * getContext().getResources().getDisplayMetrics().density + 0.5f);
            int borderWidth = styledAttributes.getDimensionPixelOffset(2, defaultBorderSize);
            setBorderWidth(borderWidth);
            setBorderColor(styledAttributes.getColor(1, 0xFFFFFFFF));
        }

        final boolean showShadow = styledAttributes.getBoolean(3, false);
        if (showShadow) enableShadow();
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY and AT_MOST both take the full spec size; only UNSPECIFIED falls back to the
        // last drawn diameter.
        int result = (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) ? specSize : diameter;
        return result;
    }

    private int measureHeight(int measureSpecHeight) {
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);
        int result = (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) ? specSize : diameter;
        // Height is reported two pixels larger than the chosen size, so an exact 100 gives 102.
        return (result + 2);
    }

    public void enableShadow()
    {
        //Turn off hardware acceleration to allow the use of setShadowLayer
        setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
        // The shadow goes on borderPaint only, so it surrounds the border circle, not the image.
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, are rendered
        // at the view's size, at least 1x1 so createBitmap gets valid dimensions.
        if (intrinsicWidth <= 0) intrinsicWidth = Math.max(getWidth(), 1);
        if (intrinsicHeight <= 0) intrinsicHeight = Math.max(getHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getProfilePicBitMap(){
        return profilePic;
    }

    @Override
    public void onDraw(Canvas canvas)
    {

        // The shared profilePic wins over this view's own drawable whenever it is set.
        sourceBitmap = (profilePic == null)?drawableToBitmap(getDrawable()):profilePic;

        if (sourceBitmap == null) return;

        diameter = canvas.getWidth();
        if (canvas.getHeight() < diameter) diameter = canvas.getHeight();
        // Scaling to diameter x diameter stretches non-square sources, and it puts the shader
        // bitmap's center at the circle's center.
        final Bitmap b = Bitmap.createScaledBitmap(sourceBitmap, diameter, diameter, false);

        final BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(shader);


        // With diameter 100 and borderWidth 8, (100 - 16) / 2 = 42, so both circles are centered
        // at 50. The border circle has radius 42 + 8 - 4 = 46 and the image circle drawn next has
        // radius 38, leaving an 8-pixel ring. Drawing the border first keeps the image on top.
        canvas.drawCircle(
                borderWidth + (diameter - 2 * borderWidth) / 2,
                borderWidth + (diameter - 2 * borderWidth) / 2,
                ((diameter - 2 * borderWidth) / 2) + borderWidth - 4.0f,
                borderPaint);

        canvas.drawCircle(
                borderWidth + (diameter - 2 * borderWidth) / 2,
                borderWidth + (diameter - 2 * borderWidth) / 2,
                ((diameter - 2 * borderWidth) / 2) - 4.0f,
                imagePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int width = measureWidth(widthMeasureSpec);
        final int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setBorderColor(int borderColor)
    {
        if (borderPaint != null) borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth)
    {
        this.borderWidth = borderWidth;
        requestLayout();
        invalidate();
    }

    public void setProfilePicBitMap(Bitmap bitMap){
        // Only the static field changes and nothing is invalidated, so views show the new bitmap
        // on their next draw.
        profilePic = bitMap;

    }

}
