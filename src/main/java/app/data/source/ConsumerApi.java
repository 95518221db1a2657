/*
 * Turns consumer account calls on app.network.ConsumerApi (terms, deactivation, the card-on-file
 * link, email and mobile verification, the user record, logout and password change) into Singles
 * and Completables with failures rewritten in two stages. Each public method first builds the
 * error mapper for its call from context. It then chains two onErrorResumeNext steps. The first
 * replaces the service's throwable with errorHandler.map(t). The second hands that already mapped
 * throwable, not the original, to fallbackErrorHandler. Success values pass through unchanged, and
 * every field is final, so one instance can build any number of requests.
 */
package app.data.source;

import android.content.Context;

import com.google.gson.JsonArray;

import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.request.ChangePasswordRequest;
import io.jalrivik.basic.rest.request.ConsumerDeactivateRequest;
import io.jalrivik.basic.rest.request.UpdateConsumerTermsRequest;
import io.jalrivik.basic.rest.response.CofManagementLinkResponse;
import io.jalrivik.basic.rest.response.ConsumerTermsResponse;
import io.jalrivik.basic.rest.response.EmailVerificationResponse;
import io.jalrivik.basic.rest.response.MobileNumberVerificationResponse;

import io.jalrivik.basic.rest.response.ErrorResponse;

import app.errors.AppException;
import app.errors.CustomerErrors;
import app.errors.MobileVerificationErrors;
import app.errors.PurchaseMobileErrors;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.errorhandling.ErrorMapper;

/**
 * Wraps the consumer network service. Every failure passes through errorHandler and then
 * fallbackErrorHandler, and most calls also supply a response mapper for the second step.
 */
public class ConsumerApi {

    /**
     * Read only to build the per-call mappers from CustomerErrors, PurchaseMobileErrors and
     * MobileVerificationErrors; it is never passed to the network service.
     */
    private final Context context;
    /**
     * Each public method makes exactly one call on this service and adds nothing but error
     * handling around it.
     */
    private final app.network.ConsumerApi consumerService;
    // Errors are mapped by errorHandler first, then by fallbackErrorHandler.
    private final ErrorMapper errorHandler;
    /**
     * Receives errorHandler's output rather than the network error. All callers use mapWithMessage
     * with their own mapper except clearConsumerToken, which uses plain map.
     */
    private final ErrorMapper fallbackErrorHandler;

    /**
     * No argument is checked here. A null handler would only surface as a NullPointerException
     * when a request fails, because the handlers run inside onErrorResumeNext.
     */
    public ConsumerApi(Context context, app.network.ConsumerApi consumerService,
                       ErrorMapper errorHandler, ErrorMapper fallbackErrorHandler) {
        this.context = context;
        this.consumerService = consumerService;
        this.errorHandler = errorHandler;
        this.fallbackErrorHandler = fallbackErrorHandler;
    }

    /**
     * Returns an error source instead of a value, so onErrorResumeNext keeps the stream failed
     * with the mapped throwable rather than recovering. T is inferred from the Single the helper
     * is attached to.
     */
    private <T> SingleSource<T> onUpdateTermsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    /**
     * The mapper comes from updateConsumerTerms, which builds it once before the chain is
     * assembled. Every failure of one returned Single therefore uses that same mapper instance.
     */
    private <T> SingleSource<T> onUpdateTermsFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    /**
     * Completable counterpart of the Single helpers, needed because the password service call
     * emits no value; the stream still ends in the mapped error.
     */
    private CompletableSource onChangePasswordError(final Throwable t) {
        return Completable.error(errorHandler.map(t));
    }

