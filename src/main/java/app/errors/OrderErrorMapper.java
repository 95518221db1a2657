package app.errors;

import android.content.Context;

/**
 * Order errors (server codes E26xxx) looked up by their code, for mappers that have already
 * picked the code out of the server's answer. The errors themselves are OrderErrors': a known code
 * keeps the server code and the cause, any other becomes the internal error.
 */
public final class OrderErrorMapper {

    private OrderErrorMapper() {
    }

    public static AppException fromCode(Context context, String code, Throwable throwable) {
        return OrderErrors.mapOrderError(context, code, throwable);
    }
}
