/*
 * Contract for starting a partial payment on a stored card, yielding its web payment flow or a
 * PaymentException.
 */
package io.jalrivik.basic.util.helper.payment;

import io.jalrivik.basic.rest.domain.PartialPaymentWebFlow;

import app.payment.error.PaymentException;

public interface CardOnFilePartialPaymentHandler {
    PartialPaymentWebFlow paymentFlowHandle(String cardId,String paymentDesc,String payAmount) throws PaymentException;
}
