package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Store discount of a bill.
 */
@Data
public class DiscountInfo {
    private double amount;
    private double percentage;
}
