/*
 * Builds business-status AppExceptions with BIS codes and maps business-related server error
 * responses onto them. Several messages are format strings that take the app_name resource, so the
 * shown text names the app. businessErrorMapper wraps mapBusinessError in a ResponseErrorMapper
 * that keeps the Context for string lookups.
 */
package app.errors;

import android.content.Context;

import app.function.ResponseErrorMapper;
import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.response.ErrorResponse;

public class BusinessErrorMapper {

    public static AppException subscriptionExpiredError(Context context) {
        String appName = context.getString(R.string.app_name);
        String message = String.format(context.getString(R.string.standalone_starter_screen_error_subscription_expired_1), appName);
        return new AppException("BIS-E-1001", message);
    }

    public static AppException businessTerminatedError(Context context) {
        String appName = context.getString(R.string.app_name);
        String message = String.format(context.getString(R.string.business_terminated_message), appName);
        return new AppException("BIS-E-1004", message);
    }

    public static AppException starterScreenError(Context context) {
        String message = context.getString(R.string.standalone_starter_screen_error_500);
        return new AppException("BIS-E-1002", message);
    }

    public static AppException appUpdateError(Context context) {
        String appName = context.getString(R.string.app_name);
        String message = String.format(context.getString(R.string.app_update_message), appName);
        return new AppException("BIS-E-1003", message);
    }

    public static AppException businessNotFoundError(Context context) {
        String message = context.getString(R.string.business_not_found_error_message);
        return new AppException("BIS-E-1005", message);
    }


    /**
     * Matches the exact server code, and E2103 and E2110 share the subscription-expired result.
     * The throwable is never read here, so no result keeps the original cause.
     */
    private static AppException mapBusinessError(Context context, Throwable throwable, ErrorResponse response) {
        switch (response.getCode()) {
            case "E2103":
            case "E2110":
                return BusinessErrorMapper.subscriptionExpiredError(context);
            case "E2111":
                return BusinessErrorMapper.businessTerminatedError(context);
        }
        // Every other code, including an unknown one, becomes the generic starter-screen error
        // BIS-E-1002.
        return BusinessErrorMapper.starterScreenError(context);
    }

    public static ResponseErrorMapper<Throwable, ErrorResponse, AppException> businessErrorMapper(Context context) {
        return (throwable, response) -> mapBusinessError(context, throwable, response);
    }
}
