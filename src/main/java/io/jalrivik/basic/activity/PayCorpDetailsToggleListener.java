/*
 * Expands or collapses the details text in the payment error dialog. On each click it reads the
 * text's visibility, starts a translationY(0) animation on it and hands itself to a Show or Hide
 * animation listener. When the animation ends, that listener reads this object's package-visible
 * fields to update the text, label and arrow.
 */
package io.jalrivik.basic.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class PayCorpDetailsToggleListener implements View.OnClickListener {

    final PayCorpPaymentCompleteActivity owner;
    final TextView detailsValue;
    final TextView toggleText;
    final ImageView arrowIcon;


    PayCorpDetailsToggleListener(PayCorpPaymentCompleteActivity owner, TextView detailsValue, TextView toggleText, ImageView arrowIcon) {
        this.owner = owner;
        this.detailsValue = detailsValue;
        this.toggleText = toggleText;
        this.arrowIcon =  arrowIcon;
    }

    @Override
    public void onClick(View v) {
        // Only GONE counts as collapsed; VISIBLE or INVISIBLE both take the hide branch.
        if (detailsValue.getVisibility() == View.GONE) {
            detailsValue.animate().translationY(0).setListener(new ShowDetailsAnimationListener(this));
        } else {
            detailsValue.animate().translationY(0).setListener(new HideDetailsAnimationListener(this));
        }
    }
}
