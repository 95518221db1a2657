/*
 * Assigns the given CheckoutService to the paymentService field of a
 * PayCorpPaymentCompleteActivity, with no null check.
 */
package io.jalrivik.basic.activity;

import app.service.CheckoutService;

public final class PayCorpPaymentCompleteActivityInjector {
    public static void injectMembers(PayCorpPaymentCompleteActivity instance,
            CheckoutService checkoutService) {
        instance.paymentService = checkoutService;
    }
}
