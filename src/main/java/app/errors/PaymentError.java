/*
 * AppException subtype for payment and delivery-gateway failures, with constructors that take an
 * underlying cause or none.
 */
package app.errors;

public class PaymentError extends AppException {

    public PaymentError(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public PaymentError(String errorCode, String errorMessage, Throwable throwable) {
        super(errorCode, errorMessage, throwable);
    }
}
