/*
 * Assigns the given CheckoutService to the paymentService field of a
 * JalrivikPgwPaymentCompleteActivity, with no null check.
 */
package io.jalrivik.basic.activity;

import app.service.CheckoutService;

public final class JalrivikPgwPaymentCompleteActivityInjector {
    public static void injectMembers(JalrivikPgwPaymentCompleteActivity instance,
            CheckoutService checkoutService) {
        instance.paymentService = checkoutService;
    }
}
