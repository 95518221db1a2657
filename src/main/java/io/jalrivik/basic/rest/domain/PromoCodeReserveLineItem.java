package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A bill line sent with a promo code reservation.
 */
@Data
public class PromoCodeReserveLineItem {
    private String itemId;
    private String productId;
    private String variantId;
    private double itemPrice;
    private int quantity;

    /**
     * Line for a quoted purchase entry, priced without tax.
     */
    public static PromoCodeReserveLineItem from(PurchaseOrderItem purchaseOrderItem) {
        PromoCodeReserveLineItem lineItem = new PromoCodeReserveLineItem();
        lineItem.setItemId(purchaseOrderItem.getLineItemId());
        lineItem.setItemPrice(purchaseOrderItem.getTaxExclusivePrice());
        lineItem.setProductId(purchaseOrderItem.getProductId());
        lineItem.setQuantity(purchaseOrderItem.getCount());
        lineItem.setVariantId(purchaseOrderItem.getVariantId());
        return lineItem;
    }
}
