/*
 * Finishes an expansion of the error details that ToggleDetailsClickListener started, and reads
 * every view it changes from that listener.
 */
package io.jalrivik.basic.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

class ExpandDetailsAnimationListener extends AnimatorListenerAdapter {
    final ToggleDetailsClickListener toggleListener;

    ExpandDetailsAnimationListener(ToggleDetailsClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This runs only after the animation ends. The details are shown, the label changes to its
        // hide-details text and the arrow points up, so the next click collapses them again.
        toggleListener.detailsText.setVisibility(View.VISIBLE);
        toggleListener.toggleText.setText(toggleListener.activity.getString(R.string.checkout_payment_paycorp_payment_webview_failed_hide_details));
        toggleListener.arrowIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(toggleListener.activity.hostActivity, R.drawable.arrow_up));
    }
}
