package app.di;

import app.network.ConsumerApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger factory for the consumer Retrofit service (app.network.ConsumerApi). Each get() takes a
 * Retrofit from the provider and calls NetworkModule.createConsumerApi again, with no caching here.
 */
public final class ConsumerServiceFactory
    implements Factory<ConsumerApi> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;
  public ConsumerServiceFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }
  public static ConsumerServiceFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ConsumerServiceFactory(module, retrofitProvider);
  }
  /**
   * If the module method returns null, this throws a NullPointerException with the message below.
   */
  public static ConsumerApi provideConsumerApi(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(
            module.createConsumerApi(retrofit),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public ConsumerApi get() {
    return provideConsumerApi(module, retrofitProvider.get());
  }
}
