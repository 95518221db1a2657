package app.errors;

import android.content.Context;

import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

/**
 * Errors for loading the business's stores. The business-level codes reuse BusinessErrorMapper's
 * errors; any other code becomes the generic internal error with the server code in front.
 */
public class StoreErrors {

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    userErrorMapper(Context ctx) {
        return (error, response) -> mapStoreError(ctx, error, response);
    }

    private static AppException mapStoreError(
            Context ctx,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {
        String code = errorResponse.getCode();
        if (code == null) {
            return AppException.fromInternalError(throwable, ctx);
        }
        switch (code) {
            case "E2101":
                return BusinessErrorMapper.businessNotFoundError(ctx);
            case "E2103":
            case "E2110":
                return BusinessErrorMapper.subscriptionExpiredError(ctx);
            case "E2111":
                return BusinessErrorMapper.businessTerminatedError(ctx);
            case "E2115":
                return CheckoutErrorMapper.inactiveBusinessError(ctx);
            default:
                return AppException.fromPrefixedInternalError(code, throwable, ctx);
        }
    }
}
