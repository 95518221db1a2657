/*
 * Provides RewardsApi by resolving a Retrofit from its provider on each get() and asking
 * NetworkModule.createRewardsApi to build the interface proxy from it.
 */
package app.di;

import app.network.RewardsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RewardsApiFactory
    implements Factory<RewardsApi> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;
  public RewardsApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  public static RewardsApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new RewardsApiFactory(module, retrofitProvider);
  }
  /**
   * Usable without a factory instance when both arguments are already in hand; throws a
   * NullPointerException if the module returns null.
   */
  public static RewardsApi provideRewardsApi(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(
            module.createRewardsApi(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public RewardsApi get() {
    return provideRewardsApi(module, retrofitProvider.get());
  }
}
