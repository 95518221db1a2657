/*
 * Models a bundle line in a cart as a CartItem that groups several CartSingleItem purchases under
 * one bundle id. The constructor tags each instance as BUNDLED_ITEM. The from factory builds an
 * instance from a PurchaseOrderBundledItem by converting its entries and copying the bundle id,
 * line item id and bundle-price flag.
 */
package io.jalrivik.basic.util.helper.dao;

import com.annimon.stream.Stream;

import io.jalrivik.basic.rest.domain.PurchaseOrderBundledItem;

import java.util.List;

public class CartBundledItem extends CartItem {

  private String bundleId;
  private String bundleName;
  private String bundledLineItemId;
  /**
   * Held as a float, unlike the double prices of addons. It is never set by from(), so it stays
   * 0.0f there.
   */
  private float price;
  private List<CartSingleItem> purchases;
  private boolean isUseBundlePrice;

  public CartBundledItem() {
    setItemType(CartItemType.BUNDLED_ITEM);
  }

  /**
   * Produces one CartSingleItem per purchase entry, in the source's order. The result leaves
   * bundleName null, and an entry list with no elements gives an empty purchases list.
   */
  public static CartBundledItem from(PurchaseOrderBundledItem purchaseOrderBundledItem) {
    List<CartSingleItem> cartSingleItems = Stream
      .of(purchaseOrderBundledItem.getPurchaseEntries())
      .map(CartSingleItem::from)
      .toList();
    CartBundledItem cartBundledItem = new CartBundledItem();
    cartBundledItem.setBundleId(purchaseOrderBundledItem.getProductBundleId());
    cartBundledItem.setBundledLineItemId(purchaseOrderBundledItem.getBundledLineItemId());
    cartBundledItem.setPurchases(cartSingleItems);
    cartBundledItem.setUseBundlePrice(purchaseOrderBundledItem.isUseBundlePrice());

    return cartBundledItem;
  }

  public String getBundleId() {
    return bundleId;
  }

  public String getBundleName() {
    return bundleName;
  }

  public String getBundledLineItemId() {
    return bundledLineItemId;
  }

  public float getPrice() {
    return price;
  }


  public List<CartSingleItem> getPurchases() {
    return purchases;
  }

  public boolean isUseBundlePrice() {
    return isUseBundlePrice;
  }

  public void setBundleId(String bundleId) {
    this.bundleId = bundleId;
  }

  public void setBundleName(String bundleName) {
    this.bundleName = bundleName;
  }

  public void setBundledLineItemId(String bundledLineItemId) {
    this.bundledLineItemId = bundledLineItemId;
  }

  public void setPrice(float price) {
    this.price = price;
  }

  public void setPurchases(List<CartSingleItem> purchases) {
    this.purchases = purchases;
  }

  public void setUseBundlePrice(boolean useBundlePrice) {
    this.isUseBundlePrice = useBundlePrice;
  }
}
