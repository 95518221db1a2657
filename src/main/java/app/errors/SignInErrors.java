/*
 * Maps sign-in failure responses to errors: E1001 to invalid credentials (SIN-E-1002), E1101 to
 * consumer not found (SIN-E-1001), and any other code to an internal error prefixed with that
 * code.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

public class SignInErrors {

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    signInErrorMapper(Context appContext) {
        return (error, errorResponse) ->
                mapSignInError(appContext, error, errorResponse);
    }

    private static AppException mapSignInError(
            Context appContext,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        switch (code) {

            case "E1001":
                return SignInErrors.invalidCredentialsError(appContext);

            case "E1101":
                return SignInErrors.consumerNotFoundError(appContext);

            default:
                // Example: code E1999 yields GEN-E-5001 with the message "E1999 : " plus the
                // internal_error text, and the throwable as cause. A null code has already thrown
                // at the switch.
                return AppException.fromPrefixedInternalError(
                        errorResponse.getCode(),
                        throwable,
                        appContext
                );
        }
    }

    public static AppException consumerNotFoundError(Context appContext) {

        String msg = appContext.getString(
                R.string.login_consumer_not_found
        );

        return new AppException("SIN-E-1001", msg);
    }


    public static AppException invalidCredentialsError(Context appContext) {

        String msg = appContext.getString(
                R.string.login_E1002
        );

        // The suffix in the resource name differs from the server code E1001 that selects this
        // error.
        return new AppException("SIN-E-1002", msg);
    }
}
