package io.jalrivik.basic.util.helper.reorder;

import java.util.List;

/**
 * One add-on type of a checked product, with the sub-types that matched the cart add-on.
 */
public class CartAddonTypeReOrderItem {

  private CartReOrderChangedItem name;
  private List<CartAddonSubTypesReOrderItem> subtypes;

  public CartReOrderChangedItem getName() {
    return name;
  }

  public List<CartAddonSubTypesReOrderItem> getSubtypes() {
    return subtypes;
  }

  public void setName(CartReOrderChangedItem name) {
    this.name = name;
  }

  public void setSubtypes(List<CartAddonSubTypesReOrderItem> subtypes) {
    this.subtypes = subtypes;
  }

}
