package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A row of the payment method dialog: the provider id and the header shown for it.
 */
@Data
public class PaymentSelectionMethod {
    private String id;
    private String header;
}
