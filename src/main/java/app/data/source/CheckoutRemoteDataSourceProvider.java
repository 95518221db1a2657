/*
 * Dagger factory for CheckoutRemoteDataSource that holds five providers. get() asks each provider
 * once, in constructor order, and builds a new source through newInstance(). create() only stores
 * the providers, and newInstance() calls the constructor with plain values.
 */
package app.data.source;

import android.content.Context;

import app.network.PromoCodeApi;
import app.network.CheckoutApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.errorhandling.ErrorMapper;

/**
 * Factory for {@link CheckoutRemoteDataSource}.
 */
public final class CheckoutRemoteDataSourceProvider implements Factory<CheckoutRemoteDataSource> {
  private final Provider<Context> contextProvider;

  private final Provider<CheckoutApi> checkoutApiProvider;

  /**
   * Kept separate from checkoutApiProvider because the promo reservation and cancellation calls go
   * through PromoCodeApi.
   */
  private final Provider<PromoCodeApi> promoApiProvider;

  private final Provider<ErrorMapper> errorMapperProvider;

  /**
   * Has the same type as errorMapperProvider, so only argument position decides that this one's
   * mapper runs second on failures.
   */
  private final Provider<ErrorMapper> authErrorMapperProvider;

  public CheckoutRemoteDataSourceProvider(Provider<Context> contextProvider,
      Provider<CheckoutApi> checkoutApiProvider, Provider<PromoCodeApi> promoApiProvider,
      Provider<ErrorMapper> errorMapperProvider, Provider<ErrorMapper> authErrorMapperProvider) {
    this.contextProvider = contextProvider;
    this.checkoutApiProvider = checkoutApiProvider;
    this.promoApiProvider = promoApiProvider;
    this.errorMapperProvider = errorMapperProvider;
    this.authErrorMapperProvider = authErrorMapperProvider;
  }

  @Override
  public CheckoutRemoteDataSource get() {
    // A new CheckoutRemoteDataSource is built on every call. Whether the API or mapper instances
    // are shared depends on what the providers return.
    return newInstance(contextProvider.get(), checkoutApiProvider.get(), promoApiProvider.get(), errorMapperProvider.get(), authErrorMapperProvider.get());
  }

  public static CheckoutRemoteDataSourceProvider create(Provider<Context> contextProvider,
      Provider<CheckoutApi> checkoutApiProvider, Provider<PromoCodeApi> promoApiProvider,
      Provider<ErrorMapper> errorMapperProvider, Provider<ErrorMapper> authErrorMapperProvider) {
    return new CheckoutRemoteDataSourceProvider(contextProvider, checkoutApiProvider, promoApiProvider, errorMapperProvider, authErrorMapperProvider);
  }

  public static CheckoutRemoteDataSource newInstance(Context context, CheckoutApi checkoutApi,
      PromoCodeApi promoApi, ErrorMapper errorMapper, ErrorMapper authErrorMapper) {
    return new CheckoutRemoteDataSource(context, checkoutApi, promoApi, errorMapper, authErrorMapper);
  }
}
