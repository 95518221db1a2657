/*
 * Builds password-recovery errors in the PRC-E series: two input-validation errors and a mapper
 * for server responses. The mapper lambda captures the Context, switches on the response code and
 * returns a new error on each call. Unknown codes become the GEN-E-5001 internal error, with the
 * throwable kept as cause.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

public class PasswordRecoveryErrors {

    // ---- Input validation ----

    public static AppException emptyPasswordError(Context ctx) {

        String msg =
                ctx.getString(
                        R.string.recover_account_empty_password
                );

        return new AppException("PRC-E-1001", msg);
    }

    public static AppException mismatchPasswordError(Context ctx) {

        String msg =
                ctx.getString(
                        R.string.recover_account_mismatch_password
                );

        return new AppException("PRC-E-1002", msg);
    }


    // ---- Mapping logic ----

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    recoveryErrorMapper(Context appContext) {
        return (error, errorResponse) ->
                mapRecoveryError(appContext, error, errorResponse);
    }

    private static AppException mapRecoveryError(
            Context appContext,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        // E1001 maps to invalidLoginError (PRC-E-1004) and E1101 to consumerNotFoundError
        // (PRC-E-1003); a null code throws NullPointerException from the switch.
        switch (code) {

            case "E1001":
                return PasswordRecoveryErrors.invalidLoginError(appContext);

            case "E1101":
                return PasswordRecoveryErrors.consumerNotFoundError(appContext);

            default:
                return AppException.fromInternalError(
                        throwable,
                        appContext
                );
        }
    }

    public static AppException consumerNotFoundError(Context ctx) {

        String msg =
                ctx.getString(
                        R.string.login_consumer_not_found
                );

        // Reads the same resource as SignInErrors.consumerNotFoundError, but carries PRC-E-1003
        // instead of SIN-E-1001.
        return new AppException("PRC-E-1003", msg);
    }

    public static AppException invalidLoginError(Context ctx) {

        String msg =
                ctx.getString(
                        R.string.login_E1002
                );

        // Shares the login_E1002 resource with SignInErrors.invalidCredentialsError, and is
        // reached from server code E1001.
        return new AppException("PRC-E-1004", msg);
    }
}
