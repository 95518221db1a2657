/*
 * Manages the signed-in consumer's account: terms, profile, password, verification and deletion.
 * Remote calls carry the auth token or the business id from settings. Successful responses are
 * merged into the stored SessionAccount through doOnSuccess/doOnComplete hooks. clearSession wipes
 * several local stores, and deleteAccount runs it after the remote call completes. The two has...
 * checks read the session store without any network call.
 */
package app.consumer;

import android.text.TextUtils;

import com.google.gson.JsonArray;

import app.data.source.ConsumerApi;
import app.data.source.SessionManager;
import app.data.source.SettingsLocalDataSource;

import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.request.ChangePasswordRequest;
import io.jalrivik.basic.rest.request.ConsumerDeactivateRequest;
import io.jalrivik.basic.rest.request.UpdateConsumerTermsRequest;
import io.jalrivik.basic.rest.response.CofManagementLinkResponse;
import io.jalrivik.basic.rest.response.ConsumerTermsResponse;
import io.jalrivik.basic.rest.response.EmailVerificationResponse;
import io.jalrivik.basic.rest.response.MobileNumberVerificationResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

public class ConsumerAccountService {

    /**
     * Holds the SessionAccount and the session flags updated after remote calls.
     */
    private final SessionManager accountStore;
    private final ConsumerApi consumerApi;
    private final SettingsLocalDataSource sessionManager;

    public ConsumerAccountService(SessionManager accountStore, ConsumerApi consumerApi, SettingsLocalDataSource sessionManager) {
        this.accountStore = accountStore;
        this.consumerApi = consumerApi;
        this.sessionManager = sessionManager;
    }

    /**
     * Returns a boxed Boolean so it can serve as the mapping function for the Optional in
     * hasStoredDeviceId.
     */
    private static Boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Read-modify-write: if the store returns a null account this throws, and because it runs
     * inside doOnSuccess the Single then errors.
     */
    private void updateAgreedTerms(ConsumerTermsResponse result) {
        SessionAccount sessionAccount = accountStore.getSessionAccount();
        sessionAccount.setAgreedToLatestTerms(result.isUpdatedToLatest());
        accountStore.saveSessionAccount(sessionAccount);
    }

    public Single<ConsumerTermsResponse> fetchConsumerTerms() {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.getConsumerTerms(authToken);
    }

    /**
     * Copies only these five fields and keeps every other field of the stored account as it was.
     */
    private void updateConsumerAccount(ConsumerUserEntry result) {
        SessionAccount sessionAccount = accountStore.getSessionAccount();
        sessionAccount.setFirstName(result.getFirstName());
        sessionAccount.setLastName(result.getLastName());
        sessionAccount.setMsisdn(result.getMsisdn());
        sessionAccount.setBirthday(result.getBirthday());
        sessionAccount.setAgreedToEmailPromotions(result.isAgreedToEmailPromotions());
        accountStore.saveSessionAccount(sessionAccount);
    }

    public Single<ConsumerTermsResponse> updateConsumerTerms(UpdateConsumerTermsRequest request) {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.updateConsumerTerms(authToken, request)
                .doOnSuccess(result -> updateAgreedTerms(result));
    }

    /**
     * Sets the push flag to true, with no condition.
     */
    private void markEmailVerified() {
        accountStore.setPushEnabled(true);
    }

    /**
     * Sets the biometric flag to true once the remote change completes.
     */
    private void markMobileVerified() {
        accountStore.setBiometricEnabled(true);
    }

    public Completable changePassword(ChangePasswordRequest request) {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.changePassword(authToken, request);
    }

    public Single<ConsumerUserEntry> deactivateConsumer(ConsumerDeactivateRequest request) {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.deactivateConsumer(authToken, request);
    }

    /**
     * The business selection is reset before the token is read, so the value copied into
     * saveCurrencyCode is the one present after that reset.
     */
    public void clearSession() {
        accountStore.clearLocalData();
        accountStore.clearCart();
        accountStore.clearTemporaryData();
        accountStore.clearAuthData();
        accountStore.clearUserPreferences();
        sessionManager.resetBusinessSelection();
        String code = sessionManager.getAuthToken();
        sessionManager.saveCurrencyCode(code);
    }

    /**
     * Sends the business id rather than the auth token, unlike most calls here.
     */
    public Single<CofManagementLinkResponse> getCofManagementLink() {
        String businessId = sessionManager.getSelectedBusinessId();
        return consumerApi.getCofManagementLink(businessId);
    }

    public Single<EmailVerificationResponse> verifyEmail(String email) {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.verifyEmail(authToken, email);
    }

    public Single<MobileNumberVerificationResponse> verifyMobileNumber(String msisdn) {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.verifyMobileNumber(authToken, msisdn);
    }

    public Single<ConsumerUserEntry> fetchConsumerAccount() {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.getConsumerUser(authToken)
                .doOnSuccess(result -> updateConsumerAccount(result));
    }

    /**
     * An empty Optional from the store counts as not logged in.
     */
    public boolean hasValidSession() {
        return accountStore.isLoggedIn().orElse(false);
    }

    /**
     * True only when a token exists and is non-empty; null and "" both give false.
     */
    public boolean hasStoredDeviceId() {
        return accountStore
                .getAuthToken()
                .map(ConsumerAccountService::isNotEmpty)
                .orElse(false);
    }

    /**
     * Local data is cleared only after the remote call completes; on error nothing is wiped.
     */
    public Completable deleteAccount() {
        String businessId = sessionManager.getSelectedBusinessId();
        return consumerApi.clearConsumerToken(businessId)
                .doOnComplete(this::clearSession);
    }

    /**
     * The JSON array is forwarded untouched, and the returned entry refreshes the stored account.
     */
    public Single<ConsumerUserEntry> updateAccountFromPayload(JsonArray payload) {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.updateConsumerAttributes(authToken, payload)
                .doOnSuccess(result -> updateConsumerAccount(result));
    }

    public Completable confirmEmailVerification(String token) {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.requestEmailChange(authToken, token)
                .doOnComplete(this::markEmailVerified);
    }

    /**
     * Completion sets the biometric flag; a failure leaves it unchanged.
     */
    public Completable confirmMobileVerification(String payload) {
        String authToken = sessionManager.getAuthToken();
        return consumerApi.requestMobileChange(authToken, payload)
                .doOnComplete(this::markMobileVerified);
    }

}
