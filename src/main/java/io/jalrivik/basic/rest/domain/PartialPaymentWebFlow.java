package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Where to send the customer to pay the rest of an order by card on file: the web payment
 * activity, the extra key under which it expects the URL, and the URL, transaction and amount.
 */
@Getter
@Builder
@AllArgsConstructor
public class PartialPaymentWebFlow {
    private final Class<?> redirectionClass;
    private final String redirectUrlId;
    private final String url;
    private final String transactionId;
    private final String amount;
}
