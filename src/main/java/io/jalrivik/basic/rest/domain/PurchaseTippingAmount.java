package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Tip added to a bill.
 */
@Data
public class PurchaseTippingAmount {
    private double amount;
}
