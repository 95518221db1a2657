package app.consumer;

import app.data.source.RewardsApi;
import app.data.source.SettingsLocalDataSource;

import a8.b_2;
import wa.a_2;

/**
 * Each get() builds a new RewardsService from the two providers; nothing is cached here.
 */
public final class RewardsServiceFactory implements b_2<RewardsService> {
  private final a_2<RewardsApi> rewardsApiProvider;

  private final a_2<SettingsLocalDataSource> sessionManagerProvider;

  public RewardsServiceFactory(a_2<RewardsApi> rewardsApiProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    this.rewardsApiProvider = rewardsApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public RewardsService get() {
    return newInstance(rewardsApiProvider.get(), sessionManagerProvider.get());
  }

  public static RewardsServiceFactory create(a_2<RewardsApi> rewardsApiProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    return new RewardsServiceFactory(rewardsApiProvider, sessionManagerProvider);
  }

  /**
   * Direct construction. The order is API first, then settings, matching the constructor.
   */
  public static RewardsService newInstance(RewardsApi rewardsApi, SettingsLocalDataSource sessionManager) {
    return new RewardsService(rewardsApi, sessionManager);
  }
}
