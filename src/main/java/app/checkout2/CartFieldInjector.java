package app.checkout2;

import app.service.CheckoutService;
import app.service.RewardsService;

/**
 * Assigns the services straight to OrderSummaryFragment's fields, which must be visible in this
 * package.
 */
public final class CartFieldInjector implements z7.a_2<OrderSummaryFragment> {

  public static void injectPrimaryField(OrderSummaryFragment instance, CheckoutService service) {
    instance.checkoutService = service;
  }

  public static void injectSecondaryField(OrderSummaryFragment instance, RewardsService service) {
    instance.rewardsService = service;
  }

}
