/*
 * Maps server error responses from checkout and order placement into AppException subtypes, and
 * holds the factories that build them. Three ResponseErrorMapper factories each keep a Context and
 * route to a private map method. The checkout and order mappers first hand any code in the E26
 * family to OrderErrorMapper and then switch on the exact code, while the unsupported-location
 * mapper ignores the response. Most factories read a string resource. PurchaseError results also
 * carry a list of ErrorMessage entries, and two results are PaymentError.
 */
package app.errors;

import android.content.Context;

import app.function.ResponseErrorMapper;
import app.util.CollectionUtils;
import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.response.ErrorMessage;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import java.util.Collections;
import java.util.List;

public class CheckoutErrorMapper {

    private static AppException mapCheckoutError(Context context, Throwable throwable, ErrorResponse response) {
        // The family test runs on the normalized code, but OrderErrorMapper receives the raw code.
        // For example, E26002 stays E26002 and is delegated, whereas E2610 normalizes to E02610
        // and falls through to the switch below.
        if (normalizeErrorCode(response.getCode()).startsWith("E26")) {
            return OrderErrorMapper.fromCode(context, response.getCode(), throwable);
        }
        // Five inventory codes collapse into one PUR-E-1001 result, and codes with no case reach
        // the fallback below.
        switch (response.getCode()) {
            case "E3001":
            case "E3002":
            case "E3003":
            case "E3004":
            case "E3006":
                return CheckoutErrorMapper.inventoryItemNotFoundError(context);
            case "E2115":
                return CheckoutErrorMapper.inactiveBusinessError(context);
            case "E4001":
                return CheckoutErrorMapper.deliveryAreaNotFoundError(context);
            case "E20000":
                return CheckoutErrorMapper.unsupportedAreaError(context);
            case "E20003":
                return CheckoutErrorMapper.gatewayError(context);
        }
        // Unlike the order mapper, an unmatched checkout code keeps the server's own message text
        // and the throwable under PUR-E-1004.
        return unknownError(throwable, response.getMessage());
    }

    private static AppException mapOrderError(Context context, Throwable throwable, ErrorResponse response) {
        if (normalizeErrorCode(response.getCode()).startsWith("E26")) {
            return OrderErrorMapper.fromCode(context, response.getCode(), throwable);
        }
        // The same server code can map differently here than in the checkout mapper. E3001 means
        // screen not found rather than inventory item not found, and E3006 carries the response's
        // error message list into the PurchaseError.
        switch (response.getCode()) {
            case "E2110":
            case "E2111":
            case "E8003":
                return CheckoutErrorMapper.monthlyTransactionExpiredError(context);
            case "E3001":
                return CheckoutErrorMapper.screenNotFoundError(context);
            case "E3004":
                return CheckoutErrorMapper.screenNotDisabledError(context);
            case "E3006":
                return CheckoutErrorMapper.stockError(context, response.getErrorMessages());
            case "E1121":
                return CheckoutErrorMapper.emptyOrderError(context);
            case "E20005":
                return CheckoutErrorMapper.slotFullError(context);
            default:
                // Unmatched order codes discard the server message and become an internal error
                // built from the throwable.
                return AppException.fromInternalError(throwable, context);
        }
    }

    /**
     * Returns the same PUR-E-1010 result for every response, and the throwable and response are
     * not read.
     */
    private static AppException mapUnsupportedLocationError(Context context, Throwable throawable, ErrorResponse response) {
        return unsupportedLocationError(context);
    }

    public static ResponseErrorMapper<Throwable, ErrorResponse, AppException> checkoutErrorMapper(Context context) {
        return (throwable, response) -> mapCheckoutError(context, throwable, response);
    }

    public static ResponseErrorMapper<Throwable, ErrorResponse, AppException> orderErrorMapper(Context context) {
        return (throwable, response) -> mapOrderError(context, throwable, response);
    }

    public static ResponseErrorMapper<Throwable, ErrorResponse, AppException> unsupportedLocationMapper(Context context) {
        return (throwable, response) -> mapUnsupportedLocationError(context, throwable, response);
    }

    /**
     * Returns a PurchaseError with an empty message list, so getErrorMessages on it yields an
     * empty list and not null.
     */
    public static AppException slotFullError(Context context) {
        String message = context.getString(R.string.order_throttling_slot_full_error_message);
        return new PurchaseError("PUR-E-1011", message, Collections.emptyList());
    }

