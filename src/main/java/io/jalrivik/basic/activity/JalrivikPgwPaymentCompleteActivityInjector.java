package io.jalrivik.basic.activity;

import app.service.CheckoutService;

public final class JalrivikPgwPaymentCompleteActivityInjector
        implements z7.a_2<JalrivikPgwPaymentCompleteActivity> {
    public static void injectMembers(JalrivikPgwPaymentCompleteActivity instance,
            CheckoutService checkoutService) {
        instance.paymentService = checkoutService;
    }
}
