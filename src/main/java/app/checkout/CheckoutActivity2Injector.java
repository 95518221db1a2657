package app.checkout;

import app.service.CheckoutService;

public final class CheckoutActivity2Injector {

    /**
     * Writes the field directly, so checkoutService must stay package-visible.
     */
    public static void injectMembers(CheckoutActivity2 instance, CheckoutService checkoutService) {
        instance.checkoutService = checkoutService;
    }
}
