/*
 * AppException subtype whose only constructor requires a cause, so network failures can be caught
 * by type.
 */
package app.errors;

public class NetworkException extends AppException {

    public NetworkException(String code, String message, Throwable throwable) {
        super(code, message, throwable);
    }
}
