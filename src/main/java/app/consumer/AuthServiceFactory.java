package app.consumer;

import app.data.source.AuthRemoteDataSource;
import app.data.source.SessionManager;
import app.data.source.SettingsLocalDataSource;

import a8.b_2;
import wa.a_2;

/**
 * Each get() builds a new AuthService from the three providers; nothing is cached here.
 */
public final class AuthServiceFactory implements b_2<AuthService> {
  private final a_2<AuthRemoteDataSource> authApiProvider;

  private final a_2<SessionManager> sessionStoreProvider;

  private final a_2<SettingsLocalDataSource> sessionManagerProvider;

  public AuthServiceFactory(a_2<AuthRemoteDataSource> authApiProvider,
      a_2<SessionManager> sessionStoreProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    this.authApiProvider = authApiProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AuthService get() {
    return newInstance(authApiProvider.get(), sessionStoreProvider.get(), sessionManagerProvider.get());
  }

  public static AuthServiceFactory create(a_2<AuthRemoteDataSource> authApiProvider,
      a_2<SessionManager> sessionStoreProvider,
      a_2<SettingsLocalDataSource> sessionManagerProvider) {
    return new AuthServiceFactory(authApiProvider, sessionStoreProvider, sessionManagerProvider);
  }

  /**
   * Argument order must match the AuthService constructor: remote source, session store, settings
   * source.
   */
  public static AuthService newInstance(AuthRemoteDataSource authApi, SessionManager sessionStore,
      SettingsLocalDataSource sessionManager) {
    return new AuthService(authApi, sessionStore, sessionManager);
  }
}
