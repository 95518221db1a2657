/*
 * Reads and writes the signed-in user's locally stored state through AppPreferences, CartHelper
 * and BusinessHelper, all using the context given at construction. Most methods are one-line
 * delegates. The exceptions are getAuthToken, which combines two stored tokens, and the two
 * verification checks, which consult the stored business info. Clearing is split over six methods
 * that touch different entries and never call each other, so a caller that wants everything
 * removed must call each one it needs.
 */
package app.data.source;

import android.content.Context;

import app.auth.AuthSession;

import com.annimon.stream.Optional;

import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.AppPreferences;

public class SessionManager {

    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    public void clearAuthData() {
        AppPreferences.clearPaypalUsername(context);
    }

    public void clearUserPreferences() {
        AppPreferences.clearReservedRewardsList(context);
    }

    // Token of the stored session, else the stored user token; empty when neither is stored.
    public Optional<String> getAuthToken() {
        // orElse evaluates its argument first, so the user token is read from preferences even
        // when a session token exists. The preferences give "" when no user token is stored.
        return Optional.ofNullable((String) AppPreferences.getAuthToken(context)
                .map(AuthSession::getToken)
                .orElse(AppPreferences.getUserToken(context)))
                .filter(token -> !token.isEmpty());
    }

    /**
     * Returns whatever saveSessionAccount last stored; clearTemporaryData removes that same entry.
     */
    public SessionAccount getSessionAccount() {
        return AppPreferences.getUserAccountDetails(context);
    }

    public Optional<Boolean> isLoggedIn() {
        return AppPreferences.isEmailVerified(context);
    }

    /**
     * Returns the stored AuthSession whose token getAuthToken prefers.
     */
    public Optional<AuthSession> getUserInfo() {
        return AppPreferences.getAuthToken(context);
    }

    /**
     * Returns false when BusinessHelper yields no business info, so the check defaults to off
     * rather than throwing.
     */
    public boolean isConsumerEmailVerificationEnabled() {
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(context);

        if (businessInfo == null)
            return false;

        return businessInfo.isConsumerEmailVerificationEnabled();
    }


    /**
     * Same null guard as the email check, reading the MSISDN flag instead.
     */
    public boolean isConsumerMsisdnVerificationEnabled() {
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(context);

        if (businessInfo == null)
            return false;

        return businessInfo.isConsumerMsisdnVerificationEnabled();
    }

    public void clearCart() {
        CartHelper.resetCart(context);
    }

    public void clearSessionFlags() {
        AppPreferences.clearTempPasswordWarning(context);
    }

    /**
     * Removes both entries that getAuthToken reads from.
     */
    public void clearLocalData() {
        AppPreferences.clearUserToken(context);
        AppPreferences.clearAuthToken(context);
    }

    public void clearTemporaryData() {
        AppPreferences.clearUserAccountDetails(context);
    }

    /**
     * Overwrites the entry read by getSessionAccount and cleared by clearTemporaryData.
     */
    public void saveSessionAccount(SessionAccount sessionAccount) {
        AppPreferences.setUserAccountDetails(context, sessionAccount);
    }

    public void saveAuthToken(String savedToken) {
        AppPreferences.setTempPasswordWarning(context, savedToken);
    }

    /**
     * Writes the session that getUserInfo returns and whose token getAuthToken prefers.
     */
    public void saveUserInfo(AuthSession authSession) {
        AppPreferences.setAuthToken(context, authSession);
    }

    /**
     * Writes the user-token entry, which getAuthToken falls back to when no session is stored.
     */
    public void saveDeviceId(String deviceId) {
        AppPreferences.setUserToken(context, deviceId);
    }

    public void setPushEnabled(boolean b) {
        AppPreferences.setEmailVerified(context, b);
    }

    public void setBiometricEnabled(boolean b) {
        AppPreferences.setMobileNumberVerified(context, b);
    }
}
