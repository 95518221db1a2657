/*
 * Supplies StoreThrottlingApi to Dagger: get() takes a Retrofit from retrofitProvider and passes
 * it with the stored NetworkModule to provideStoreThrottlingApi, which calls
 * createStoreThrottlingApi.
 */
package app.di;

import app.network.StoreThrottlingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class StoreThrottlingApiFactory
    implements Factory<StoreThrottlingApi> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;
  public StoreThrottlingApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  /**
   * Static entry point that only wraps the constructor; the providers are stored, not called, so
   * no Retrofit is built until get() runs.
   */
  public static StoreThrottlingApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new StoreThrottlingApiFactory(module, retrofitProvider);
  }
  public static StoreThrottlingApi provideStoreThrottlingApi(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(
            module.createStoreThrottlingApi(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public StoreThrottlingApi get() {
    return provideStoreThrottlingApi(module, retrofitProvider.get());
  }
}
