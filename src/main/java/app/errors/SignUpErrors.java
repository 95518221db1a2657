/*
 * Builds sign-up errors in the SI-E series: field checks that need no server response, plus a
 * mapper for server codes. The mapper lambda captures the Context and switches on the response
 * code. E1102, E1103, E1114 and E1201 get specific errors, and all other codes become
 * defaultSignUpError, the only error in this class that keeps the throwable as cause. The
 * factories are ordered alphabetically, not by code.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

public final class SignUpErrors {

    // ---- Mapping logic ----

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    signUpErrorMapper(Context appContext) {
        return (error, errorResponse) ->
                mapSignUpError(appContext, error, errorResponse);
    }

    private static AppException mapSignUpError(
            Context appContext,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        // A null code throws NullPointerException here instead of reaching the default branch.
        switch (code) {

            case "E1102":
                return SignUpErrors.alreadyHaveAccountError(appContext);

            case "E1103":
                return SignUpErrors.msisdnAlreadyExistsError(appContext);

            case "E1114":
                return SignUpErrors.msisdnInvalidError(appContext);

            case "E1201":
                // This is the only branch that needs no Context, because its message is a fixed
                // literal.
                return SignUpErrors.incorrectCredentialsError();

            default:
                return SignUpErrors.defaultSignUpError(
                        appContext,
                        throwable
                );
        }
    }


    // ---- Input validation ----

    public static AppException alreadyHaveAccountError(Context appContext) {

        String msg = appContext.getString(
                R.string.already_have_account
        );

        // SI-E-1009, reached from server code E1102.
        return new AppException("SI-E-1009", msg);
    }

    public static AppException birthdayEmptyError(Context appContext) {

        String msg = appContext.getString(
                R.string.signup_birthday_empty_error_message
        );

        // SI-E-1012 and SI-E-1013 separate an empty birthday from an invalid one; no mapper in
        // this class returns either.
        return new AppException("SI-E-1012", msg);
    }

    public static AppException birthdayInvalidError(Context appContext) {

        String msg = appContext.getString(
                R.string.birthday_invalid
        );

        return new AppException("SI-E-1013", msg);
    }

    public static AppException emailDuplicateError(Context appContext) {

        // Reads the same resource as emailEmptyError, so the two differ only in code, SI-E-1006
        // versus SI-E-1002.
        String msg = appContext.getString(
                R.string.signup_email_empty_error_message
        );

        return new AppException("SI-E-1006", msg);
    }

    public static AppException emailEmptyError(Context appContext) {

        String msg = appContext.getString(
                R.string.signup_email_empty_error_message
        );

        return new AppException("SI-E-1002", msg);
    }

    public static AppException emailNotAllowedError(Context appContext) {

        String msg = appContext.getString(
                R.string.email_not_allowed
        );

        // SI-E-1015 is the highest code in this class; like the other field checks, no mapper in
        // this class returns it.
        return new AppException("SI-E-1015", msg);
    }

    public static AppException incorrectCredentialsError() {

        // Uses fixed English text rather than a resource, so the message is not localized.
        return new AppException(
                "SI-E-1008",
                "Username or password was incorrect."
        );
    }

    public static AppException msisdnAlreadyExistsError(Context appContext) {

        String msg = appContext.getString(
                R.string.msisdn_already_exists
        );

        // Uses the same resource as CustomerErrors.msisdnAlreadyExistsError; here the code is
        // SI-E-1010.
        return new AppException("SI-E-1010", msg);
    }

    public static AppException msisdnEmptyError(Context appContext) {

        String msg = appContext.getString(
                R.string.signup_msisdn_empty_error_message
        );

        return new AppException("SI-E-1005", msg);
    }

    public static AppException msisdnInvalidError(Context appContext) {

        String msg = appContext.getString(
                R.string.msisdn_invalid
        );

        // Reached from server code E1114.
        return new AppException("SI-E-1011", msg);
    }

    public static AppException nameEmptyError(Context appContext) {

        String msg = appContext.getString(
                R.string.signup_name_empty_error_message
        );

        // SI-E-1001, the lowest code in this class, is the empty-name check.
        return new AppException("SI-E-1001", msg);
    }

    public static AppException passwordEmptyError(Context appContext) {

        String msg = appContext.getString(
                R.string.signup_password_empty_error_message
        );

        // SI-E-1003 (empty password) and SI-E-1004 (weak password) are both field checks that need
        // no server response.
        return new AppException("SI-E-1003", msg);
    }

    public static AppException passwordWeakError(Context appContext) {

        String msg = appContext.getString(
                R.string.signup_password_weak_message
        );

        return new AppException("SI-E-1004", msg);
    }


    // ---- Generic ----

    public static AppException defaultSignUpError(
            Context appContext,
            Throwable throwable
    ) {

        String msg = appContext.getString(
                R.string.sign_up_default_error_message
        );

        // The throwable is passed to super, so the original failure stays reachable through
        // getCause.
        return new AppException(
                "SI-E-1014",
                msg,
                throwable
        );
    }
}
