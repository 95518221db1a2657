/*
 * Dependency-injection factory that builds a CheckoutService from a Context provider and a
 * checkout repository provider. Callers can use get() on an instance or the static provide method.
 */
package app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckoutServiceFactory implements Factory<CheckoutService> {
  private final Provider<Context> contextProvider;

  private final Provider<app.consumer.CheckoutService> checkoutRepositoryProvider;

  public CheckoutServiceFactory(Provider<Context> contextProvider,
      Provider<app.consumer.CheckoutService> checkoutRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.checkoutRepositoryProvider = checkoutRepositoryProvider;
  }

  /**
   * Static entry point that wraps the two providers without resolving them.
   */
  public static CheckoutServiceFactory create(Provider<Context> contextProvider,
      Provider<app.consumer.CheckoutService> checkoutRepositoryProvider) {
    return new CheckoutServiceFactory(contextProvider, checkoutRepositoryProvider);
  }

  /**
   * Builds the service directly from resolved dependencies, bypassing the providers.
   */
  public static CheckoutService provide(Context context,
      app.consumer.CheckoutService checkoutRepository) {
    return new CheckoutService(context, checkoutRepository);
  }

  @Override
  public CheckoutService get() {
    // Both providers are resolved on every call, so each get returns a newly constructed
    // CheckoutService.
    return provide(contextProvider.get(), checkoutRepositoryProvider.get());
  }
}
