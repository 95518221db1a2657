/*
 * A Dagger factory for TokenAuthInterceptor that resolves its SessionManager through the injected
 * provider.
 */
package app.network;

import app.data.source.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenAuthInterceptorFactory implements Factory<TokenAuthInterceptor> {
  private final Provider<SessionManager> tokenStoreProvider;

  public TokenAuthInterceptorFactory(Provider<SessionManager> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }
  public static TokenAuthInterceptorFactory create(
          Provider<SessionManager> tokenStoreProvider) {
    return new TokenAuthInterceptorFactory(tokenStoreProvider);
  }

  public static TokenAuthInterceptor newInstance(SessionManager store) {
    return new TokenAuthInterceptor(store);
  }

  @Override
  public TokenAuthInterceptor get() {
    // Each get call asks the provider again and builds a new interceptor.
    return newInstance(tokenStoreProvider.get());
  }
}
