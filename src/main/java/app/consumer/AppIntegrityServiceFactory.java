/*
 * Dagger factory for AppIntegrityService. get() asks each provider for an instance and passes both
 * to newInstance, so each call yields a fresh service. create() only wraps the providers.
 */
package app.consumer;

import app.data.source.AppSecRemoteDataSource;
import app.data.source.SettingsLocalDataSource;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AppIntegrityServiceFactory implements Factory<AppIntegrityService> {
  private final Provider<SettingsLocalDataSource> sessionManagerProvider;

  private final Provider<AppSecRemoteDataSource> appIntegrityApiProvider;

  public AppIntegrityServiceFactory(Provider<SettingsLocalDataSource> sessionManagerProvider,
      Provider<AppSecRemoteDataSource> appIntegrityApiProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.appIntegrityApiProvider = appIntegrityApiProvider;
  }

  @Override
  public AppIntegrityService get() {
    // The settings source comes first here, matching AppIntegrityService's constructor, which is
    // the reverse of the order the other services use.
    return newInstance(sessionManagerProvider.get(), appIntegrityApiProvider.get());
  }

  public static AppIntegrityServiceFactory create(
      Provider<SettingsLocalDataSource> sessionManagerProvider,
      Provider<AppSecRemoteDataSource> appIntegrityApiProvider) {
    return new AppIntegrityServiceFactory(sessionManagerProvider, appIntegrityApiProvider);
  }

  public static AppIntegrityService newInstance(SettingsLocalDataSource sessionManager,
      AppSecRemoteDataSource appIntegrityApi) {
    return new AppIntegrityService(sessionManager, appIntegrityApi);
  }
}
