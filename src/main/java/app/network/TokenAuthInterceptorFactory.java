package app.network;

import app.data.source.SessionManager;

import inject.InstanceFactory;

import provider.ValueProvider;

public final class TokenAuthInterceptorFactory implements InstanceFactory<TokenAuthInterceptor> {
  private final ValueProvider<SessionManager> tokenStoreProvider;

  /**
   * Holds a provider rather than a session manager, so resolution happens only when an instance is
   * requested.
   */
  public TokenAuthInterceptorFactory(ValueProvider<SessionManager> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }
  public static TokenAuthInterceptorFactory create(
          ValueProvider<SessionManager> tokenStoreProvider) {
    return new TokenAuthInterceptorFactory(tokenStoreProvider);
  }

  public static TokenAuthInterceptor newInstance(SessionManager store) {
    return new TokenAuthInterceptor(store);
  }

  @Override
  public TokenAuthInterceptor get() {
    // Each call builds a new interceptor.
    return newInstance(tokenStoreProvider.get());
  }
}
