package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;

import java.util.List;

import lombok.Data;

/**
 * Delivery quotes offered for an address and cart.
 */
@Data
public class DeliveryQuotationResponse {
    private List<DeliveryChargesQuotation> deliveryChargesQuotations;
}
