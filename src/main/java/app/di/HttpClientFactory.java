/*
 * Supplies the OkHttpClient that carries token handling. get() resolves the logging interceptor,
 * the TokenAuthInterceptor and the TokenRefreshAuthenticator from their providers, in that order,
 * and passes them to NetworkModule.createHttpClient, which wires them into one client. Nothing is
 * cached, so each get() repeats the whole build with a new Dispatcher.
 */
package app.di;

import app.network.TokenAuthInterceptor;
import app.network.TokenRefreshAuthenticator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientFactory
    implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
  private final Provider<TokenAuthInterceptor> tokenProvider;
  /**
   * Supplies the TokenRefreshAuthenticator, which the module installs as the client's
   * authenticator rather than as an interceptor, so it only comes into play when OkHttp sees a 401
   * response.
   */
  private final Provider<TokenRefreshAuthenticator> authInterceptorProvider;
  public HttpClientFactory(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TokenAuthInterceptor> tokenProvider,
      Provider<TokenRefreshAuthenticator> authInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.tokenProvider = tokenProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }
  public static HttpClientFactory create(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TokenAuthInterceptor> tokenProvider,
      Provider<TokenRefreshAuthenticator> authInterceptorProvider) {
    return new HttpClientFactory(module, loggingInterceptorProvider, tokenProvider, authInterceptorProvider);
  }
  public static OkHttpClient provideHttpClient(NetworkModule module,
      HttpLoggingInterceptor loggingInterceptor, TokenAuthInterceptor tokenProvider,
      TokenRefreshAuthenticator authInterceptor) {
    return Preconditions.checkNotNull(
            module.createHttpClient(loggingInterceptor, tokenProvider, authInterceptor),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public OkHttpClient get() {
    // Argument order must match provideHttpClient: logging interceptor, token interceptor, then
    // authenticator; the three types differ, so a swap fails to compile.
    return provideHttpClient(module, loggingInterceptorProvider.get(), tokenProvider.get(), authInterceptorProvider.get());
  }
}
