package app.consumer;

import app.data.source.CheckoutRemoteDataSource;
import app.data.source.LocalCartDataSource;
import app.data.source.SettingsLocalDataSource;

import a8.b_2;
import wa.a_2;

/**
 * Each get() builds a new CheckoutService from the three providers; no instance is reused.
 */
public final class CheckoutServiceFactory implements b_2<CheckoutService> {
  private final a_2<LocalCartDataSource> checkoutStoreProvider;

  private final a_2<CheckoutRemoteDataSource> checkoutApiProvider;

  private final a_2<SettingsLocalDataSource> sessionManagerProvider;

  public CheckoutServiceFactory(a_2<LocalCartDataSource> checkoutStoreProvider,
      a_2<CheckoutRemoteDataSource> checkoutApiProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    this.checkoutStoreProvider = checkoutStoreProvider;
    this.checkoutApiProvider = checkoutApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public CheckoutService get() {
    return newInstance(checkoutStoreProvider.get(), checkoutApiProvider.get(), sessionManagerProvider.get());
  }

  public static CheckoutServiceFactory create(a_2<LocalCartDataSource> checkoutStoreProvider,
      a_2<CheckoutRemoteDataSource> checkoutApiProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    return new CheckoutServiceFactory(checkoutStoreProvider, checkoutApiProvider, sessionManagerProvider);
  }

  /**
   * Argument order must match the CheckoutService constructor: cart store, remote source, settings
   * source.
   */
  public static CheckoutService newInstance(LocalCartDataSource checkoutStore,
      CheckoutRemoteDataSource checkoutApi, SettingsLocalDataSource sessionManager) {
    return new CheckoutService(checkoutStore, checkoutApi, sessionManager);
  }
}
