package io.jalrivik.basic.rest.request;

import lombok.Data;

/**
 * An area the business delivers to, as listed in the business details. Depending on the
 * business's delivery range type the area is named by locality (city or zip code) or by state.
 */
@Data
public class DeliverySupportedArea {
    private String deliveryAreaId;
    private String locality;
    private String state;
    private double deliveryCharge;
    private double minOrderAmount;
    private long maxDeliveryTimeInMinutes;
}
