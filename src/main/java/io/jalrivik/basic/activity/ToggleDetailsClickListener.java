/*
 * Toggles the collapsible error details in the gateway error dialog. Each click starts a
 * zero-distance translationY animation on the details text and attaches an expand or a collapse
 * listener, and that listener changes the visibility, the label and the arrow when the animation
 * ends.
 */
package io.jalrivik.basic.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ToggleDetailsClickListener implements View.OnClickListener {
    final JalrivikPgwPaymentCompleteActivity activity;
    final TextView detailsText;
    final TextView toggleText;
    final ImageView arrowIcon;

    ToggleDetailsClickListener(JalrivikPgwPaymentCompleteActivity activity, TextView detailsText, TextView toggleText, ImageView arrowIcon) {
        this.activity = activity;
        this.detailsText = detailsText;
        this.toggleText = toggleText;
        this.arrowIcon = arrowIcon;
    }

    @Override
    public void onClick(View view) {
        // GONE means the details are collapsed, so the click expands them; VISIBLE or INVISIBLE
        // both lead to a collapse.
        if (detailsText.getVisibility() == View.GONE) {
            detailsText.animate().translationY(0).setListener(
                    new ExpandDetailsAnimationListener(this));
        } else {
            detailsText.animate().translationY(0).setListener(
                    new CollapseDetailsAnimationListener(this));
        }
    }
}
