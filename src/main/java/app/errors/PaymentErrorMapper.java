/*
 * Builds payment-related AppExceptions, mostly PaymentError with PAY codes, and maps server error
 * responses onto them. The general mapper classifies first by HTTP status. A 4xx response is
 * matched on its exact server code, a 5xx response becomes one internal error, and any other
 * status becomes an app-wide internal error. transactionMapper takes a second route that yields
 * the same transaction-failed error for every response. Each mapper keeps the Context it was
 * created with for string lookups.
 */
package app.errors;

import android.content.Context;

import app.function.ResponseErrorMapper;
import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.response.ErrorResponse;

public class PaymentErrorMapper {

    public static AppException aprivaNotSupportedError(Context context) {
        String message = context.getString(R.string.checkout_payment_apriva_not_supported);
        return new PaymentError("PAY-E-1001", message);
    }

    public static AppException aprivaValidationError(Context context) {
        String message = context.getString(R.string.checkout_payment_apriva_validation_error);
        return new PaymentError("PAY-E-1002", message);
    }

    /**
     * Shares the validation-error message with aprivaValidationError, and only the code PAY-E-1003
     * tells the two apart.
     */
    public static AppException aprivaInvalidError(Context context) {
        String message = context.getString(R.string.checkout_payment_apriva_validation_error);
        return new PaymentError("PAY-E-1003", message);
    }

    public static AppException unknownError(Throwable throwable, Context context) {
        String message = context.getString(R.string.internal_error);
        return new PaymentError("PAY-E-1004", message, throwable);
    }

    public static AppException internalError(Context context) {
        String message = context.getString(R.string.internal_error);
        return new PaymentError("PAY-E-1005", message);
    }

    public static AppException transactionFailedError(Context context) {
        String message = context.getString(R.string.failed_to_do_transaction);
        return new PaymentError("PAY-E-1006", message);
    }

    /**
     * Unlike dropOffError, which uses the same message resource, this returns a plain AppException
     * keyed by the raw code E20001.
     */
    public static AppException invalidDropOffError(Context context) {
        String message = context.getString(R.string.invalid_drop_off_number);
        return new AppException("E20001", message);
    }

    public static AppException deliveryGatewayError(Context context) {
        String message = context.getString(R.string.genric_delivery_gateway_error);
        return new PaymentError("E20003", message);
    }

    public static AppException dropOffError(Context context) {
        String message = context.getString(R.string.invalid_drop_off_number);
        return new PaymentError("E20002", message);
    }

    private static AppException mapPaymentError(Context context, Throwable throwable, ErrorResponse response) {
        // The status arrives as a string, and a null or non-numeric value makes parseInt throw
        // NumberFormatException instead of returning a mapped error.
        int statusCode = Integer.parseInt(response.getHttpStatusCode());
        // Example: status 404 with code E6022 gives PAY-E-1002, while status 404 with an unlisted
        // code gives PAY-E-1004 carrying the throwable.
        if (statusCode >= 400 && statusCode <= 499) {
            switch (response.getCode()) {
                case "E6021":
                    return PaymentErrorMapper.aprivaNotSupportedError(context);
                case "E6022":
                    return PaymentErrorMapper.aprivaValidationError(context);
                case "E6023":
                    return PaymentErrorMapper.aprivaInvalidError(context);
                case "E20001":
                    return PaymentErrorMapper.invalidDropOffError(context);
                case "E20002":
                    return PaymentErrorMapper.dropOffError(context);
                case "E20003":
                    return PaymentErrorMapper.deliveryGatewayError(context);
                default:
                    return PaymentErrorMapper.unknownError(throwable, context);
            }
        }
        // A 5xx response ignores its code entirely, so E6021 with status 503 still gives
        // PAY-E-1005.
        if (statusCode >= 500 && statusCode <= 599) {
            return PaymentErrorMapper.internalError(context);
        }
        // Reached for statuses outside both ranges, e.g. 200 or 302.
        return AppException.fromInternalError(throwable, context);
    }

    /**
     * Neither the throwable nor the response is read.
     */
    private static AppException mapTransactionError(Context context, Throwable throwable, ErrorResponse response) {
        return transactionFailedError(context);
    }

    public static ResponseErrorMapper<Throwable, ErrorResponse, AppException> mapper(Context context) {
        return (throwable, response) -> mapPaymentError(context, throwable, response);
    }

    public static ResponseErrorMapper<Throwable, ErrorResponse, AppException> transactionMapper(Context context) {
        return (throwable, response) -> mapTransactionError(context, throwable, response);
    }

}
