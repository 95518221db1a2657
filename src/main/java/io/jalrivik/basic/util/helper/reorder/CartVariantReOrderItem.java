package io.jalrivik.basic.util.helper.reorder;

/**
 * The variant group of a checked product: its name change and the chosen type.
 */
public class CartVariantReOrderItem {

  private CartReOrderChangedItem name;
  private CartVariantTypeReOrderItem types;

  public CartReOrderChangedItem getName() {
    return name;
  }

  public CartVariantTypeReOrderItem getTypes() {
    return types;
  }

  public void setName(CartReOrderChangedItem name) {
    this.name = name;
  }

  public void setTypes(CartVariantTypeReOrderItem types) {
    this.types = types;
  }

}
