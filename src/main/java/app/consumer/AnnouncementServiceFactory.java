/*
 * Dagger factory for AnnouncementService. get() pulls one remote source and one settings source
 * from the providers on each call, so every get() builds a new service unless the providers share
 * instances. create() wraps the providers, and newInstance() builds a service directly from ready
 * objects.
 */
package app.consumer;

import app.data.source.AnnouncementRemoteDataSource;
import app.data.source.SettingsLocalDataSource;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AnnouncementServiceFactory implements Factory<AnnouncementService> {
  private final Provider<AnnouncementRemoteDataSource> announcementApiProvider;

  private final Provider<SettingsLocalDataSource> sessionManagerProvider;

  public AnnouncementServiceFactory(Provider<AnnouncementRemoteDataSource> announcementApiProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    this.announcementApiProvider = announcementApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AnnouncementService get() {
    // Arguments follow the service constructor's order: remote source first, settings second;
    // swapping them would not compile.
    return newInstance(announcementApiProvider.get(), sessionManagerProvider.get());
  }

  public static AnnouncementServiceFactory create(
      Provider<AnnouncementRemoteDataSource> announcementApiProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    return new AnnouncementServiceFactory(announcementApiProvider, sessionManagerProvider);
  }

  public static AnnouncementService newInstance(AnnouncementRemoteDataSource announcementApi,
      SettingsLocalDataSource sessionManager) {
    return new AnnouncementService(announcementApi, sessionManager);
  }
}
