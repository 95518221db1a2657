/*
 * Builds mobile-number verification errors in the MNV-E series, plus two ErrorMapper factories for
 * server responses. verifyNumberMapper captures the phone number so that an E1105 response can
 * name it in the message. verificationErrorMapper switches over codes E1106, E1107, E1108 and
 * E1113. Every server-derived error carries MNV-E-1002, so the code alone cannot separate them;
 * only emptyNumberError uses MNV-E-1001. The fallback errors keep the original throwable as cause,
 * while the specific ones do not.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

public class MobileVerificationErrors {

    // ---- Mapping logic ----

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    verifyNumberMapper(Context appContext, String phone) {
        // phone is fixed when the mapper is created and is used only for the E1105 message.
        return (error, response) ->
                mapExceededOrFallback(appContext, phone, error, response);
    }

    private static AppException mapExceededOrFallback(
            Context appContext,
            String phone,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        // Putting the literal first in equals keeps a null code from throwing. A null code, and
        // every code except E1105, goes to verifySuccessError with the throwable as cause.
        if ("E1105".equals(code)) {
            return MobileVerificationErrors.exceededError(appContext, phone);
        }

        return MobileVerificationErrors.verifySuccessError(appContext, throwable);
    }


    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    verificationErrorMapper(Context appContext) {
        return (error, response) ->
                mapVerificationError(appContext, error, response);
    }

    private static AppException mapVerificationError(
            Context appContext,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        // Here a null code throws NullPointerException from the String switch, unlike
        // mapExceededOrFallback.
        switch (code) {

            case "E1106":
                return MobileVerificationErrors.notValidError(appContext);

            case "E1107":
                return MobileVerificationErrors.mightExpiredError(appContext);

            case "E1108":
                return MobileVerificationErrors.retryExceededError(appContext);

            case "E1113":
                return MobileVerificationErrors.notVerifiedError(appContext);

            // Unrecognized codes keep the throwable as cause; the four matched cases drop it.
            default:
                return MobileVerificationErrors.failedToValidateError(
                        appContext,
                        throwable
                );
        }
    }


    // ---- Verification ----

    public static AppException exceededError(Context appContext, String phoneNumber) {

        // The resource text is used as a String.format pattern with phoneNumber as its only
        // argument, so a literal percent sign in that text would need escaping as %%.
        String msg =
                String.format(
                        appContext.getString(
                                R.string.mobile_number_verification_exceeded
                        ),
                        phoneNumber
                );

        // This is the same MNV-E-1002 code as every other server-side verification error in this
        // class.
        return new AppException("MNV-E-1002", msg);
    }

    public static AppException mightExpiredError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_verification_might_expired
                );

        return new AppException("MNV-E-1002", msg);
    }

    public static AppException retryExceededError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_verification_retry_exceeded
                );

        return new AppException("MNV-E-1002", msg);
    }

    public static AppException notVerifiedError(Context appContext) {

        // Reads the same resource as PurchaseMobileErrors.notVerifiedError; here it is reached
        // from code E1113.
        String msg =
                appContext.getString(
                        R.string.purchase_mobile_number_not_verified_header
                );

        return new AppException("MNV-E-1002", msg);
    }

    public static AppException notValidError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_verification_not_valid
                );

        return new AppException("MNV-E-1002", msg);
    }


    // ---- Input validation ----

    public static AppException emptyNumberError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.purchase_mobile_number_empty_error
                );

        // This is the only MNV-E-1001 error; it needs no server response, and no mapper in this
        // class produces it.
        return new AppException("MNV-E-1001", msg);
    }


    // ---- Generic ----

    public static AppException verifySuccessError(Context appContext, Throwable t) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_retry_verifiy_success
                );

        // Reached from verifyNumberMapper for any code other than E1105, with the throwable kept
        // as cause.
        return new AppException("MNV-E-1002", msg, t);
    }

    public static AppException failedToValidateError(Context appContext, Throwable t) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_failed_to_validate_success
                );

        return new AppException("MNV-E-1002", msg, t);
    }
}
