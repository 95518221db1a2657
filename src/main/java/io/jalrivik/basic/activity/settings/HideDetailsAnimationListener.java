/*
 * Finishes a collapse of the error-details row. When the animation ends, it hides the details
 * text, restores the view-details label and shows the down arrow.
 */
package io.jalrivik.basic.activity.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.core.content.ContextCompat;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

class HideDetailsAnimationListener extends AnimatorListenerAdapter {

    final DetailsToggleListener toggleListener;

    HideDetailsAnimationListener(DetailsToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The visibility changes only at animation end, so the details text stays visible while
        // the animation runs.
        toggleListener.detailsValueView.setVisibility(View.GONE);
        toggleListener.toggleText.setText(toggleListener.activity.getString(R.string.checkout_payment_paycorp_payment_webview_failed_view_details));
        toggleListener.arrowIcon.setImageDrawable(ContextCompat.getDrawable(toggleListener.activity.getApplicationContext(), R.drawable.arrow_down));
    }
}
