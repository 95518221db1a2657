/*
 * Completes the expand step of the error-details toggle. When the animation started by
 * PayCorpDetailsToggleListener ends, it shows the details text, sets the label to the hide-details
 * string and points the arrow up.
 */
package io.jalrivik.basic.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import androidx.core.content.ContextCompat;

class ShowDetailsAnimationListener extends AnimatorListenerAdapter {

    private final PayCorpDetailsToggleListener toggle;

    ShowDetailsAnimationListener(PayCorpDetailsToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // VISIBLE sends the toggle's next click to the hide branch.
        toggle.detailsValue.setVisibility(View.VISIBLE);
        toggle.toggleText.setText(toggle.owner.getString(R.string.checkout_payment_paycorp_payment_webview_failed_hide_details));
        toggle.arrowIcon.setImageDrawable(ContextCompat.getDrawable(toggle.owner.activity, R.drawable.arrow_up));
    }
}
