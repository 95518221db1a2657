package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Answer of the custom delivery location check: the delivery area that covers the address.
 */
@Data
public class CustomDeliveryValidationResponse {
    private String deliveryAreaId;
}
