/*
 * Dagger factory for AuthService. Each get() draws the remote auth source, the session store and
 * the settings source from their providers and builds a new service through newInstance. The order
 * matters because two arguments are session-related types with confusingly similar names. create()
 * wraps the providers and newInstance() accepts ready instances.
 */
package app.consumer;

import app.data.source.AuthRemoteDataSource;
import app.data.source.SessionManager;
import app.data.source.SettingsLocalDataSource;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AuthServiceFactory implements Factory<AuthService> {
  private final Provider<AuthRemoteDataSource> authApiProvider;

  private final Provider<SessionManager> sessionStoreProvider;

  private final Provider<SettingsLocalDataSource> sessionManagerProvider;

  public AuthServiceFactory(Provider<AuthRemoteDataSource> authApiProvider,
      Provider<SessionManager> sessionStoreProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    this.authApiProvider = authApiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AuthService get() {
    // Order is remote source, SessionManager, then SettingsLocalDataSource, matching the
    // constructor.
    return newInstance(authApiProvider.get(), sessionStoreProvider.get(), sessionManagerProvider.get());
  }

  public static AuthServiceFactory create(Provider<AuthRemoteDataSource> authApiProvider,
      Provider<SessionManager> sessionStoreProvider,
      Provider<SettingsLocalDataSource> sessionManagerProvider) {
    return new AuthServiceFactory(authApiProvider, sessionStoreProvider, sessionManagerProvider);
  }

  public static AuthService newInstance(AuthRemoteDataSource authApi, SessionManager sessionStore,
      SettingsLocalDataSource sessionManager) {
    return new AuthService(authApi, sessionStore, sessionManager);
  }
}
