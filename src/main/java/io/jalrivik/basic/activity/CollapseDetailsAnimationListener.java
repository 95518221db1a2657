/*
 * Finishes a collapse of the error details that ToggleDetailsClickListener started, and reads
 * every view it changes from that listener.
 */
package io.jalrivik.basic.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

class CollapseDetailsAnimationListener extends AnimatorListenerAdapter {
    final ToggleDetailsClickListener toggleListener;

    CollapseDetailsAnimationListener(ToggleDetailsClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This runs only after the animation ends. The details are hidden, the label changes to
        // its view-details text and the arrow points down, so the next click expands them again.
        toggleListener.detailsText.setVisibility(View.GONE);
        toggleListener.toggleText.setText(toggleListener.activity.getString(R.string.checkout_payment_paycorp_payment_webview_failed_view_details));
        toggleListener.arrowIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(toggleListener.activity.hostActivity, R.drawable.arrow_down));
    }
}
