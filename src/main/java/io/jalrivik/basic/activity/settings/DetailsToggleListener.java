/*
 * Toggles the error-details text in the failure dialog. Each click starts an animation on the
 * details view and attaches either ShowDetailsAnimationListener or HideDetailsAnimationListener,
 * depending on whether the text is currently gone. The listener changes the visibility, toggle
 * label and arrow when the animation ends.
 */
package io.jalrivik.basic.activity.settings;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

class DetailsToggleListener implements View.OnClickListener {

    final CofRemovalActivity activity;
    final TextView detailsValueView;
    final TextView toggleText;
    final ImageView arrowIcon;

    DetailsToggleListener(CofRemovalActivity activity, TextView detailsValueView, TextView toggleText, ImageView arrowIcon) {
        this.activity = activity;
        this.detailsValueView = detailsValueView;
        this.toggleText = toggleText;
        this.arrowIcon = arrowIcon;
    }

    @Override
    public void onClick(View view) {
        ViewPropertyAnimator viewPropertyAnimatorListener;
        AnimatorListenerAdapter animationListener;

        // The current visibility decides the direction: GONE leads to the show listener, and any
        // other state leads to the hide listener.
        if (detailsValueView.getVisibility() == View.GONE) {
            viewPropertyAnimatorListener = detailsValueView.animate().translationY(0);
            animationListener = new ShowDetailsAnimationListener(this);
        } else {
            viewPropertyAnimatorListener = detailsValueView.animate().translationY(0);
            animationListener = new HideDetailsAnimationListener(this);
        }

        // ViewPropertyAnimator starts on the next frame, so a listener set right after animate()
        // is in place before the animation ends.
        viewPropertyAnimatorListener.setListener(animationListener);
    }
}
