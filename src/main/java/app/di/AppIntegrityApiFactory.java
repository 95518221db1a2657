/*
 * Builds the AppIntegrityApi binding: each get() call fetches a Retrofit from its provider and
 * passes it with the stored NetworkModule to provideAppIntegrityApi, which delegates to
 * createAppIntegrityApi.
 */
package app.di;

import app.network.AppIntegrityApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppIntegrityApiFactory
    implements Factory<AppIntegrityApi> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;
  public AppIntegrityApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  public static AppIntegrityApi provideAppIntegrityApi(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(
            module.createAppIntegrityApi(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  public static AppIntegrityApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new AppIntegrityApiFactory(module, retrofitProvider);
  }
  /**
   * Nothing is cached here; every call pulls a value from retrofitProvider and runs the module
   * method again, so any reuse depends on how that provider is scoped.
   */
  @Override
  public AppIntegrityApi get() {
    return provideAppIntegrityApi(module, retrofitProvider.get());
  }
}
