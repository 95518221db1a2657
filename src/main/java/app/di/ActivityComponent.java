/*
 * Declares one inject method for each checkout or payment screen or fragment, which fills that
 * object's injected fields. It also declares a Factory that builds the component.
 */
package app.di;

import app.cart.AddRewardsFragment;
import app.checkout.CheckoutActivity2;
import app.checkout.CheckoutAdditionalInfoDeliveryFragment;
import app.checkout.OrderSummaryFragment;

import io.jalrivik.basic.activity.JalrivikPgwPaymentCompleteActivity;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivity;

/**
 * The checkout and payment screens. One built component shares one app.service.CheckoutService
 * (and RewardsService) between them.
 */
public interface ActivityComponent {
  void inject(OrderSummaryFragment orderSummaryFragment);

  void inject(PayCorpPaymentCompleteActivity payCorpPaymentCompleteActivity);

  void inject(CheckoutAdditionalInfoDeliveryFragment checkoutAdditionalInfoDeliveryFragment);

  void inject(JalrivikPgwPaymentCompleteActivity jalrivikPgwPaymentCompleteActivity);

  void inject(AddRewardsFragment addRewardsFragment);

  void inject(CheckoutActivity2 checkoutActivity2);

  /**
   * This factory is obtained from AppComponent.orderInjector().
   */
  interface Factory {
    ActivityComponent build();
  }
}
