/*
 * Dependency-injection factory that builds a RewardsService from a Context provider and a rewards
 * repository provider. It can be used through an instance's get() or through the static provide
 * method.
 */
package app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RewardsServiceFactory implements Factory<RewardsService> {
  private final Provider<Context> contextProvider;

  private final Provider<app.consumer.RewardsService> rewardsRepositoryProvider;

  public RewardsServiceFactory(Provider<Context> contextProvider,
      Provider<app.consumer.RewardsService> rewardsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.rewardsRepositoryProvider = rewardsRepositoryProvider;
  }

  /**
   * Stores the providers; nothing is resolved until get() is called.
   */
  public static RewardsServiceFactory create(Provider<Context> contextProvider,
      Provider<app.consumer.RewardsService> rewardsRepositoryProvider) {
    return new RewardsServiceFactory(contextProvider, rewardsRepositoryProvider);
  }

  /**
   * Builds the service from already-resolved dependencies.
   */
  public static RewardsService provide(Context context, app.consumer.RewardsService rewardsRepository) {
    return new RewardsService(context, rewardsRepository);
  }

  @Override
  public RewardsService get() {
    // Each call resolves both providers and constructs a new RewardsService.
    return provide(contextProvider.get(), rewardsRepositoryProvider.get());
  }
}
