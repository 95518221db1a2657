package io.jalrivik.basic.util.helper.dao;

import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItemAddon;

import java.util.ArrayList;
import java.util.List;

/**
 * One product line in the cart: a product, one variant, its add-ons and a quantity. Its item type
 * is fixed by the constructor.
 */
public class CartSingleItem extends CartItem {

  /**
   * Tags every instance as SINGLE_ITEM, including instances built by from().
   */
  public CartSingleItem() {
    setItemType(CartItemType.SINGLE_ITEM);
  }

  /**
   * Builds a cart line from an ordered line: product, variant (price, name, SKU), count, line item
   * id and add-ons. The variant's type name is the text after the first "- " of the variant name,
   * or "" for "[base] - [base]". Image and currency are not part of an order line and stay null.
   */
  public static CartSingleItem from(PurchaseOrderItem purchaseOrderItem) {
    CartSingleItem cartSingleItem = new CartSingleItem();
    cartSingleItem.setProductId(purchaseOrderItem.getProductId());
    cartSingleItem.setProductName(purchaseOrderItem.getProductName());
    cartSingleItem.setLineItemId(purchaseOrderItem.getLineItemId());
    cartSingleItem.setQuantity(purchaseOrderItem.getCount());

    CartItemVariant variant = new CartItemVariant();
    String variantName = purchaseOrderItem.getVariantName();
    variant.setPrice(purchaseOrderItem.getVariantPrice());
    variant.setLabel(variantName);
    variant.setTypeName(variantName == null || variantName.equals("[base] - [base]") || !variantName.contains("- ")
      ? "" : variantName.split("- ", 2)[1]);
    variant.setTypeSku(purchaseOrderItem.getVariantId());
    cartSingleItem.setVariant(variant);

    List<CartItemAddon> addons = new ArrayList<>();
    if (purchaseOrderItem.getAddOns() != null) {
      for (PurchaseOrderItemAddon addon : purchaseOrderItem.getAddOns()) {
        CartItemAddon cartAddon = new CartItemAddon();
        cartAddon.setPrice(addon.getAddOnPrice());
        cartAddon.setAddonSku(addon.getAddOnSubTypeId());
        cartAddon.setName(addon.getAddOnTypeName());
        cartAddon.setLabel(addon.getAddOnName());
        cartAddon.setSubTypeName(addon.getAddOnSubTypeName());
        cartAddon.setQuantity(1);
        addons.add(cartAddon);
      }
    }
    cartSingleItem.setAddons(addons);
    return cartSingleItem;
  }

  private String productId;
  private String productName;
  private String lineItemId;
  private CartItemVariant variant;
  private List<CartItemAddon> addons;
  private double tax;

  public String getProductId() {
    return productId;
  }

  public String getProductName() {
    return productName;
  }

  public String getLineItemId() {
    return lineItemId;
  }

  public CartItemVariant getVariant() {
    return variant;
  }

  public List<CartItemAddon> getAddons() {
    return addons;
  }

  public double getTax() {
    return tax;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setLineItemId(String lineItemId) {
    this.lineItemId = lineItemId;
  }

  public void setVariant(CartItemVariant variant) {
    this.variant = variant;
  }

  public void setAddons(List<CartItemAddon> addons) {
    this.addons = addons;
  }

  public void setTax(double tax) {
    this.tax = tax;
  }

}
