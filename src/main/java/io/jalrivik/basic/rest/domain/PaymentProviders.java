package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A payment provider enabled for the store, by its id (for example "acme-pgw").
 */
@Data
public class PaymentProviders {
    private String paymentProvider;
}
