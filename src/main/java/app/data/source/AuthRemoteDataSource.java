/*
 * Performs the account calls against AuthApi: sign-in, sign-up, code-based account recovery,
 * password change with a bearer token, and token refresh. Each method builds a request object from
 * its arguments and calls the API under the given account id. In every method except
 * recoverAccountV2, failures are rewritten first through networkErrorMapper and then through
 * authErrorMapper, using a handler chosen for that operation. The Context is held only to build
 * those handlers.
 */
package app.data.source;

import android.content.Context;

import app.network.AuthApi;

import com.annimon.stream.function.BiFunction;

import app.errors.AppException;
import app.errors.PasswordRecoveryErrors;
import app.errors.SignInErrors;
import app.errors.SignUpErrors;
import app.errors.TokenErrors;

import io.jalrivik.basic.rest.domain.ConsumerNotificationChannel;
import io.jalrivik.basic.rest.request.RecoverAccountRequest;
import io.jalrivik.basic.rest.request.RecoverAccountRequestV2;
import io.jalrivik.basic.rest.request.SignInRequest;
import io.jalrivik.basic.rest.request.SignUpRequest;
import io.jalrivik.basic.rest.request.TokenRefreshRequest;
import io.jalrivik.basic.rest.response.Auth;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.SignInResponse;
import io.jalrivik.basic.rest.response.SignUpResponse;
import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Collections;

import app.errorhandling.ErrorMapper;

import app.auth.Credentials;
import app.auth.UserProfile;

/**
 * Remote data source for authentication.
 * Handles API calls and error mapping.
 */
public class AuthRemoteDataSource {

    private final Context context;
    private final AuthApi authApi;
    private final ErrorMapper networkErrorMapper;
    private final ErrorMapper authErrorMapper;

    public AuthRemoteDataSource(
            Context context,
            AuthApi authApi,
            ErrorMapper networkErrorMapper,
            ErrorMapper authErrorMapper) {
        this.context = context;
        this.authApi = authApi;
        this.networkErrorMapper = networkErrorMapper;
        this.authErrorMapper = authErrorMapper;
    }

    /**
     * Builds a password-grant sign-in request. The notification channel is handed to the builder
     * as given, with no null check, whereas signUp skips it when null.
     */
    public Single<SignInResponse> signIn(String accountId, Credentials c, ConsumerNotificationChannel channel) {
        final SignInRequest signInRequest = SignInRequest.builder()
                .username(c.getUsername())
                .password(c.getPassword())
                .consumerNotificationChannel(channel)
                .grantType("password").build();
        final BiFunction<Throwable, ErrorResponse, AppException> handleError = SignInErrors.signInErrorMapper(context);
        // On failure the network mapper runs first, and its result is emitted as an error. The
        // second step then hands that mapped throwable, together with the sign-in handler, to
        // authErrorMapper.mapResponseError.
        return authApi.signIn(accountId, signInRequest)
                .onErrorResumeNext(e -> Single.error(networkErrorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    public Single<SignUpResponse> signUp(String accountId, Credentials c,
            UserProfile u, ConsumerNotificationChannel channel) {
        SignUpRequest.SignUpRequestBuilder builder = SignUpRequest.builder()
                .firstName(u.getFirstName())
                .lastName(u.getLastName())
                .msisdn(u.getMsisdn())
                .username(c.getUsername())
                .password(c.getPassword())
                .birthday(u.getBirthday())
                .isAgreedToEmailPromotions(u.isAgreedToEmailPromotions())
                .isAgreedForRewardsEnrollment(u.isAgreedForRewardsEnrollment());
        // A non-null channel is wrapped in a one-element immutable list. With null, the channels
        // field is never set on the builder, so SignUpRequest keeps whatever default it has.
        if (channel != null) {
            builder.consumerNotificationChannels(Collections.singletonList(channel));
        }
        final SignUpRequest signUpRequest = builder.build();

        final BiFunction<Throwable, ErrorResponse, AppException> handleError = SignUpErrors.signUpErrorMapper(context);
        return authApi.signUp(accountId, signUpRequest)
                .onErrorResumeNext(e -> Single.error(networkErrorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    /**
     * tokenId is sent as the request's code field, and failures are mapped with the
     * password-recovery handler.
     */
    public Single<SignInResponse> recoverAccount(String accountId, String tokenId, String username, String pass) {
        RecoverAccountRequest recoverAccountRequest = RecoverAccountRequest.builder()
                .code(tokenId).username(username).password(pass).build();
        BiFunction<Throwable, ErrorResponse, AppException> handleError =
                PasswordRecoveryErrors.recoveryErrorMapper(context);
        return authApi.recoverAccount(accountId, recoverAccountRequest)
                .onErrorResumeNext(e -> Single.error(networkErrorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }

    public Completable recoverAccountV2(String accountId, String aiToken, String password) {
        // The raw token gets the "Bearer " prefix here, so it must be passed without one. For
        // example, abc becomes "Bearer abc".
        String token = "Bearer " + aiToken;
        RecoverAccountRequestV2 recoverAccountRequest = RecoverAccountRequestV2.builder()
                .newPassword(password).build();
        // The Completable from changePassword is returned directly, so failures reach the caller
        // as the API emits them, without either mapper.
        return authApi.changePassword(accountId, token, recoverAccountRequest);
    }

    /**
     * Requests a new token with grant type refresh_token, authorizing with the same "Bearer
     * "-prefixed form as recoverAccountV2. Failures are mapped with the token handler.
     */
    public Single<Auth> refreshToken2(String accountId, String aiToken, String refreshToken) {
        String token = "Bearer " + aiToken;
        TokenRefreshRequest tokenRefreshRequest = TokenRefreshRequest.builder()
                .refreshToken(refreshToken)
                .grantType("refresh_token").build();
        BiFunction<Throwable, ErrorResponse, AppException> handleError =
                TokenErrors.tokenErrorMapper(context);
        return authApi.refreshToken(accountId, token, tokenRefreshRequest)
                .onErrorResumeNext(e -> Single.error(networkErrorMapper.mapError(e)))
                .onErrorResumeNext(e -> Single.error(authErrorMapper.mapResponseError(e, handleError)));
    }
}
