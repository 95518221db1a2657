package io.jalrivik.basic.util.helper.reorder;

/**
 * A price of a cart entry before and after the catalogue check. The prices are given as the text
 * of a double (String.valueOf) and read back as doubles.
 */
public class CartPriceReOrderChangedItem {

  private String oldPrice;
  private String newPrice;

  public CartPriceReOrderChangedItem() {
  }

  public CartPriceReOrderChangedItem(String oldPrice, String newPrice) {
    this.oldPrice = oldPrice;
    this.newPrice = newPrice;
  }

  /**
   * Throws NullPointerException or NumberFormatException when the price is unset or not a number.
   */
  public double getOldPrice() {
    return Double.parseDouble(oldPrice);
  }

  public double getNewPrice() {
    return Double.parseDouble(newPrice);
  }

  public void setOldPrice(String oldPrice) {
    this.oldPrice = oldPrice;
  }

  public void setNewPrice(String newPrice) {
    this.newPrice = newPrice;
  }
}
