package app.config;

/**
 * Where checkout asks for a tip: on the order summary screen, or right after the payment method is
 * chosen. The store-front configuration holds the name of one of these.
 */
public enum TipPromptDisplay {
    AT_ORDER_SUMMARY_SCREEN, AFTER_PAYMENT_METHOD_SELECTION
}
