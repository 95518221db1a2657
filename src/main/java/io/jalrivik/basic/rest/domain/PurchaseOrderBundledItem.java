package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.Data;

/**
 * A bundle line of a bill or purchase, with the products chosen in it.
 */
@Data
public class PurchaseOrderBundledItem implements PurchaseItem {
    private String bundledLineItemId;
    private String productBundleId;
    private String name;
    private int count;
    private double unitPrice;
    private boolean useBundlePrice;
    private List<PurchaseOrderItem> purchaseEntries;
}
