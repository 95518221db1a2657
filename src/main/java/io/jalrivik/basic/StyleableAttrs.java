package io.jalrivik.basic;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

/**
 * Attribute arrays of the app's custom views and the indices their constructors read, taken from the
 * generated R.styleable (res/values/attrs.xml).
 */
public final class StyleableAttrs {

    /** CircularImageView: 0 show border, 1 border colour, 2 border width, 3 show shadow. */
    public static final int[] CircularImageView = R.styleable.CircularImageView;
    public static final int CircularImageView_showBorder = R.styleable.CircularImageView_civ_border;
    public static final int CircularImageView_borderColor = R.styleable.CircularImageView_civ_border_color;
    public static final int CircularImageView_borderWidth = R.styleable.CircularImageView_civ_border_width;
    public static final int CircularImageView_showShadow = R.styleable.CircularImageView_civ_shadow;

    private StyleableAttrs() {
    }
}
