package app.theme;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Computes and composites elevation overlay colors for surfaces in a theme.
 *
 * <p>The overlay is only applied when it is enabled and the opaque form of the given color matches
 * the theme's background color.
 *
 * @see #applyOverlay(int, float)
 */
public class ElevationOverlay {

  /** Defines the alpha used for the overlay color in the surface overlay color. */
  private static final int OVERLAY_ALPHA = (int) Math.round(255 * 0.02);

  private final boolean enabled;
  private final int surfaceColor;
  private final int overlayColor;
  private final int backgroundColor;
  private final float displayDensity;

  /**
   * Attributes missing from the theme fall back to disabled and to color 0, so the overlay stays
   * off unless the theme turns it on.
   */
  public ElevationOverlay(Context context) {
    this(
        MaterialAttributes.resolveBoolean(context,
                R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context,
                R.attr.elevationOverlayColor, 0),
        MaterialColors.getColor(context,
                R.attr.elevationOverlayAccentColor, 0),
        MaterialColors.getColor(context,
                R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlay(boolean enabled,
                          int surfaceColor,
                          int overlayColor,
                          int backgroundColor,
                          float displayDensity) {
    this.enabled = enabled;
    this.surfaceColor = surfaceColor;
    this.overlayColor = overlayColor;
    this.backgroundColor = backgroundColor;
    this.displayDensity = displayDensity;
  }

  /**
   * The alpha of the given color is ignored, so a stored background that is not fully opaque never
   * matches.
   */
  private boolean isAlphaMatching(int color) {
    int baseColor = ColorUtils.setAlphaComponent(color, 255);
    return baseColor == backgroundColor;
  }

  /** Returns the amount of overlay alpha to be applied for the given elevation (in pixels). */
  public float computeOverlayAlpha(float elevation) {
    // A non-positive density would divide by zero or flip the sign, and a non-positive elevation
    // yields no overlay at all.
    if (displayDensity <= 0 || elevation <= 0) {
      return 0;
    }
    float elevationDp = elevation / displayDensity;
    // Example: an elevation of 8 px at density 2 is 4 dp, and (ln(5) * 4.5 + 2) / 100 is about
    // 0.092.
    float alphaRatio = ((float) Math.log1p(elevationDp) * 4.5f + 2f) / 100f;
    return Math.min(alphaRatio, 1);
  }
  /** Returns the composited color of the given overlay color and surface color. */
  public int compositeColor(int color, float elevation) {
    float alphaRatio = computeOverlayAlpha(elevation);
    // The input alpha is set aside here and restored on return, so a translucent input stays
    // translucent.
    int alpha = Color.alpha(color);
    int surface = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), surfaceColor, alphaRatio);

    // At zero elevation, or with overlay color 0, the extra tint with alpha round(255 * 0.02) = 5
    // is skipped.
    if (alphaRatio > 0 && overlayColor != 0) {
      surface =
          MaterialColors.layer(surface, ColorUtils.setAlphaComponent(overlayColor, OVERLAY_ALPHA));
    }

    return ColorUtils.setAlphaComponent(surface, alpha);
  }

  /** Returns the backgroundColor with an optional overlay to indicate "elevation". */
  public int applyOverlay(int backgroundColor, float elevation) {
    return enabled && isAlphaMatching(backgroundColor)
        ? compositeColor(backgroundColor, elevation)
        : backgroundColor;
  }

  /** Returns the theme's background color with the overlay for the given elevation applied. */
  public int computeElevatedColor(float elevation) {
    return applyOverlay(backgroundColor, elevation);
  }

  /** Returns whether the elevation overlay is enabled. */
  public boolean isEnabled() {
    return enabled;
  }
}
