/*
 * Builds token and startup errors, all coded TKN-E, so AppException.isTokenError returns true for
 * each of them. The three presence errors use fixed English messages that end with a logout
 * notice. The two startup errors read the same resource and differ only in code. The mapper sends
 * E1005 to TKN-E-1002, and every other code, a null code included, to TKN-E-1001.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

public class TokenErrors {

    // ---- Token presence ----

    public static AppException accessTokenNotFoundError() {
        return new AppException(
                "TKN-E-1004",
                "Access token not found. Logging you out."
        );
    }

    public static AppException refreshTokenNotFoundError() {
        return new AppException(
                "TKN-E-1005",
                "Refresh token not found. Logging you out."
        );
    }

    public static AppException tokenDataNotFoundError() {
        return new AppException(
                "TKN-E-1003",
                "Token data not found. Logging you out."
        );
    }


    // ---- Standalone / startup errors ----

    public static AppException mapStarterError(Context appContext) {

        // Only builds an error: it reads the same resource as standaloneStarterError and differs
        // from it only by code TKN-E-1001.
        String msg = appContext.getString(
                R.string.standalone_starter_screen_error_E1002
        );

        return new AppException("TKN-E-1001", msg);
    }

    public static AppException standaloneStarterError(Context appContext) {

        String msg = appContext.getString(
                R.string.standalone_starter_screen_error_E1002
        );

        return new AppException("TKN-E-1002", msg);
    }


    // ---- Mapping logic ----

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    tokenErrorMapper(Context appContext) {
        return (error, errorResponse) ->
                mapTokenError(appContext, error, errorResponse);
    }

    private static AppException mapTokenError(
            Context appContext,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        // Putting the literal first in equals makes a null code fall through to mapStarterError
        // instead of throwing.
        if ("E1005".equals(errorResponse.getCode())) {
            return TokenErrors.standaloneStarterError(appContext);
        }

        return TokenErrors.mapStarterError(appContext);
    }
}
