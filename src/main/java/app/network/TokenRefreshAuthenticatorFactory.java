/*
 * A Dagger factory for TokenRefreshAuthenticator that resolves the AuthService and the
 * SessionManager through two injected providers.
 */
package app.network;

import app.consumer.AuthService;
import app.data.source.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenRefreshAuthenticatorFactory implements Factory<TokenRefreshAuthenticator> {

    /**
     * Both providers are stored and only asked for their values when get is called.
     */
    private final Provider<AuthService> authServiceProvider;
    private final Provider<SessionManager> tokenStoreProvider;

    public TokenRefreshAuthenticatorFactory(
            Provider<AuthService> authServiceProvider,
            Provider<SessionManager> tokenStoreProvider
    ) {
        this.authServiceProvider = authServiceProvider;
        this.tokenStoreProvider = tokenStoreProvider;
    }

    public static TokenRefreshAuthenticatorFactory create(
            Provider<AuthService> authServiceProvider,
            Provider<SessionManager> tokenStoreProvider) {
        return new TokenRefreshAuthenticatorFactory(authServiceProvider, tokenStoreProvider);
    }

    /**
     * Takes the dependencies directly, in the same order as the authenticator's constructor.
     */
    public static TokenRefreshAuthenticator newInstance(AuthService authService, SessionManager tokenStore) {
        return new TokenRefreshAuthenticator(authService, tokenStore);
    }

    @Override
    public TokenRefreshAuthenticator get() {
        // Each get call asks both providers again and returns a new authenticator. Because the
        // synchronized lock is per instance, separate authenticators do not wait on each other's
        // refreshes.
        return newInstance(
                authServiceProvider.get(),
                tokenStoreProvider.get()
        );
    }
}
