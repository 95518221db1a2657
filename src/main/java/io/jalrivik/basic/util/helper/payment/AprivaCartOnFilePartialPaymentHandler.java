package io.jalrivik.basic.util.helper.payment;

import io.jalrivik.basic.activity.AprivaPaymentWebViewActivity;
import io.jalrivik.basic.rest.domain.PartialPaymentWebFlow;

import app.payment.error.PaymentException;
import app.util.AppConstants;

/**
 * When a card on file covers only part of an order, the rest is paid on the Apriva payment page:
 * this sends the customer to AprivaPaymentWebViewActivity with the page URL the server gave (a path is taken relative to
 * the services host) under the extra key that activity reads.
 */
public class AprivaCartOnFilePartialPaymentHandler implements CardOnFilePartialPaymentHandler {

    static final String URL_EXTRA = "PAY_CORP_PAYMENT_WINDOW_URL";

    /**
     * orderId and amount identify the order being paid; paymentUrl is the page for the rest.
     * Without a URL there is nowhere to pay, so PaymentException is thrown.
     */
    @Override
    public PartialPaymentWebFlow paymentFlowHandle(String orderId, String amount, String paymentUrl) throws PaymentException {
        if (paymentUrl == null || paymentUrl.trim().isEmpty()) {
            throw new PaymentException();
        }
        String url = paymentUrl.trim();
        if (url.startsWith("/")) {
            url = AppConstants.cloverServicesUrl + url;
        }
        return PartialPaymentWebFlow.builder()
                .redirectionClass(AprivaPaymentWebViewActivity.class)
                .redirectUrlId(URL_EXTRA)
                .url(url)
                .transactionId(orderId)
                .amount(amount)
                .build();
    }
}
