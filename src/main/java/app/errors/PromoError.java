/*
 * AppException subtype for promo-code failures, optionally wrapping the throwable that caused the
 * failure.
 */
package app.errors;

public class PromoError extends AppException {

    public PromoError(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public PromoError(String errorCode, String errorMessage, Throwable throwable) {
        super(errorCode, errorMessage, throwable);
    }
}