    public static AppException inactiveBusinessError(Context context) {
        String message = context.getString(R.string.business_not_active_message);
        return new AppException("E2115", message);
    }

    public static AppException emptyOrderError(Context context) {
        return new PurchaseError("PUR-E-1009", "", Collections.emptyList());
    }

    /**
     * Takes no Context, and the message is used as given, which on the checkout path is the
     * server's text.
     */
    public static AppException unknownError(Throwable throwable, String message) {
        return new AppException("PUR-E-1004", message, throwable);
    }

    public static AppException screenNotFoundError(Context context) {
        String message = context.getString(R.string.checkout_screen_not_found_error);
        return new PurchaseError("PUR-E-1007", message, Collections.emptyList());
    }

    public static AppException screenNotDisabledError(Context context) {
        String message = context.getString(R.string.checkout_screen_not_disable_error);
        return new PurchaseError("PUR-E-1008", message, Collections.emptyList());
    }

    /**
     * Stores the list it is given; on the order path that is whatever the response's
     * getErrorMessages returned.
     */
    public static AppException stockError(Context context, List<ErrorMessage> errors) {
        String message = context.getString(R.string.checkout_scree_screen_stock_error);
        return new PurchaseError("PUR-E-1006", message, errors);
    }

    public static AppException monthlyTransactionExpiredError(Context context) {
        String messagePart1 = context.getString(R.string.checkout_scree_screen_error_monthly_transaction_expired_1);
        String appName = context.getString(R.string.app_name);
        String messagePart2 = context.getString(R.string.checkout_scree_screen_error_monthly_transaction_expired_2);
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(context);
        // Stays empty when there is no business info or contact number, so the second part is
        // formatted with "".
        String number = "";
        if (businessInfo != null && !CollectionUtils.isEmpty(businessInfo.getContactNumbers())) {
            number = (String) businessInfo.getContactNumbers().get(0);
        }
        // Part one is formatted with the app name and part two with the contact number. The two
        // are then joined with no separator added between them.
        String message = String.format(messagePart1, appName).concat(String.format(messagePart2, number));
        return new PurchaseError("PUR-E-1003", message, Collections.emptyList());
    }

    public static AppException paymentFailedError(Context context) {
        String message = context.getString(R.string.checkout_payment_apriva_payment_failed_message);
        return new AppException("PUR-E-1005", message);
    }

    public static AppException inventoryItemNotFoundError(Context context) {
        String message = context.getString(R.string.checkout_inventory_item_not_found_txt);
        return new AppException("PUR-E-1001", message);
    }

    public static AppException deliveryAreaNotFoundError(Context context) {
        String message = context.getString(R.string.checkout_delivery_area_not_found_txt);
        return new AppException("PUR-E-1002", message);
    }

    public static AppException unsupportedAreaError(Context context) {
        String message = context.getString(R.string.unsupported_deleivery_area);
        return new AppException("E20000", message);
    }

    public static AppException unsupportedLocationError(Context context) {
        String message = context.getString(R.string.chekout_delivery_not_supported_location);
        return new AppException("PUR-E-1010", message);
    }

    public static AppException gatewayError(Context context) {
        String message = context.getString(R.string.genric_delivery_gateway_error);
        // Built as a PaymentError rather than a plain AppException, with the raw server code
        // E20003 as its code.
        return new PaymentError("E20003", message);
    }

    // Pads four-digit codes to five digits so that e.g. E2610 is not taken for an E26xxx code.
    private static String normalizeErrorCode(String errorCode) {
        String prefix = errorCode.split("E")[0];
        // Only "E" followed by digits is padded. Any other code, like EAP0101 or one without E,
        // comes back unchanged.
        if (!errorCode.matches("E\\d+")) {
            return errorCode;
        }
        // Only reached for codes matching E plus digits, so the part after the split is all
        // digits. A digit run too long for int makes parseInt throw NumberFormatException.
        int code = Integer.parseInt(errorCode.split("E")[1]);
        // Only four-digit numbers are padded: E2610 gives E02610, while E999 and E26001 come back
        // unchanged.
        if (code > 999 && code < 10000) {
            return "E" + String.format("%05d", code);
        }
        return errorCode;
    }
}
