package app.function;

import com.annimon.stream.function.BiFunction;

/**
 * Turns a failed call into the app's error: apply(throwable, errorResponse) gets the original
 * failure and the error body the server sent, and returns the error to show. Being a BiFunction,
 * it can be handed to ErrorMapper.mapResponseError like any other response mapper.
 */
@FunctionalInterface
public interface ResponseErrorMapper<T, U, R> extends BiFunction<T, U, R> {
}
