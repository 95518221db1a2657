/*
 * Dagger factory for AppSecRemoteDataSource. get() pulls one value from each of its three
 * providers on every call and passes them to newInstance(), which constructs a new data source.
 * create() only stores the providers.
 */
package app.data.source;

import app.network.AppIntegrityApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.errorhandling.ErrorMapper;

/**
 * Factory for {@link AppSecRemoteDataSource}.
 */
public final class AppSecRemoteDataSourceProvider implements Factory<AppSecRemoteDataSource> {
  private final Provider<AppIntegrityApi> appSecApiProvider;

  private final Provider<ErrorMapper> errorMapperProvider;

  /**
   * Shares its type with errorMapperProvider, so the two are told apart only by argument position.
   * This second one becomes the mapper applied after the first.
   */
  private final Provider<ErrorMapper> authErrorMapperProvider;

  public AppSecRemoteDataSourceProvider(Provider<AppIntegrityApi> appSecApiProvider,
      Provider<ErrorMapper> errorMapperProvider,
      Provider<ErrorMapper> authErrorMapperProvider) {
    this.appSecApiProvider = appSecApiProvider;
    this.errorMapperProvider = errorMapperProvider;
    this.authErrorMapperProvider = authErrorMapperProvider;
  }

  @Override
  public AppSecRemoteDataSource get() {
    return newInstance(appSecApiProvider.get(), errorMapperProvider.get(), authErrorMapperProvider.get());
  }

  public static AppSecRemoteDataSourceProvider create(Provider<AppIntegrityApi> appSecApiProvider,
      Provider<ErrorMapper> errorMapperProvider, Provider<ErrorMapper> authErrorMapperProvider) {
    return new AppSecRemoteDataSourceProvider(appSecApiProvider, errorMapperProvider, authErrorMapperProvider);
  }

  /**
   * Builds the source directly from plain instances, with no provider lookups.
   */
  public static AppSecRemoteDataSource newInstance(AppIntegrityApi appSecApi,
      ErrorMapper errorMapper, ErrorMapper authErrorMapper) {
    return new AppSecRemoteDataSource(appSecApi, errorMapper, authErrorMapper);
  }
}
