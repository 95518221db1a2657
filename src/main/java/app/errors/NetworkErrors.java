/*
 * Factories for connectivity failures. Each reads a localized message and wraps the cause in a
 * NetworkException, so these errors can be told apart from other AppExceptions by type. The codes
 * run from NE-E-3001 to NE-E-3003.
 */
package app.errors;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public final class NetworkErrors {

    public static AppException noInternetError(Context ctx, Throwable throwable) {

        String msg = ctx.getString(
                R.string.network_error_no_internet
        );

        return new NetworkException(
                "NE-E-3001",
                msg,
                throwable
        );
    }

    /**
     * Takes throwable before ctx, the reverse of its two siblings, so callers must watch the
     * argument order.
     */
    public static AppException unknownNetworkError(Throwable throwable, Context ctx) {

        String msg = ctx.getString(
                R.string.network_error_unknown
        );

        return new NetworkException(
                "NE-E-3003",
                msg,
                throwable
        );
    }

    public static AppException serverUnreachableError(Context ctx, Throwable throwable) {

        String msg = ctx.getString(
                R.string.network_error_server_unreachable
        );

        return new NetworkException(
                "NE-E-3002",
                msg,
                throwable
        );
    }
}
