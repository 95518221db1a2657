package mappers;

import android.content.Context;

import app.errorhandling.ErrorMapper;
import app.errors.AppException;
import app.errors.NetworkErrors;
import io.jalrivik.basic.rest.response.ErrorResponse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * First stage of a repository's error chain. Failures that never got a server answer become
 * network errors with text from the context: an unknown host means no internet, a refused or
 * timed-out connection means the server can't be reached, any other I/O failure is an unknown
 * network error. Server answers (HttpException) and errors already mapped pass through to the
 * next stage; anything else becomes the internal error.
 */
public class ContextErrorMapper implements ErrorMapper<Throwable, ErrorResponse, AppException> {

    private final Context context;

    public ContextErrorMapper(Context context) {
        this.context = context;
    }

    @Override
    public Throwable mapError(Throwable throwable) {
        if (throwable instanceof AppException || throwable instanceof HttpException) {
            return throwable;
        }
        if (throwable instanceof UnknownHostException) {
            return NetworkErrors.noInternetError(context, throwable);
        }
        if (throwable instanceof ConnectException || throwable instanceof NoRouteToHostException
                || throwable instanceof SocketTimeoutException || throwable instanceof InterruptedIOException) {
            return NetworkErrors.serverUnreachableError(context, throwable);
        }
        if (throwable instanceof IOException) {
            return NetworkErrors.unknownNetworkError(throwable, context);
        }
        return AppException.fromInternalError(throwable, context);
    }

    /**
     * Used as a response mapper on its own: the server's code goes in front of the internal-error
     * text, e.g. "E1500 : ...".
     */
    @Override
    public AppException apply(Throwable throwable, ErrorResponse errorResponse) {
        String code = errorResponse != null ? errorResponse.getCode() : null;
        return AppException.fromPrefixedInternalError(code, throwable, context);
    }
}
