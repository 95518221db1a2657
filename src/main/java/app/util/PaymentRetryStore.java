package app.util;

/**
 * The retry store the CreditCall validation task keeps for its transaction: it saves, removes and
 * shows retry entries exactly as PaymentRetryHandler2 does (same key, gateway name followed by
 * transaction id, in the same preferences list), so entries saved here are found by the other
 * payment tasks and by the incomplete-payments screen.
 */
public class PaymentRetryStore extends PaymentRetryHandler2 {
}
