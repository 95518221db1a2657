package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;
import io.jalrivik.basic.rest.domain.DeliveryGatewayInfo;
import io.jalrivik.basic.rest.domain.DeliveryLocation;

import lombok.Data;

/**
 * Delivery part of an order: sent inside a CheckoutRequest and returned inside a quote or a
 * purchase. deliveryArea holds the delivery area id.
 */
@Data
public class DeliveryInfoRequest {
    private String collectorName;
    private DeliveryLocation deliveryAddress;
    private String deliveryArea;
    private DeliveryChargesQuotation acceptedDeliveryChargeQuotation;
    private DeliveryGatewayInfo deliveryGatewayInfo;
    private String deliveryScheduledType;
    private String requestedDeliveryTime;
}
