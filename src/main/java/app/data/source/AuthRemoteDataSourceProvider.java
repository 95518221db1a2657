/*
 * Dagger factory for AuthRemoteDataSource. Each get() reads the context, API and both mapper
 * providers once, in that order, and builds a new data source through newInstance(). create() just
 * captures the four providers, and newInstance() calls the constructor directly.
 */
package app.data.source;

import android.content.Context;

import app.network.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.errorhandling.ErrorMapper;

/**
 * Factory for {@link AuthRemoteDataSource}.
 */
public final class AuthRemoteDataSourceProvider implements Factory<AuthRemoteDataSource> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthApi> authApiProvider;

  private final Provider<ErrorMapper> networkErrorMapperProvider;

  /**
   * This is the second of two mapper providers with the same type. Swapping it with
   * networkErrorMapperProvider at construction would invert the order in which the two mappers
   * handle failures.
   */
  private final Provider<ErrorMapper> authErrorMapperProvider;

  public AuthRemoteDataSourceProvider(Provider<Context> contextProvider,
      Provider<AuthApi> authApiProvider,
      Provider<ErrorMapper> networkErrorMapperProvider,
      Provider<ErrorMapper> authErrorMapperProvider) {
    this.contextProvider = contextProvider;
    this.authApiProvider = authApiProvider;
    this.networkErrorMapperProvider = networkErrorMapperProvider;
    this.authErrorMapperProvider = authErrorMapperProvider;
  }

  @Override
  public AuthRemoteDataSource get() {
    return newInstance(
        contextProvider.get(),
        authApiProvider.get(),
        networkErrorMapperProvider.get(),
        authErrorMapperProvider.get()
    );
  }

  public static AuthRemoteDataSourceProvider create(
      Provider<Context> contextProvider,
      Provider<AuthApi> authApiProvider,
      Provider<ErrorMapper> networkErrorMapperProvider,
      Provider<ErrorMapper> authErrorMapperProvider) {
    return new AuthRemoteDataSourceProvider(contextProvider, authApiProvider, networkErrorMapperProvider, authErrorMapperProvider);
  }

  /**
   * Takes plain instances instead of providers, so it can build the source without any Provider.
   */
  public static AuthRemoteDataSource newInstance(
      Context context,
      AuthApi authApi,
      ErrorMapper networkErrorMapper,
      ErrorMapper authErrorMapper) {
    return new AuthRemoteDataSource(context, authApi, networkErrorMapper, authErrorMapper);
  }
}
