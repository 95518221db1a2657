package io.jalrivik.basic.rest.domain;

/**
 * An entry of a bill: a single item (PurchaseOrderItem) or a bundle (PurchaseOrderBundledItem).
 */
public interface PurchaseItem {
}
