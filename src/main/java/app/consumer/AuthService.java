/*
 * Runs sign-in, sign-up, password-reset and token-refresh calls through the remote auth source,
 * each with the current auth token from settings. On success it writes the results into the
 * session store through doOnSuccess/doOnComplete hooks. These hooks run before subscribers see the
 * result, so stored state is already updated when they do. Sign-in and sign-up share one pattern:
 * store a token or the full Auth, then save the account and a verification flag.
 */
package app.consumer;

import android.text.TextUtils;

import app.auth.AuthSession;
import app.auth.Credentials;
import app.auth.UserProfile;

import app.data.source.AuthRemoteDataSource;
import app.data.source.SessionManager;
import app.data.source.SettingsLocalDataSource;

import io.jalrivik.basic.rest.domain.ConsumerNotificationChannel;
import io.jalrivik.basic.rest.response.Auth;
import io.jalrivik.basic.rest.response.SignInResponse;
import io.jalrivik.basic.rest.response.SignUpResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

public class AuthService {

    private final AuthRemoteDataSource authApi;
    /**
     * Session state written after auth calls; despite its name, this is a SessionManager.
     */
    private final SessionManager sessionStore;
    /**
     * Settings source, used only to read the auth token sent with each request.
     */
    private final SettingsLocalDataSource sessionManager;

    public AuthService(AuthRemoteDataSource authApi, SessionManager sessionStore,
                       SettingsLocalDataSource sessionManager) {
        this.authApi = authApi;
        this.sessionStore = sessionStore;
        this.sessionManager = sessionManager;
    }

    /**
     * Runs only after a successful reset; if the call fails, the session flags stay as they were.
     */
    private void clearSession() {
        sessionStore.clearSessionFlags();
    }

    /**
     * Stores the access token through saveDeviceId, then user info built from the same Auth; a
     * null Auth throws here.
     */
    private void storeAuth(Auth result) {
        sessionStore.saveDeviceId(result.getAccessToken());
        sessionStore.saveUserInfo(AuthSession.fromAuth(result));
    }

    /**
     * A plain token takes precedence; the full Auth is stored only when the token is null. Only
     * the first warning's code is kept, and an empty warning list stores nothing.
     */
    private void handleSignIn(SignInResponse result) {
        if (result.getToken() != null) {
            sessionStore.saveDeviceId(result.getToken());
        } else {
            storeAuth(result.getAuth());
        }
        sessionStore.saveSessionAccount(result.getAccount());
        // If both verification flags are on, both blocks write the same setting and the email
        // result wins, because it is written last.
        if (sessionStore.isConsumerMsisdnVerificationEnabled()) {
            sessionStore.setBiometricEnabled(result.getAccount().isMsisdnVerified());
        }
        if (sessionStore.isConsumerEmailVerificationEnabled()) {
            sessionStore.setBiometricEnabled(result.getAccount().isEmailVerified());
        }
        if (result.getWarnings() != null && !result.getWarnings().isEmpty()) {
            sessionStore.saveAuthToken(result.getWarnings().get(0).getCode());
        }
    }

    /**
     * Unlike sign-in, this always sets the flag from the msisdn status, checks no feature flags,
     * and ignores warnings.
     */
    private void handleSignUp(SignUpResponse result) {
        if (result.getToken() != null) {
            sessionStore.saveDeviceId(result.getToken());
        } else {
            storeAuth(result.getAuth());
        }
        sessionStore.saveSessionAccount(result.getAccount());
        sessionStore.setBiometricEnabled(result.getAccount().isMsisdnVerified());
    }

    /**
     * Uses the recoverAccount remote call; handleSignIn runs on success, and an exception it
     * throws becomes the Single's error.
     */
    public Single<SignInResponse> signIn(String userName, String password, String context) {
        String authToken = sessionManager.getAuthToken();
        return authApi.recoverAccount(authToken, userName, password, context)
                .doOnSuccess(result -> handleSignIn(result));
    }

    public Completable resetPassword(String userName, String context) {
        String authToken = sessionManager.getAuthToken();
        return authApi.recoverAccountV2(authToken, userName, context)
                .doOnComplete(this::clearSession);
    }

    public Single<SignInResponse> signInWithChannel(Credentials credentials, String token) {
        // TextUtils.isEmpty treats null and "" alike, so either gives a null channel instead of an
        // empty one.
        ConsumerNotificationChannel channel = !TextUtils.isEmpty(token) ? new ConsumerNotificationChannel(token) : null;
        String authToken = sessionManager.getAuthToken();
        return authApi.signIn(authToken, credentials, channel)
                .doOnSuccess(result -> handleSignIn(result));
    }

    public Single<SignUpResponse> signUpWithChannel(Credentials credentials, UserProfile profile, String token) {
        ConsumerNotificationChannel channel = !TextUtils.isEmpty(token) ? new ConsumerNotificationChannel(token) : null;
        String authToken = sessionManager.getAuthToken();
        return authApi.signUp(authToken, credentials, profile, channel)
                        .doOnSuccess(result -> handleSignUp(result));
    }

    /**
     * On success the refreshed Auth replaces the stored access token and user info.
     */
    public Single<Auth> fetchAuth(String userName, String payload) {
        String authToken = sessionManager.getAuthToken();
        return authApi.refreshToken2(authToken, userName, payload)
                .doOnSuccess(auth -> storeAuth(auth));
    }
}
