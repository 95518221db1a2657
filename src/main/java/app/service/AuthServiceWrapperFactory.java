/*
 * Supplies AuthService to Dagger. get() reads the consumer-layer auth service and a Context from
 * their providers and passes both to provide(), which calls the constructor with the repository
 * first.
 */
package app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A new AuthService on every get(), over the values the providers give at that call.
 */
public final class AuthServiceWrapperFactory implements Factory<AuthService> {
  private final Provider<app.consumer.AuthService> authRepositoryProvider;

  private final Provider<Context> contextProvider;

  public AuthServiceWrapperFactory(Provider<app.consumer.AuthService> authRepositoryProvider,
      Provider<Context> contextProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  public static AuthServiceWrapperFactory create(
      Provider<app.consumer.AuthService> authRepositoryProvider,
      Provider<Context> contextProvider) {
    return new AuthServiceWrapperFactory(authRepositoryProvider, contextProvider);
  }

  public static AuthService provide(app.consumer.AuthService authRepository, Context context) {
    return new AuthService(authRepository, context);
  }

  @Override
  public AuthService get() {
    // Both providers are read again on every call and nothing is kept, so each get() builds a new
    // AuthService over whatever the providers return now.
    return provide(authRepositoryProvider.get(), contextProvider.get());
  }
}
