/*
 * Carries one add-on chosen for a cart item: its identifying strings, price, quantity and whether
 * several may be selected, all as plain mutable state.
 */
package io.jalrivik.basic.util.helper.dao;

public class CartItemAddon {

  private String label;
  private String name;
  private String addonSku;
  private boolean multiSelectable = false;
  private String subTypeName;
  private double price;
  /**
   * No lower bound is enforced, so zero or negative quantities are stored as given.
   */
  private int quantity;

  public String getAddonSku() {
    return addonSku;
  }

  public String getLabel() {
    return label;
  }

  public String getName() {
    return name;
  }

  public double getPrice() {
    return price;
  }

  public int getQuantity() {
    return quantity;
  }

  public String getSubTypeName() {
    return subTypeName;
  }

  public boolean isMultiSelectable() {
    return multiSelectable;
  }

  public void setAddonSku(String addonSku) {
    this.addonSku = addonSku;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setMultiSelectable(boolean multiSelectable) {
    this.multiSelectable = multiSelectable;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public void setSubTypeName(String subTypeName) {
    this.subTypeName = subTypeName;
  }

  /**
   * Leaves out quantity and multiSelectable, so two addons that differ only in those print the
   * same. A null string prints inside its quotes, for example label='null'.
   */
  @Override
  public String toString() {
    return "CartItemAddon{" +
      "label='" + label + '\'' +
      ", name='" + name + '\'' +
      ", addonSku='" + addonSku + '\'' +
      ", subTypeName='" + subTypeName + '\'' +
      ", price=" + price +
      '}';
  }
}
