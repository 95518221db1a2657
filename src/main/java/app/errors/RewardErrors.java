/*
 * Builds order-ID reward errors, all as GenericError instances in the REW-E series, plus a mapper
 * for server codes E9000 to E9003. The mapper lambda captures the Context, does not pass the
 * throwable on, and falls back to genericRewardError for any other code, so none of these errors
 * carries a cause.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

public class RewardErrors {

    // ---- Order association ----

    public static AppException orderIdRequiredError(Context appContext) {
        // Returns a fixed English message rather than a localized resource.
        return new GenericError("REW-E-1001", "Please enter your order ID");
    }

    public static AppException orderNotBelongsToUserError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.dialog_box_message_for_order_not_belongs_to_user
                );

        // Reached from server code E9000.
        return new GenericError("REW-E-1002", msg);
    }


    // ---- Mapping logic ----

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    rewardErrorMapper(Context appContext) {
        return (error, response) ->
                mapRewardError(appContext, error, response);
    }

    private static AppException mapRewardError(
            Context appContext,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        // E9000, E9001, E9002 and E9003 give REW-E-1002, REW-E-1004, REW-E-1003 and REW-E-1005
        // respectively; a null code throws NullPointerException.
        switch (code) {

            case "E9000":
                return RewardErrors.orderNotBelongsToUserError(appContext);

            case "E9001":
                return RewardErrors.expiredOrdersError(appContext);

            case "E9002":
                return RewardErrors.orderNotFoundError(appContext);

            case "E9003":
                return RewardErrors.alreadyUsedOrderError(appContext);

            default:
                // Every unmatched code collapses into this one REW-E-1006 error.
                return RewardErrors.genericRewardError(appContext);
        }
    }


    // ---- Order validation ----

    public static AppException expiredOrdersError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.dialog_box_message_for_expired_orders
                );

        // REW-E-1004 comes from E9001, while orderNotFoundError's REW-E-1003 comes from E9002.
        return new GenericError("REW-E-1004", msg);
    }

    public static AppException orderNotFoundError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.dialog_box_message_for_order_not_found
                );

        return new GenericError("REW-E-1003", msg);
    }

    public static AppException alreadyUsedOrderError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.dialog_box_message_for_already_used_orderID
                );

        return new GenericError("REW-E-1005", msg);
    }


    // ---- Generic ----

    public static AppException genericRewardError(Context appContext) {

        String msg =
                appContext.getString(
                        R.string.something_went_wrong_scenario
                );

        // Uses the same resource as CustomerErrors.somethingWentWrongError, but is coded
        // REW-E-1006 and built as a GenericError.
        return new GenericError("REW-E-1006", msg);
    }
}
