/*
 * An OkHttp authenticator that runs after an unauthorized response. It reads the stored session,
 * refreshes the tokens when the session has expired, and returns a copy of the failed request
 * carrying the Bearer access token. Missing session data or missing tokens throw TokenErrors
 * exceptions, and a refresh blocks the calling thread until the auth service replies.
 */
package app.network;

import android.text.TextUtils;
import android.util.Log;

import app.consumer.AuthService;
import app.data.source.SessionManager;
import app.errors.TokenErrors;
import app.scheduling.SchedulerProvider;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.Authenticator;

import java.util.Date;

import app.auth.AuthSession;

public class TokenRefreshAuthenticator implements Authenticator {
    private static final String TAG = "u";
    private final AuthService authService;
    private final SessionManager tokenStore;

    public TokenRefreshAuthenticator(AuthService authService, SessionManager tokenStore) {
        this.authService = authService;
        this.tokenStore = tokenStore;
    }

    @Override
    public synchronized Request authenticate(Route route, Response response) {
        Log.w(TAG, "Unauthorized response detected. Attempting auto refresh.");

        // When getUserInfo is empty, the map steps are skipped and orElseThrow raises
        // tokenDataNotFoundError.
        return tokenStore.getUserInfo()
                .map(this::ensureValidToken)
                .map(TokenRefreshAuthenticator::toBearerHeader)
                .map(authHeader -> withAuthHeader(response, authHeader))
                .orElseThrow(TokenErrors::tokenDataNotFoundError);
    }

    private AuthSession ensureValidToken(AuthSession session) {
        boolean isAccessTokenNotFound = TextUtils.isEmpty(session.getAccessToken());
        boolean isRefreshTokenNotFound = TextUtils.isEmpty(session.getRefreshToken());

        // An unexpired session is returned as it is, before either token is checked, and its
        // access token is reused.
        if (isTokenValid(session)) {
            return session;
        }

        // An expired session is refreshed only when both tokens are present; the access token is
        // checked first, so it decides the error when both are missing.
        if (isAccessTokenNotFound) {
            throw TokenErrors.accessTokenNotFoundError();
        }
        if (isRefreshTokenNotFound) {
            throw TokenErrors.refreshTokenNotFoundError();
        }
        return refreshToken(session);
    }

    private boolean isTokenValid(AuthSession session) {
        // An expiry equal to the current instant counts as expired, because after is strict.
        return session.getExpiry().after(new Date());
    }

    private static String toBearerHeader(AuthSession session) {
        return "Bearer " + session.getAccessToken();
    }

    /**
     * header replaces any Authorization value on the failed request, unlike the addHeader calls in
     * the interceptors.
     */
    private static Request withAuthHeader(Response response, String authHeader) {
        return response.request()
                .newBuilder()
                .header("Authorization", authHeader)
                .build();
    }

    // Refreshes the tokens synchronously on the auth service
    private AuthSession refreshToken(AuthSession session) {
        // subscribeOn runs the fetch on the first scheduler, while blockingGet holds the
        // authenticator thread until the result arrives. A failed fetch throws out of
        // authenticate.
        return authService.fetchAuth(session.getAccessToken(), session.getRefreshToken())
                .subscribeOn(SchedulerProvider.getFirstScheduler())
                .map(AuthSession::of)
                .blockingGet();
    }
}
