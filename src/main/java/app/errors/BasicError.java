/*
 * AppException subtype that passes its code and message straight to the parent constructor.
 */
package app.errors;

public class BasicError extends AppException {

    public BasicError(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
