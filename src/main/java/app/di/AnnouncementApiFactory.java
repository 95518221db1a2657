/*
 * Supplies an AnnouncementApi to Dagger: get() asks the Retrofit provider for an instance and
 * hands it to NetworkModule.createAnnouncementApi through the static provide method, which rejects
 * a null result.
 */
package app.di;

import app.network.AnnouncementApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AnnouncementApiFactory
    implements Factory<AnnouncementApi> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;
  public AnnouncementApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  public static AnnouncementApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new AnnouncementApiFactory(module, retrofitProvider);
  }
  public static AnnouncementApi provideAnnouncementApi(NetworkModule module, Retrofit retrofit) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message if the module
    // returns null, so callers never receive a null API.
    return Preconditions.checkNotNull(
            module.createAnnouncementApi(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public AnnouncementApi get() {
    return provideAnnouncementApi(module, retrofitProvider.get());
  }
}
