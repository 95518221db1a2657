/*
 * Provides AuthApi by running NetworkModule.createAuthApi on a Retrofit taken from the injected
 * provider, with a null check on the result.
 */
package app.di;

import app.network.AuthApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AuthApiFactory
    implements Factory<AuthApi> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;
  public AuthApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  public static AuthApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new AuthApiFactory(module, retrofitProvider);
  }
  /**
   * Static so a caller already holding a NetworkModule and a Retrofit can build the API without
   * creating this factory; a null from the module raises a NullPointerException.
   */
  public static AuthApi provideAuthApi(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(
            module.createAuthApi(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public AuthApi get() {
    return provideAuthApi(module, retrofitProvider.get());
  }
}
