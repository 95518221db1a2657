/*
 * Produces the Retrofit from NetworkModule.createRetrofit by taking a Gson and an OkHttpClient
 * from the providers passed to create and forwarding them to provideRetrofit.
 */
package app.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class RetrofitFactory
    implements Factory<Retrofit> {
  private final NetworkModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> httpClientProvider;
  public RetrofitFactory(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpClientProvider = httpClientProvider;
  }
  public static RetrofitFactory create(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new RetrofitFactory(module, gsonProvider, httpClientProvider);
  }
  /**
   * The module builds its own Gson with a Date adapter for the converter, then wraps the given
   * client; a null result throws a NullPointerException.
   */
  public static Retrofit provideRetrofit(NetworkModule module, Gson gson, OkHttpClient httpClient) {
    return Preconditions.checkNotNull(
            module.createRetrofit(gson, httpClient),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public Retrofit get() {
    // Nothing is cached: a new Retrofit is built on every call, from whatever the two providers
    // return.
    return provideRetrofit(module, gsonProvider.get(), httpClientProvider.get());
  }
}
