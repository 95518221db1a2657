/*
 * Fallback implementation of the stored-card partial payment contract that supports no such
 * payment.
 */
package io.jalrivik.basic.util.helper.payment;

import io.jalrivik.basic.rest.domain.PartialPaymentWebFlow;

import app.payment.error.PaymentException;

public class DefaultCardOnFilePartialPaymentHandler implements CardOnFilePartialPaymentHandler {


    @Override
    public PartialPaymentWebFlow paymentFlowHandle(String cardId, String paymentDesc, String payAmount) throws PaymentException {
        // Every call fails, so callers must be ready to handle PaymentException.
        throw new PaymentException();
    }
}
