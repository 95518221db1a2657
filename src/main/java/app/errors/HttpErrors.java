/*
 * Wraps a throwable as HTP-E-1001 with fixed English text, not a localized resource.
 */
package app.errors;

public class HttpErrors {

    // ---- HTTP errors ----

    public static AppException unknownHttpError(Throwable t) {
        return new AppException(
                "HTP-E-1001",
                "An unknown http error occurred",
                t
        );
    }
}
