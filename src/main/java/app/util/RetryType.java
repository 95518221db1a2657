/*
 * Four retry kinds, names only: INITAIL, AUTOMATIC_RETRY, USER_RETRY and PAYMENT_RETRY.
 */
package app.util;

public enum RetryType {
    INITAIL, AUTOMATIC_RETRY, USER_RETRY, PAYMENT_RETRY
}
