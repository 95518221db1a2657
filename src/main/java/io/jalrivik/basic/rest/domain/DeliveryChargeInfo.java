package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Delivery charge of a bill; the amount is decimal text and may be empty.
 */
@Data
public class DeliveryChargeInfo {
    private String amount;
}
