/*
 * Dependency-injection factory that builds a SessionManager from a Context provider and a
 * ConsumerAccountService provider. It works through an instance's get() or through the static
 * provide method.
 */
package app.service;

import android.content.Context;

import app.consumer.ConsumerAccountService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionManagerFactory implements Factory<SessionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ConsumerAccountService> sessionRepositoryProvider;

  public SessionManagerFactory(
      Provider<Context> contextProvider,
      Provider<ConsumerAccountService> sessionRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  /**
   * Keeps the two providers without resolving them at creation time.
   */
  public static SessionManagerFactory create(Provider<Context> contextProvider,
      Provider<ConsumerAccountService> sessionRepositoryProvider) {
    return new SessionManagerFactory(contextProvider, sessionRepositoryProvider);
  }

  /**
   * Constructs a SessionManager from already-resolved dependencies, so callers need no providers.
   */
  public static SessionManager provide(Context context, ConsumerAccountService sessionRepository) {
    return new SessionManager(context, sessionRepository);
  }

  @Override
  public SessionManager get() {
    // Both providers are resolved anew on each call, so every get yields a fresh SessionManager.
    return provide(contextProvider.get(), sessionRepositoryProvider.get());
  }
}
