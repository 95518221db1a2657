package io.jalrivik.basic.rest.domain;

import io.jalrivik.basic.rest.request.DeliverySupportedArea;

import java.util.List;

import lombok.Data;

/**
 * Delivery settings of a store. deliverySupportRange holds a DeliverySupportedAreaType name.
 */
@Data
public class DeliverySettings {
    private String deliverySupportRange;
    private List<DeliverySupportedArea> deliverySupportedAreas;
    private List<BusinessOpenHours> deliveryHours;
    private boolean deliveryQuotationCheckEnabled;
}
