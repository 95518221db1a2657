/*
 * Dagger factory that builds an AnnouncementRemoteDataSource from four providers, asking each
 * provider for its value every time get() is called. Each get() therefore yields a new data
 * source. create() only wraps the providers in a factory, and newInstance() is the plain
 * constructor call that get() delegates to.
 */
package app.data.source;

import android.content.Context;

import app.network.AnnouncementApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.errorhandling.ErrorMapper;

/**
 * Factory for {@link AnnouncementRemoteDataSource}.
 */
public final class AnnouncementRemoteDataSourceProvider implements Factory<AnnouncementRemoteDataSource> {
  private final Provider<Context> contextProvider;

  private final Provider<AnnouncementApi> announcementApiProvider;

  private final Provider<ErrorMapper> errorMapperProvider;

  /**
   * Both mapper providers have the same type, so their position in the constructor alone decides
   * which becomes the general mapper and which becomes the response-level one.
   */
  private final Provider<ErrorMapper> authErrorMapperProvider;

  public AnnouncementRemoteDataSourceProvider(Provider<Context> contextProvider,
      Provider<AnnouncementApi> announcementApiProvider,
      Provider<ErrorMapper> errorMapperProvider,
      Provider<ErrorMapper> authErrorMapperProvider) {
    this.contextProvider = contextProvider;
    this.announcementApiProvider = announcementApiProvider;
    this.errorMapperProvider = errorMapperProvider;
    this.authErrorMapperProvider = authErrorMapperProvider;
  }

  @Override
  public AnnouncementRemoteDataSource get() {
    // Providers are read once each, in constructor order: context, API, general mapper, then auth
    // mapper.
    return newInstance(
        contextProvider.get(),
        announcementApiProvider.get(),
        errorMapperProvider.get(),
        authErrorMapperProvider.get()
    );
  }

  public static AnnouncementRemoteDataSourceProvider create(
      Provider<Context> contextProvider,
      Provider<AnnouncementApi> announcementApiProvider,
      Provider<ErrorMapper> errorMapperProvider,
      Provider<ErrorMapper> authErrorMapperProvider) {
    return new AnnouncementRemoteDataSourceProvider(contextProvider, announcementApiProvider, errorMapperProvider, authErrorMapperProvider);
  }

  /**
   * Takes plain instances instead of providers, so it can build the source without any Provider.
   */
  public static AnnouncementRemoteDataSource newInstance(
      Context context,
      AnnouncementApi announcementApi,
      ErrorMapper errorMapper,
      ErrorMapper authErrorMapper) {
    return new AnnouncementRemoteDataSource(context, announcementApi, errorMapper, authErrorMapper);
  }
}
