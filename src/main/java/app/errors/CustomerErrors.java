/*
 * Builds customer-account and saved-card errors, and supplies ErrorMapper lambdas that turn a
 * server ErrorResponse code into one of them. Each public mapper factory captures the Context and
 * returns a lambda that delegates to a private switch over errorResponse.getCode(); the throwable
 * is never attached. Unmatched codes fall to somethingWentWrongError. Most factories return
 * BasicError, which the return types require to be an AppException subtype;
 * msisdnAlreadyExistsError builds a plain AppException. The mappers differ only in which server
 * codes they recognize.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorResponse;
import app.errorhandling.ErrorMapper;

public class CustomerErrors {


    public static AppException updateUserDetailsRequestError(Context ctx) {
        String msg = ctx.getString(R.string.update_user_details_request_error_message);
        // CU-E-1001 and updateUserDetailsGenericError's CU-E-1002 read one message resource, so
        // only the code tells them apart.
        return new BasicError("CU-E-1001", msg);
    }

    public static AppException passwordMismatchError(Context ctx) {
        String msg = ctx.getString(R.string.password_missmatch_error_message);
        return new BasicError("CU-E-1003", msg);
    }

    public static AppException updateUserDetailsGenericError(Context ctx) {
        String msg = ctx.getString(R.string.update_user_details_request_error_message);
        return new BasicError("CU-E-1002", msg);
    }




    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    userUpdateErrorMapper(Context ctx) {
        // The Context is captured once here and reused each time the lambda maps an error.
        return (error, response) -> mapUserUpdateError(ctx, error, response);
    }

    private static AppException mapUserUpdateError(
            Context ctx,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        // A switch on a String throws NullPointerException when the value is null, so each mapper
        // in this class needs getCode to return a code.
        String code = errorResponse.getCode();

        // E1101 gives CU-E-1001, E1123 gives CU-E-1003 and anything else gives CU-E-1007; the
        // throwable parameter is not used in any branch.
        switch (code) {
            case "E1101":
                return CustomerErrors.updateUserDetailsRequestError(ctx);
            case "E1123":
                return CustomerErrors.passwordMismatchError(ctx);
            default:
                return CustomerErrors.somethingWentWrongError(ctx);

        }
    }

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    cardErrorMapper(Context context) {
        return (error, response) -> mapCardError(context, error, response);
    }

    private static AppException mapCardError(Context ctx, Throwable t, ErrorResponse response) {
        String code = response.getCode();

        // E6207 maps to card not supported (CU-E-1005) and E6201 to card not found (CU-E-1006); t
        // is never attached to the result.
        switch (code) {
            case "E6207":
                return CustomerErrors.cardNotSupportedError(ctx);
            case "E6201":
                return CustomerErrors.cardNotFoundError(ctx);
            default:
                return CustomerErrors.somethingWentWrongError(ctx);
        }
    }

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    userDetailsErrorMapper(Context ctx) {
        return (error, response) -> mapUserDetailsError(ctx, error, response);
    }

    private static AppException mapUserDetailsError(
            Context ctx,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        // This is the same table as mapUserUpdateError, so the two mappers give identical results
        // for every code.
        switch (code) {
            case "E1101":
                return CustomerErrors.updateUserDetailsRequestError(ctx);
            case "E1123":
                return CustomerErrors.passwordMismatchError(ctx);
            default:
                return CustomerErrors.somethingWentWrongError(ctx);
        }
    }

    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    sessionUserErrorMapper(Context ctx) {
        return (error, response) -> mapUserDetailsErrorWithSession(ctx, error, response);
    }

    private static AppException mapUserDetailsErrorWithSession(
            Context ctx,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        // Unlike the user-update mapper, E1123 is not matched here and falls to the generic
        // CU-E-1007 error.
        String code = errorResponse.getCode();

        // E2101 produces the business-not-found error.
        switch (code) {
            case "E1101":
                return CustomerErrors.updateUserDetailsRequestError(ctx);
            case "E2101":
                // The result is built by BusinessErrorMapper, so its code and class come from
                // there rather than the CU-E series.
                return BusinessErrorMapper.businessNotFoundError(ctx);
            default:
                return CustomerErrors.somethingWentWrongError(ctx);
        }
    }


    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    strictUserErrorMapper(Context ctx) {
        return (error, response) -> mapStrictUserError(ctx, error, response);
    }

    private static AppException mapStrictUserError(
            Context ctx,
            Throwable throwable,
            ErrorResponse errorResponse
    ) {

        String code = errorResponse.getCode();

        // Only E1101 is recognized; every other code, E1123 included, yields CU-E-1007.
        switch (code) {
            case "E1101":
                return CustomerErrors.updateUserDetailsRequestError(ctx);
            default:
                return CustomerErrors.somethingWentWrongError(ctx);
        }
    }


    public static ErrorMapper<Throwable, ErrorResponse, AppException>
    userErrorMapper(Context ctx) {
        return (error, response) -> mapUserErrorSwitch(ctx, error, response);
    }

    private static AppException mapUserErrorSwitch(
            Context ctx,
            Throwable t,
            ErrorResponse response
    ) {

        String code = response.getCode();

        // E1103 maps to CU-E-1004, and E10001 maps to CU-E-1002, which shows the same message as
        // E1101's CU-E-1001.
        switch (code) {
            case "E1101":
                return CustomerErrors.updateUserDetailsRequestError(ctx);
            case "E1103":
                return CustomerErrors.msisdnAlreadyExistsError(ctx);
            case "E10001":
                return CustomerErrors.updateUserDetailsGenericError(ctx);
            default:
                return CustomerErrors.somethingWentWrongError(ctx);
        }
    }



    // ---- Card related errors ----

    public static AppException cardNotSupportedError(Context ctx) {

        String msg = ctx.getString(
                R.string.card_on_file_not_supported
        );

        return new BasicError("CU-E-1005", msg);
    }

    public static AppException cardNotFoundError(Context ctx) {

        String msg = ctx.getString(
                R.string.card_on_file_not_found
        );

        return new BasicError("CU-E-1006", msg);
    }


    // ---- User details ----

    public static AppException msisdnAlreadyExistsError(Context ctx) {
        String msg = ctx.getString(R.string.msisdn_already_exists);
        // Built as a plain AppException, unlike the BasicError returned by the other factories in
        // this class. SignUpErrors.msisdnAlreadyExistsError reads the same resource under code
        // SI-E-1010.
        return new AppException("CU-E-1004", msg);
    }


    // ---- Generic ----

    public static AppException somethingWentWrongError(Context ctx) {

        String msg = ctx.getString(
                R.string.something_went_wrong_scenario
        );

        // CU-E-1007 is the fallback of every mapper in this class. RewardErrors.genericRewardError
        // reads the same resource under REW-E-1006.
        return new BasicError("CU-E-1007", msg);
    }
}
