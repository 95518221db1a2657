/*
 * Adds a product id, one variant group and a list of add-ons to the inherited status, name and
 * image. Each of these holds old/new pairs for one part of the product.
 */
package io.jalrivik.basic.util.helper.reorder;

import java.util.List;

/**
 * A single product reported by the pre-checkout catalogue check, with its variant and add-on
 * changes.
 */
public class CartReOrderProductItem extends CartReOrderItem {

  private String productId;
  /**
   * A single entry that holds the group's name change and its one chosen type.
   */
  private CartVariantReOrderItem variants;
  /**
   * Null until set; getAddons and setAddons share the list by reference.
   */
  private List<CartAddonReOrderItem> addons;

  public String getProductId() {
    return productId;
  }

  public CartVariantReOrderItem getVariants() {
    return variants;
  }

  public List<CartAddonReOrderItem> getAddons() {
    return addons;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setVariants(CartVariantReOrderItem variants) {
    this.variants = variants;
  }

  public void setAddons(List<CartAddonReOrderItem> addons) {
    this.addons = addons;
  }

}
