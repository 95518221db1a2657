/*
 * Callbacks for a payment's outcome, network errors, and saving a gateway for retry.
 */
package io.jalrivik.basic.util.helper;

import app.util.PaymentGateway;

public interface PaymentRetryHandler {
    void onPaymentSuccess(Object o);

    void onPaymentFailure(Object o);

    void networkErrorFlowHandle(String message);

    void addRetryPaymentToSharedPreference(PaymentGateway paymentGateway);
}
