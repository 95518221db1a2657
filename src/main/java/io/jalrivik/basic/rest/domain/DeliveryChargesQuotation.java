package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A delivery provider's quote for delivering an order; the accepted one is sent back with the
 * delivery info.
 */
@Data
public class DeliveryChargesQuotation {
    private String deliveryQuotationId;
    private String displayName;
    private double amount;
}
