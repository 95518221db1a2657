/*
 * Fills an OrderSummaryFragment's two service fields from a pair of providers: injectMembers
 * fetches one instance from each provider and routes it through the matching static setter, the
 * checkout service first and the rewards service second.
 */
package app.checkout;

import app.service.CheckoutService;
import app.service.RewardsService;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Assigns the services straight to OrderSummaryFragment's fields, which must be visible in this
 * package.
 */
public final class CartFieldInjector implements MembersInjector<OrderSummaryFragment> {
  private final Provider<CheckoutService> checkoutServiceProvider;
  private final Provider<RewardsService> rewardsServiceProvider;

  public CartFieldInjector(Provider<CheckoutService> checkoutServiceProvider, Provider<RewardsService> rewardsServiceProvider) {
    this.checkoutServiceProvider = checkoutServiceProvider;
    this.rewardsServiceProvider = rewardsServiceProvider;
  }

  public static MembersInjector<OrderSummaryFragment> create(Provider<CheckoutService> checkoutServiceProvider, Provider<RewardsService> rewardsServiceProvider) {
    return new CartFieldInjector(checkoutServiceProvider, rewardsServiceProvider);
  }

  @Override
  public void injectMembers(OrderSummaryFragment instance) {
    injectPrimaryField(instance, checkoutServiceProvider.get());
    injectSecondaryField(instance, rewardsServiceProvider.get());
  }

  /**
   * Static and takes the service itself, so a caller that already holds a service can set the
   * field without a provider or an injector instance.
   */
  public static void injectPrimaryField(OrderSummaryFragment instance, CheckoutService service) {
    instance.checkoutService = service;
  }

  public static void injectSecondaryField(OrderSummaryFragment instance, RewardsService service) {
    instance.rewardsService = service;
  }

}
