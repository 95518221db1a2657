/*
 * Turns a server ErrorResponse from an account request into an AppException. mapper returns a
 * ResponseErrorMapper lambda that keeps the Context and sends each failure to mapAccountError.
 * That method matches the response code exactly against three known codes and builds a coded
 * exception with a localized message. Each of the three factories loads the same string resource
 * and differs only in its ANC code.
 */
package app.errors;

import android.content.Context;

import app.function.ResponseErrorMapper;
import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.response.ErrorResponse;

public class AccountErrorMapper {

    public static AppException userDetailsError(Context context) {
        String message = context.getString(R.string.update_user_details_request_error_message);
        return new AppException("ANC-E-1001", message);
    }

    public static AppException invalidUserError(Context context) {
        String message = context.getString(R.string.update_user_details_request_error_message);
        return new AppException("ANC-E-1002", message);
    }

    public static AppException unknownUserError(Context context) {
        String message = context.getString(R.string.update_user_details_request_error_message);
        return new AppException("ANC-E-1003", message);
    }

    private static AppException mapAccountError(Context context, Throwable throwable, ErrorResponse response) {
        switch (response.getCode()) {
            case "E26001":
                return AccountErrorMapper.userDetailsError(context);
            case "E26002":
                return AccountErrorMapper.invalidUserError(context);
            case "E26003":
                return AccountErrorMapper.unknownUserError(context);
        }
        // Any unmatched code, e.g. E26009, falls through to a prefixed internal error that keeps
        // the server code and the original throwable.
        return AppException.fromPrefixedInternalError(response.getCode(), throwable, context);
    }

    public static ResponseErrorMapper<Throwable, ErrorResponse, AppException> mapper(Context context) {
        return (throwable, response) -> mapAccountError(context, throwable, response);
    }
}
