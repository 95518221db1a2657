/*
 * AppException subtype that adds nothing beyond passing its code and message to the parent.
 */
package app.errors;

public class GenericError extends AppException {
    public GenericError(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

}
