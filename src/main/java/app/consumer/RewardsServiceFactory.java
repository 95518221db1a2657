/*
 * Dagger factory for RewardsService. get() takes the rewards API and the settings source from
 * their providers and builds a new service through newInstance on each call. create() wraps the
 * two providers.
 */
package app.consumer;

import app.data.source.RewardsApi;
import app.data.source.SettingsLocalDataSource;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RewardsServiceFactory implements Factory<RewardsService> {
  private final Provider<RewardsApi> rewardsApiProvider;

  private final Provider<SettingsLocalDataSource> sessionManagerProvider;

  public RewardsServiceFactory(Provider<RewardsApi> rewardsApiProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    this.rewardsApiProvider = rewardsApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public RewardsService get() {
    // The API comes first and settings second, matching the constructor.
    return newInstance(rewardsApiProvider.get(), sessionManagerProvider.get());
  }

  public static RewardsServiceFactory create(Provider<RewardsApi> rewardsApiProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    return new RewardsServiceFactory(rewardsApiProvider, sessionManagerProvider);
  }

  public static RewardsService newInstance(RewardsApi rewardsApi, SettingsLocalDataSource sessionManager) {
    return new RewardsService(rewardsApi, sessionManager);
  }
}
