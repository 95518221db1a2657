package app.errorhandling;

import com.annimon.stream.function.BiFunction;

import app.errors.AppException;
import io.jalrivik.basic.rest.response.ErrorResponse;

/**
 * Error mapping for remote calls, in two roles.
 *
 * <p>As a function, apply(throwable, errorResponse) turns a failed call and the error body the
 * server sent into the app's error; app/errors builds these per screen (SignInErrors,
 * CustomerErrors, ...).
 *
 * <p>As a stage of a repository's error chain (mapError/map, then mapResponseError/mapWithMessage)
 * it turns whatever a call failed with into an AppException: ContextErrorMapper handles failures
 * that never reached the server (no connection, timeouts), NoOpErrorMapper reads the server's
 * error body and hands it to the given response mapper. The defaults here leave the error as it
 * is, so a stage only overrides the part it handles.
 */
@FunctionalInterface
public interface ErrorMapper<T, U, R> extends BiFunction<T, U, R> {

    /**
     * First stage: maps a failure that has no server answer. Others pass through unchanged.
     */
    default Throwable mapError(Throwable throwable) {
        return throwable;
    }

    /**
     * Same as mapError; the name the store and consumer repositories use.
     */
    default Throwable map(Throwable throwable) {
        return mapError(throwable);
    }

    /**
     * Second stage: when the failure carries a server error body, responseMapper decides the
     * error from it. Others pass through unchanged.
     */
    default Throwable mapResponseError(Throwable throwable,
                                       BiFunction<Throwable, ErrorResponse, AppException> responseMapper) {
        return throwable;
    }

    /**
     * Same as mapResponseError; the name the store and consumer repositories use.
     */
    default Throwable mapWithMessage(Throwable throwable,
                                     BiFunction<Throwable, ErrorResponse, AppException> responseMapper) {
        return mapResponseError(throwable, responseMapper);
    }
}
