package io.jalrivik.basic.util.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Font Awesome button, sets typeface to fontawesome.ttf.
 * Preset custom ttf font you want to use.
 */
public class FontAwesomeButton extends Button {

    public FontAwesomeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The requested typeface and style are ignored. The Font Awesome asset is loaded again on
     * every call, including the ones made during inflation.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        // set fontawesome.ttf to button
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome.ttf"));
    }
}