    /**
     * Applies the user-update mapper passed in by changePassword to the throwable that
     * onChangePasswordError already produced.
     */
    private CompletableSource onChangePasswordFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Completable.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    /**
     * First stage for both terms reads; like every first-stage helper here it ignores the call's
     * mapper.
     */
    private <T> SingleSource<T> onConsumerTermsError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onConsumerTermsFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    private <T> SingleSource<T> onDeactivateConsumerError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onDeactivateConsumerFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    /**
     * Card-on-file link failures start here before the card mapper is applied in the next stage.
     */
    private <T> SingleSource<T> onCofManagementLinkError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onCofManagementLinkFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    private <T> SingleSource<T> onEmailVerificationError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onEmailVerificationFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    private <T> SingleSource<T> onMobileVerificationError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onMobileVerificationFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    /**
     * First stage for getConsumerUser; the strict user mapper is applied only in the fallback
     * stage.
     */
    private <T> SingleSource<T> onGetConsumerUserError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onGetConsumerUserFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    private CompletableSource onClearTokenError(final Throwable t) {
        return Completable.error(errorHandler.map(t));
    }

    /**
     * The only fallback helper in this class without a per-call mapper, so logout errors get no
     * call-specific message.
     */
    private CompletableSource onClearTokenFallbackError(final Throwable t) {
        return Completable.error(fallbackErrorHandler.map(t));
    }

    private <T> SingleSource<T> onUpdateAttributesError(final Throwable t) {
        return Single.error(errorHandler.map(t));
    }

    private <T> SingleSource<T> onUpdateAttributesFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Single.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    /**
     * Completable first stage shared in shape with the mobile-change helper below; only the later
     * mapper differs.
     */
    private CompletableSource onRequestEmailChangeError(final Throwable t) {
        return Completable.error(errorHandler.map(t));
    }

    private CompletableSource onRequestEmailChangeFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Completable.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    private CompletableSource onRequestMobileChangeError(final Throwable t) {
        return Completable.error(errorHandler.map(t));
    }

    private CompletableSource onRequestMobileChangeFallbackError(final ErrorMapper<Throwable, ErrorResponse, AppException> mapper, final Throwable t) {
        return Completable.error(fallbackErrorHandler.mapWithMessage(t, mapper));
    }

    /**
     * Example: if the service fails with e, the subscriber receives
     * fallbackErrorHandler.mapWithMessage(errorHandler.map(e), mapper), where mapper is the
     * session-user mapper built here.
     */
    public Single<ConsumerTermsResponse> getConsumerTerms(String auth) {
        // Built on every call, even when the request later succeeds, because it is created before
        // the chain is assembled.
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = CustomerErrors.sessionUserErrorMapper(context);
        return consumerService.getConsumerTerms(auth)
                .onErrorResumeNext(this::onConsumerTermsError)
                .onErrorResumeNext(t -> onConsumerTermsFallbackError(mapper, t));
    }

