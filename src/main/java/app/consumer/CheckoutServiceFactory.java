/*
 * Dagger factory for CheckoutService. get() takes the cart store, the remote checkout source and
 * the settings source from their providers and builds a new service each time through newInstance.
 * The three types differ, so a wrong order fails to compile rather than silently swapping roles.
 * create() wraps the providers; newInstance() accepts instances directly.
 */
package app.consumer;

import app.data.source.CheckoutRemoteDataSource;
import app.data.source.LocalCartDataSource;
import app.data.source.SettingsLocalDataSource;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CheckoutServiceFactory implements Factory<CheckoutService> {
  private final Provider<LocalCartDataSource> checkoutStoreProvider;

  private final Provider<CheckoutRemoteDataSource> checkoutApiProvider;

  private final Provider<SettingsLocalDataSource> sessionManagerProvider;

  public CheckoutServiceFactory(Provider<LocalCartDataSource> checkoutStoreProvider,
      Provider<CheckoutRemoteDataSource> checkoutApiProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    this.checkoutStoreProvider = checkoutStoreProvider;
    this.checkoutApiProvider = checkoutApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public CheckoutService get() {
    // Order is cart store, remote source, settings.
    return newInstance(checkoutStoreProvider.get(), checkoutApiProvider.get(), sessionManagerProvider.get());
  }

  public static CheckoutServiceFactory create(Provider<LocalCartDataSource> checkoutStoreProvider,
      Provider<CheckoutRemoteDataSource> checkoutApiProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    return new CheckoutServiceFactory(checkoutStoreProvider, checkoutApiProvider, sessionManagerProvider);
  }

  public static CheckoutService newInstance(LocalCartDataSource checkoutStore,
      CheckoutRemoteDataSource checkoutApi, SettingsLocalDataSource sessionManager) {
    return new CheckoutService(checkoutStore, checkoutApi, sessionManager);
  }
}
