/*
 * Data holder for one product line of a bill or purchase, with Lombok-generated accessors; addOns
 * lists the add-ons chosen for that line, and count is its quantity.
 */
package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.Data;

/**
 * A single-product line of a bill or purchase.
 */
@Data
public class PurchaseOrderItem implements PurchaseItem {
    private String lineItemId;
    private String productId;
    private String productName;
    private String variantId;
    private String variantName;
    private String image;
    private int count;
    private double itemPrice;
    private double variantPrice;
    private double taxInclusivePrice;
    private double taxExclusivePrice;
    private boolean redeemable;
    private List<PurchaseOrderItemAddon> addOns;
}