    /**
     * On success, emits the user entry the service returns; failures are described through the
     * user-details mapper.
     */
    public Single<ConsumerUserEntry> deactivateConsumer(String auth, ConsumerDeactivateRequest request) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = CustomerErrors.userDetailsErrorMapper(context);
        return consumerService.deactivateConsumer(auth, request)
                .onErrorResumeNext(this::onDeactivateConsumerError)
                .onErrorResumeNext(t -> onDeactivateConsumerFallbackError(mapper, t));
    }

    /**
     * Uses the card error mapper, so link failures are worded through
     * CustomerErrors.cardErrorMapper.
     */
    public Single<CofManagementLinkResponse> getCofManagementLink(String auth) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = CustomerErrors.cardErrorMapper(context);
        return consumerService.getCofManagementLink(auth)
                .onErrorResumeNext(this::onCofManagementLinkError)
                .onErrorResumeNext(t -> onCofManagementLinkFallbackError(mapper, t));
    }

    /**
     * Same two-stage chain as verifyMobileNumber, with a mapper built from context and
     * verificationCode by PurchaseMobileErrors.
     */
    public Single<EmailVerificationResponse> verifyEmail(String auth, String verificationCode) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = PurchaseMobileErrors.verifyNumberMapper(context, verificationCode);
        return consumerService.getEmailVerification(auth)
                .onErrorResumeNext(this::onEmailVerificationError)
                .onErrorResumeNext(t -> onEmailVerificationFallbackError(mapper, t));
    }

    /**
     * The mapper receives verificationCode, and the second stage applies it to the mapped
     * throwable.
     */
    public Single<MobileNumberVerificationResponse> verifyMobileNumber(String auth, String verificationCode) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = MobileVerificationErrors.verifyNumberMapper(context, verificationCode);
        return consumerService.getMobileNumberVerification(auth)
                .onErrorResumeNext(this::onMobileVerificationError)
                .onErrorResumeNext(t -> onMobileVerificationFallbackError(mapper, t));
    }

    /**
     * Uses the strict user mapper instead of the session-user mapper that the terms calls use.
     */
    public Single<ConsumerUserEntry> getConsumerUser(String auth) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = CustomerErrors.strictUserErrorMapper(context);
        return consumerService.getConsumerUser(auth)
                .onErrorResumeNext(this::onGetConsumerUserError)
                .onErrorResumeNext(t -> onGetConsumerUserFallbackError(mapper, t));
    }

    /**
     * Both stages use plain map, so the result is fallbackErrorHandler.map(errorHandler.map(e))
     * with no message mapper.
     */
    public Completable clearConsumerToken(String auth) {
        return consumerService.logout(auth)
                .onErrorResumeNext(this::onClearTokenError)
                .onErrorResumeNext(this::onClearTokenFallbackError);
    }

    /**
     * jsonArray is forwarded unchanged as the update body; on success, emits the user entry the
     * service returns.
     */
    public Single<ConsumerUserEntry> updateConsumerAttributes(String auth, JsonArray jsonArray) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = CustomerErrors.userErrorMapper(context);
        return consumerService.updateConsumerUser(auth, jsonArray)
                .onErrorResumeNext(this::onUpdateAttributesError)
                .onErrorResumeNext(t -> onUpdateAttributesFallbackError(mapper, t));
    }

    /**
     * Completes with no value on success; errors pass through the PurchaseMobileErrors
     * verification mapper.
     */
    public Completable requestEmailChange(String auth, String email) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = PurchaseMobileErrors.verificationErrorMapper(context);
        return consumerService.verifyEmail(auth, email)
                .onErrorResumeNext(this::onRequestEmailChangeError)
                .onErrorResumeNext(t -> onRequestEmailChangeFallbackError(mapper, t));
    }

    /**
     * Mirrors requestEmailChange, but builds its mapper from MobileVerificationErrors.
     */
    public Completable requestMobileChange(String auth, String mobileNumber) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = MobileVerificationErrors.verificationErrorMapper(context);
        return consumerService.verifyMobileNumber(auth, mobileNumber)
                .onErrorResumeNext(this::onRequestMobileChangeError)
                .onErrorResumeNext(t -> onRequestMobileChangeFallbackError(mapper, t));
    }

    /**
     * Shares the session-user mapper with getConsumerTerms, so both terms calls describe errors
     * the same way.
     */
    public Single<ConsumerTermsResponse> updateConsumerTerms(String auth, UpdateConsumerTermsRequest updateConsumerTermsRequest) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = CustomerErrors.sessionUserErrorMapper(context);
        return consumerService.acceptConsumerTerms(auth, updateConsumerTermsRequest)
                .onErrorResumeNext(this::onUpdateTermsError)
                .onErrorResumeNext(t -> onUpdateTermsFallbackError(mapper, t));
    }

    /**
     * Completable because the service call emits no value; failures use the user-update mapper.
     */
    public Completable changePassword(String auth, ChangePasswordRequest request) {
        final ErrorMapper<Throwable, ErrorResponse, AppException> mapper = CustomerErrors.userUpdateErrorMapper(context);
        return consumerService.changePassword(auth, request)
                .onErrorResumeNext(this::onChangePasswordError)
                .onErrorResumeNext(t -> onChangePasswordFallbackError(mapper, t));
    }
}
