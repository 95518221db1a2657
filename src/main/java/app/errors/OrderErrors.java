/*
 * Translates an order failure code into an AppException whose code is that same server code, for
 * example E26403, rather than a new app-side code. mapOrderError takes the code as a plain String,
 * not an ErrorResponse, so the caller must extract the code first. Each known case pairs one
 * string resource with AppException.create, which keeps the throwable as cause. Any unrecognized
 * code becomes the generic GEN-E-5001 internal error.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class OrderErrors {

    /**
     * code must not be null, because the String switch throws NullPointerException on null instead
     * of reaching the default.
     */
    public static AppException mapOrderError(
            Context appContext,
            String code,
            Throwable throwable
    ) {

        // Two ranges are handled, E26401 to E26405 and E26501 to E26510. A code outside both, such
        // as E26406, falls through to the default.
        switch (code) {

            case "E26401":
                // create takes its arguments as cause, message, code, the reverse of the
                // code-first order of the AppException constructors.
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.store_closed_error
                        ),
                        "E26401"
                );

            // The returned code repeats the case label, so getDisplayMessage shows the message
            // followed by (E26402).
            case "E26402":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.total_mismatch_error
                        ),
                        "E26402"
                );

            case "E26403":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.invalid_order_time_error
                        ),
                        "E26403"
                );

            case "E26404":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.delivery_disabled_error
                        ),
                        "E26404"
                );

            case "E26405":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.order_type_disabled_error
                        ),
                        "E26405"
                );

            // E26501 begins the second range; each case below follows the same create pattern with
            // its own resource.
            case "E26501":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.unsynced_item_error
                        ),
                        "E26501"
                );

            case "E26502":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.delivery_charge_key_not_configured
                        ),
                        "E26502"
                );

            case "E26503":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.tender_id_not_configured
                        ),
                        "E26503"
                );

            case "E26504":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.location_api_key_not_configured
                        ),
                        "E26504"
                );

            case "E26505":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.location_api_key_not_valid
                        ),
                        "E26505"
                );

            // Every message comes from getString on appContext, so it follows the app's resource
            // configuration, unlike the fixed English text in HttpErrors.
            case "E26506":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.promo_code_adjustment_not_configured
                        ),
                        "E26506"
                );

            case "E26507":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.dine_in_room_id_not_configured
                        ),
                        "E26507"
                );

            case "E26508":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.invalid_adjustment_id_available
                        ),
                        "E26508"
                );

            case "E26509":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.partner_authentication_key_not_valid
                        ),
                        "E26509"
                );

            // E26507 and E26510 read different resources, so the two cases show different text.
            case "E26510":
                return AppException.create(
                        throwable,
                        appContext.getString(
                                R.string.dine_in_room_id_invalid
                        ),
                        "E26510"
                );

            // Unmapped codes lose their server code: the result carries GEN-E-5001, and the
            // incoming code does not appear in it.
            default:
                return AppException.fromInternalError(
                        throwable,
                        appContext
                );
        }
    }
}
