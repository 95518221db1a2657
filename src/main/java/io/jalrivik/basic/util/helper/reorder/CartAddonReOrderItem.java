package io.jalrivik.basic.util.helper.reorder;

import java.util.List;

/**
 * One add-on of a checked product, with its add-on types.
 */
public class CartAddonReOrderItem {

  private List<CartAddonTypeReOrderItem> types;

  public List<CartAddonTypeReOrderItem> getTypes() {
    return types;
  }

  public void setTypes(List<CartAddonTypeReOrderItem> types) {
    this.types = types;
  }

}
