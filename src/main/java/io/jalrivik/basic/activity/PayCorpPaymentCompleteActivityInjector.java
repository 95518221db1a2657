package io.jalrivik.basic.activity;

import app.service.CheckoutService;

public final class PayCorpPaymentCompleteActivityInjector
        implements z7.a_2<PayCorpPaymentCompleteActivity> {
    public static void injectMembers(PayCorpPaymentCompleteActivity instance,
            CheckoutService checkoutService) {
        instance.paymentService = checkoutService;
    }
}
