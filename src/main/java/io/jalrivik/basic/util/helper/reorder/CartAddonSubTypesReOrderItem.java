/*
 * Holds one add-on sub-type's name and SKU as old/new text pairs and its price as an old/new pair
 * read back as doubles. All three stay null until their setters run.
 */
package io.jalrivik.basic.util.helper.reorder;

/**
 * One add-on sub-type of a checked product: its name, SKU and price changes.
 */
public class CartAddonSubTypesReOrderItem {

  private CartReOrderChangedItem name;
  private CartReOrderChangedItem sku;
  private CartPriceReOrderChangedItem price;

  public CartReOrderChangedItem getName() {
    return name;
  }

  public CartReOrderChangedItem getSku() {
    return sku;
  }

  /**
   * Returns the stored pair itself, so each call to getOldPrice on it parses the text again.
   */
  public CartPriceReOrderChangedItem getPrice() {
    return price;
  }

  public void setName(CartReOrderChangedItem name) {
    this.name = name;
  }

  public void setSku(CartReOrderChangedItem sku) {
    this.sku = sku;
  }

  public void setPrice(CartPriceReOrderChangedItem price) {
    this.price = price;
  }

}
