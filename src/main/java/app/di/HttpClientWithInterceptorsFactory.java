/*
 * Supplies the OkHttpClient built without token handling: get() resolves the logging,
 * ProtocolVersionInterceptor and DeviceIdInterceptor instances from their providers and passes
 * them to NetworkModule.createHttpClientWithInterceptors. No authenticator is set on this client,
 * so a 401 response is handed back to the caller with no retry. Each get() builds a new client
 * with its own dispatcher.
 */
package app.di;

import app.network.DeviceIdInterceptor;
import app.network.ProtocolVersionInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientWithInterceptorsFactory
    implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
  /**
   * Yields the ProtocolVersionInterceptor; the module adds it first, ahead of the device ID and
   * logging interceptors.
   */
  private final Provider<ProtocolVersionInterceptor> firstInterceptorProvider;
  /**
   * Yields the DeviceIdInterceptor, added second so it runs after the protocol version interceptor
   * and before logging.
   */
  private final Provider<DeviceIdInterceptor> secondInterceptorProvider;
  public HttpClientWithInterceptorsFactory(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<ProtocolVersionInterceptor> firstInterceptorProvider,
      Provider<DeviceIdInterceptor> secondInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.firstInterceptorProvider = firstInterceptorProvider;
    this.secondInterceptorProvider = secondInterceptorProvider;
  }
  public static HttpClientWithInterceptorsFactory create(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<ProtocolVersionInterceptor> firstInterceptorProvider,
      Provider<DeviceIdInterceptor> secondInterceptorProvider) {
    return new HttpClientWithInterceptorsFactory(module, loggingInterceptorProvider, firstInterceptorProvider, secondInterceptorProvider);
  }
  public static OkHttpClient provideHttpClientWithInterceptors(NetworkModule module,
      HttpLoggingInterceptor loggingInterceptor,
      ProtocolVersionInterceptor protocolVersionInterceptor,
      DeviceIdInterceptor deviceIdInterceptor) {
    return Preconditions.checkNotNull(
            module.createHttpClientWithInterceptors(loggingInterceptor, protocolVersionInterceptor, deviceIdInterceptor),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public OkHttpClient get() {
    // Providers are read left to right on each call, so three lookups happen for every client
    // built.
    return provideHttpClientWithInterceptors(module, loggingInterceptorProvider.get(), firstInterceptorProvider.get(), secondInterceptorProvider.get());
  }
}
