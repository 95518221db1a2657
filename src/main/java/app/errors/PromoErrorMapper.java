/*
 * Turns promo-code server errors into PromoError instances with PRM codes and localized messages.
 * Every factory reads its text through the Context that LocaleUtils returns for the language code
 * stored in AppPreferences, not from the given Context directly. promoErrorMapper keeps the
 * Context in a ResponseErrorMapper that calls mapPromoError. That method matches the exact server
 * code and falls back to a default error.
 */
package app.errors;

import android.content.Context;

import app.function.ResponseErrorMapper;
import app.util.AppPreferences;
import app.util.LocaleUtils;
import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.response.ErrorResponse;

public class PromoErrorMapper {

    /**
     * The only factory that keeps the throwable as the cause, and it serves as the fallback for
     * every unmatched promo code.
     */
    public static AppException promoDefaultError(Context context, Throwable throwable) {
        // The given Context serves only as input to the preference read and the LocaleUtils call,
        // and the string comes from the returned Context.
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_default_error);
        return new PromoError("PRM-E-1009", message, throwable);
    }

    /**
     * Message text only: neither this factory nor the other specific promo factories attach a
     * throwable, so the mapped result holds no cause.
     */
    public static AppException promoMinimumAmountError(Context context) {
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_minimum_amount);
        return new PromoError("PRM-E-1001", message);
    }

    public static AppException promoNotYetStartedError(Context context) {
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_not_yet_started);
        return new PromoError("PRM-E-1002", message);
    }

    public static AppException promoNotAvailableError(Context context) {
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_not_available);
        return new PromoError("PRM-E-1003", message);
    }

    public static AppException promoNotEligibleError(Context context) {
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_not_eligible);
        return new PromoError("PRM-E-1004", message);
    }

    public static AppException promoProductsUnavailableError(Context context) {
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_products_not_available);
        return new PromoError("PRM-E-1005", message);
    }

    public static AppException promoInvalidCodeError(Context context) {
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_invalid_code_error);
        return new PromoError("PRM-E-1006", message);
    }

    public static AppException promoExpiredError(Context context) {
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_expired_error);
        return new PromoError("PRM-E-1008", message);
    }

    public static AppException promoAlreadyUsedError(Context context) {
        String message = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_promo_code_already_used_error);
        return new PromoError("PRM-E-1007", message);
    }

    /**
     * Codes are matched exactly. EAP0101, for example, yields PRM-E-1007 and drops the throwable.
     */
    private static AppException mapPromoError(Context context, Throwable throwable, ErrorResponse response) {
        switch (response.getCode()) {
            case "EAP0112":
                return promoMinimumAmountError(context);
            case "EAP0105":
                return promoNotYetStartedError(context);
            case "EAP0106":
                return promoNotAvailableError(context);
            case "EAP0107":
                return promoNotEligibleError(context);
            case "EAP0110":
                return promoProductsUnavailableError(context);
            case "EAP0103":
                return promoInvalidCodeError(context);
            case "EAP0104":
                return promoExpiredError(context);
            case "EAP0101":
                return promoAlreadyUsedError(context);
        }
        // Any code not listed above, such as EAP0199 or a non-promo code, lands here with
        // PRM-E-1009.
        return promoDefaultError(context, throwable);
    }


    /**
     * Each call returns a new lambda, and the throwable it receives reaches the result only on the
     * fallback path.
     */
    public static ResponseErrorMapper<Throwable, ErrorResponse, AppException> promoErrorMapper(Context context) {
        return (throwable, response) -> mapPromoError(context, throwable, response);
    }
}
