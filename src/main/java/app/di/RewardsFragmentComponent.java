package app.di;

import app.cart.RewardsV2Fragment;
import app.checkout.OrderSummaryFragment;

import io.jalrivik.basic.activity.CheckoutSuccessActivity;

/**
 * The screens that show rewards: the order summary, the order success screen and the rewards tab.
 * One built component shares one app.service.RewardsService between them.
 */
public interface RewardsFragmentComponent {
  void inject(OrderSummaryFragment orderSummaryFragment);

  void inject(CheckoutSuccessActivity checkoutSuccessActivity);

  void inject(RewardsV2Fragment rewardsV2Fragment);

  interface Factory {
    RewardsFragmentComponent build();
  }
}
