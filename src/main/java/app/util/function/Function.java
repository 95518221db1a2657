package app.util.function;

/**
 * A one-argument function, T in and R out. apply may throw, so a mapper that fails can pass the
 * failure on to its caller instead of wrapping it.
 */
public interface Function<T, R> {

    R apply(T t) throws Exception;
}
