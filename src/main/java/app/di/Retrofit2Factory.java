/*
 * Produces the Retrofit built by NetworkModule.createRetrofit2: get() resolves a Gson and an
 * OkHttpClient from their providers and passes both to provideRetrofit2. Which client it receives
 * depends on the binding behind httpClientProvider, fixed when create is called.
 */
package app.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class Retrofit2Factory
    implements Factory<Retrofit> {
  private final NetworkModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> httpClientProvider;
  public Retrofit2Factory(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpClientProvider = httpClientProvider;
  }
  public static Retrofit2Factory create(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new Retrofit2Factory(module, gsonProvider, httpClientProvider);
  }
  public static Retrofit provideRetrofit2(NetworkModule module, Gson gson,
      OkHttpClient httpClient) {
    return Preconditions.checkNotNull(
            module.createRetrofit2(gson, httpClient),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public Retrofit get() {
    // Gson is resolved first, then the client; both lookups run on every call, so each get()
    // yields a new Retrofit.
    return provideRetrofit2(module, gsonProvider.get(), httpClientProvider.get());
  }
}
