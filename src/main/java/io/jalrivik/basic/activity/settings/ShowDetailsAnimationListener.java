/*
 * Finishes an expansion of the error-details row. When the animation ends, it shows the details
 * text, switches the label to hide details and shows the up arrow.
 */
package io.jalrivik.basic.activity.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.core.content.ContextCompat;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

class ShowDetailsAnimationListener extends AnimatorListenerAdapter {

    final DetailsToggleListener toggleListener;

    ShowDetailsAnimationListener(DetailsToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Visibility changes only when the animation ends, so DetailsToggleListener sees GONE
        // until the expansion has finished.
        toggleListener.detailsValueView.setVisibility(View.VISIBLE);
        toggleListener.toggleText.setText(toggleListener.activity.getString(R.string.checkout_payment_paycorp_payment_webview_failed_hide_details));
        toggleListener.arrowIcon.setImageDrawable(ContextCompat.getDrawable(toggleListener.activity.getApplicationContext(), R.drawable.arrow_up));
    }
}
