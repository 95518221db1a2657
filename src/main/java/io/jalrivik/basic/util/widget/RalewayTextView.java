/*
 * Text view that always uses the Raleway-Light font from the app's assets: each two-argument
 * setTypeface call ignores its typeface and style and loads that asset instead.
 */
package io.jalrivik.basic.util.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RalewayTextView extends TextView {

    public RalewayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // set Raleway-Light.ttf to text view
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Raleway-Light.ttf"));
    }
}
