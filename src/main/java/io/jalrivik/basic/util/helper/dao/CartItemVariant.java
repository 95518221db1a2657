package io.jalrivik.basic.util.helper.dao;

/**
 * The variant chosen for a cart item: the variant group label (for example "Size", or "[base]"),
 * the chosen type's name and SKU, and its unit price.
 */
public class CartItemVariant {

  private String label;
  private String typeName;
  private String typeSku;
  private double price;

  public String getLabel() {
    return label;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getTypeSku() {
    return typeSku;
  }

  public double getPrice() {
    return price;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public void setTypeSku(String typeSku) {
    this.typeSku = typeSku;
  }

  public void setPrice(double price) {
    this.price = price;
  }

}
