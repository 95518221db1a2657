/*
 * Builds mobile-number verification errors in the ENV-E series, with the same structure as
 * MobileVerificationErrors but different server codes. verifyNumberMapper captures the submitted
 * number so that an E1109 response can name it. verificationErrorMapper switches on E1110, E1111,
 * E1112 and E1115. Both classes read the same mobile_number resources, so their messages match
 * while their codes do not.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

public class PurchaseMobileErrors {

    // ---- Mapping logic ----

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    verifyNumberMapper(Context appContext, String number) {
        // number is fixed when the mapper is created and is used only when the response code is
        // E1109.
        return (error, response) ->
                mapExceededOrFallback(appContext, number, error, response);
    }

    private static AppException mapExceededOrFallback(
            Context appContext,
            String number,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        // Putting the literal first in equals makes a null code take the fallback instead of
        // throwing.
        if ("E1109".equals(code)) {
            return PurchaseMobileErrors.exceededError(appContext, number);
        }

        // Every response other than E1109, a null code included, becomes ENV-E-1002 with the
        // throwable as cause.
        return PurchaseMobileErrors.verifySuccessError(appContext, throwable);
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

        // E1110 gives notValidError, E1111 mightExpiredError, E1112 retryExceededError and E1115
        // notVerifiedError; a null code throws NullPointerException.
        switch (code) {

            case "E1110":
                return PurchaseMobileErrors.notValidError(appContext);

            case "E1111":
                return PurchaseMobileErrors.mightExpiredError(appContext);

            case "E1112":
                return PurchaseMobileErrors.retryExceededError(appContext);

            case "E1115":
                return PurchaseMobileErrors.notVerifiedError(appContext);

            default:
                return PurchaseMobileErrors.failedToValidateError(
                        appContext,
                        throwable
                );
        }
    }


    // ---- Verification ----

    public static AppException exceededError(Context appContext, String phoneNumber) {

        // String.format uses the resource text as the pattern and the number as its single
        // argument; if the pattern has no specifier, the extra argument is ignored.
        String msg =
                String.format(
                        appContext.getString(
                                R.string.mobile_number_verification_exceeded
                        ),
                        phoneNumber
                );

        // ENV-E-1002 covers every server-side failure here, so the code alone does not tell the
        // cases apart.
        return new AppException("ENV-E-1002", msg);
    }

    public static AppException mightExpiredError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_verification_might_expired
                );

        return new AppException("ENV-E-1002", msg);
    }

    public static AppException retryExceededError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_verification_retry_exceeded
                );

        return new AppException("ENV-E-1002", msg);
    }

    public static AppException notVerifiedError(Context appContext) {

        // Reads the same resource as MobileVerificationErrors.notVerifiedError, reached here from
        // E1115 instead of E1113.
        String msg =
                appContext.getString(
                        R.string.purchase_mobile_number_not_verified_header
                );

        return new AppException("ENV-E-1002", msg);
    }

    public static AppException notValidError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_verification_not_valid
                );

        return new AppException("ENV-E-1002", msg);
    }


    // ---- Input validation ----

    public static AppException emptyNumberError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.purchase_mobile_number_empty_error
                );

        // This is the only ENV-E-1001 error, and no mapper in this class produces it.
        return new AppException("ENV-E-1001", msg);
    }


    // ---- Generic ----

    public static AppException verifySuccessError(Context appContext, Throwable t) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_retry_verifiy_success
                );

        return new AppException("ENV-E-1002", msg, t);
    }

    public static AppException failedToValidateError(Context appContext, Throwable t) {

        String msg =
                appContext.getString(
                        R.string.mobile_number_failed_to_validate_success
                );

        // This is the fallback of verificationErrorMapper, and it keeps the throwable as cause,
        // unlike the four matched cases.
        return new AppException("ENV-E-1002", msg, t);
    }
}
