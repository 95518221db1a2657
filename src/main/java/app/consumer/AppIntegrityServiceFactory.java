package app.consumer;

import app.data.source.AppSecRemoteDataSource;
import app.data.source.SettingsLocalDataSource;

import a8.b_2;
import wa.a_2;

/**
 * Each get() builds a new AppIntegrityService. Note that the settings provider comes before the
 * API provider here, unlike the other factories.
 */
public final class AppIntegrityServiceFactory implements b_2<AppIntegrityService> {
  private final a_2<SettingsLocalDataSource> sessionManagerProvider;

  private final a_2<AppSecRemoteDataSource> appIntegrityApiProvider;

  public AppIntegrityServiceFactory(a_2<SettingsLocalDataSource> sessionManagerProvider,
      a_2<AppSecRemoteDataSource> appIntegrityApiProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.appIntegrityApiProvider = appIntegrityApiProvider;
  }

  @Override
  public AppIntegrityService get() {
    return newInstance(sessionManagerProvider.get(), appIntegrityApiProvider.get());
  }

  public static AppIntegrityServiceFactory create(
      a_2<SettingsLocalDataSource> sessionManagerProvider,
      a_2<AppSecRemoteDataSource> appIntegrityApiProvider) {
    return new AppIntegrityServiceFactory(sessionManagerProvider, appIntegrityApiProvider);
  }

  /**
   * Argument order mirrors the AppIntegrityService constructor: settings source first, then the
   * remote source.
   */
  public static AppIntegrityService newInstance(SettingsLocalDataSource sessionManager,
      AppSecRemoteDataSource appIntegrityApi) {
    return new AppIntegrityService(sessionManager, appIntegrityApi);
  }
}
