/*
 * Yields a CheckoutApi for Dagger by combining the stored NetworkModule with a Retrofit pulled
 * from retrofitProvider on each get() call.
 */
package app.di;

import app.network.CheckoutApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CheckoutApiFactory
    implements Factory<CheckoutApi> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;
  public CheckoutApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  public static CheckoutApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new CheckoutApiFactory(module, retrofitProvider);
  }
  public static CheckoutApi provideCheckoutApi(NetworkModule module, Retrofit retrofit) {
    // checkNotNull turns a null return from createCheckoutApi into a NullPointerException with
    // this message instead of letting null reach the place being injected.
    return Preconditions.checkNotNull(
            module.createCheckoutApi(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public CheckoutApi get() {
    return provideCheckoutApi(module, retrofitProvider.get());
  }
}
