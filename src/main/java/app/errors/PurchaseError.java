/*
 * AppException subtype for checkout and order failures that also carries a list of ErrorMessage
 * entries, stored as the reference passed in.
 */
package app.errors;

import io.jalrivik.basic.rest.response.ErrorMessage;

import java.util.List;

public class PurchaseError extends AppException {
    private List<ErrorMessage> errorMessages;

    public PurchaseError(String errorCode, String errorMessage, List<ErrorMessage> errorMessages) {
        super(errorCode, errorMessage);
        this.errorMessages = errorMessages;
    }

    public List<ErrorMessage> getErrorMessages() {
        return errorMessages;
    }
}
