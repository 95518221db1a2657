/*
 * Defines the app's single unchecked error type, pairing a short code such as CU-E-1007 with a
 * user-facing message and an optional cause. The other error classes build instances through its
 * constructors or through its static factories.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class AppException extends RuntimeException {

    private final String code;
    private final String message;
    /**
     * Only the three-argument constructor sets this; the two-argument constructor leaves it null.
     */
    private Throwable throwable;

    public AppException(String code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public AppException(String code, String message, Throwable throwable) {
        super(message, throwable);
        this.code = code;
        this.throwable = throwable;
        this.message = message;
    }

    // ---- Internal errors ----

    public static AppException fromInternalError(Throwable t, Context ctx) {

        String msg = ctx.getString(
                R.string.internal_error
        );

        return new AppException("GEN-E-5001", msg, t);
    }

    public static AppException fromPrefixedInternalError(String prefix, Throwable t, Context ctx) {

        // For example, prefix E1999 gives "E1999 : " followed by the internal_error text, still
        // coded GEN-E-5001.
        String msg = prefix + " : " +
                ctx.getString(R.string.internal_error);

        return new AppException("GEN-E-5001", msg, t);
    }


    // ---- Factory ----

    public static AppException create(Throwable cause, String message, String code) {
        return new AppException(code, message, cause);
    }


    // ---- Getters / helpers ----

    public String getCode() {
        return code;
    }

    public boolean isTokenError() {
        // This is a substring match, so a code holding TKN-E anywhere counts. Every code built in
        // TokenErrors starts with it.
        return code.contains("TKN-E");
    }


    public String getDisplayMessage() {
        // For example, the access-token error displays as "Access token not found. Logging you
        // out. (TKN-E-1004)".
        return message + " (" + code + ")";
    }
}
