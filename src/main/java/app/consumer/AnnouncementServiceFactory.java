package app.consumer;

import app.data.source.AnnouncementRemoteDataSource;
import app.data.source.SettingsLocalDataSource;

import a8.b_2;
import wa.a_2;

/**
 * Each get() builds a new AnnouncementService from the current provider values; no instance is
 * kept between calls.
 */
public final class AnnouncementServiceFactory implements b_2<AnnouncementService> {
  private final a_2<AnnouncementRemoteDataSource> announcementApiProvider;

  private final a_2<SettingsLocalDataSource> sessionManagerProvider;

  public AnnouncementServiceFactory(a_2<AnnouncementRemoteDataSource> announcementApiProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    this.announcementApiProvider = announcementApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AnnouncementService get() {
    return newInstance(announcementApiProvider.get(), sessionManagerProvider.get());
  }

  public static AnnouncementServiceFactory create(
      a_2<AnnouncementRemoteDataSource> announcementApiProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    return new AnnouncementServiceFactory(announcementApiProvider, sessionManagerProvider);
  }

  /**
   * Direct construction without providers. The order must stay API first, then settings, to match
   * the constructor.
   */
  public static AnnouncementService newInstance(AnnouncementRemoteDataSource announcementApi,
      SettingsLocalDataSource sessionManager) {
    return new AnnouncementService(announcementApi, sessionManager);
  }
}
