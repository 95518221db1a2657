package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A discount applied to a bill and the amount it took off.
 */
@Data
public class DiscountAmount {
    private SimpleDiscount discount;
    private Float appliedAmount;
}
