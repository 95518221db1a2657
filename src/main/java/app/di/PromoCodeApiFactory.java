/*
 * Hands Dagger a PromoCodeApi: get() pulls a Retrofit from retrofitProvider and passes it, with
 * the NetworkModule held since construction, to providePromoCodeApi.
 */
package app.di;

import app.network.PromoCodeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PromoCodeApiFactory
    implements Factory<PromoCodeApi> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;
  public PromoCodeApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  public static PromoCodeApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new PromoCodeApiFactory(module, retrofitProvider);
  }
  public static PromoCodeApi providePromoCodeApi(NetworkModule module, Retrofit retrofit) {
    // createPromoCodeApi wraps Retrofit.create; a null return is turned into a
    // NullPointerException with the message below, so injection fails at once.
    return Preconditions.checkNotNull(
            module.createPromoCodeApi(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public PromoCodeApi get() {
    return providePromoCodeApi(module, retrofitProvider.get());
  }
}
