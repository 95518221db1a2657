/*
 * Declares an empty checked exception type with no fields, constructors or methods of its own.
 */
package app.payment.error;

public class PaymentException extends Exception {
}
