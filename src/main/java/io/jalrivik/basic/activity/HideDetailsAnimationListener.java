/*
 * Completes the collapse step of the error-details toggle. When the animation started by
 * PayCorpDetailsToggleListener ends, it hides the details text, sets the label to the view-details
 * string and points the arrow down, reading every view from the toggle.
 */
package io.jalrivik.basic.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import androidx.core.content.ContextCompat;

class HideDetailsAnimationListener  extends AnimatorListenerAdapter {

    private final PayCorpDetailsToggleListener toggle;

    HideDetailsAnimationListener(PayCorpDetailsToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, because the toggle checks for GONE to decide that its next
        // click should expand.
        toggle.detailsValue.setVisibility(View.GONE);
        toggle.toggleText.setText(toggle.owner.getString(R.string.checkout_payment_paycorp_payment_webview_failed_view_details));
        toggle.arrowIcon.setImageDrawable(ContextCompat.getDrawable(toggle.owner.activity, R.drawable.arrow_down));
    }
}
