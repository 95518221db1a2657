/*
 * Supplies the HttpLoggingInterceptor from NetworkModule.createLoggingInterceptor, which takes no
 * dependencies, so this factory holds only the module.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory
    implements Factory<HttpLoggingInterceptor> {
  private final NetworkModule module;
  public LoggingInterceptorFactory(NetworkModule module) {
    this.module = module;
  }
  public static LoggingInterceptorFactory create(NetworkModule module) {
    return new LoggingInterceptorFactory(module);
  }
  public static HttpLoggingInterceptor provideLoggingInterceptor(NetworkModule module) {
    // Each call gets a new interceptor set to BASIC level from the module; a null return would
    // throw a NullPointerException here.
    return Preconditions.checkNotNull(
            module.createLoggingInterceptor(),
            "Cannot return null from a non-@Nullable @Provides method");
  }
  @Override
  public HttpLoggingInterceptor get() {
    return provideLoggingInterceptor(module);
  }
}
