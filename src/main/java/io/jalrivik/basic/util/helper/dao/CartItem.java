package io.jalrivik.basic.util.helper.dao;

/**
 * Common part of a cart entry, single item or bundle. Cart entries are stored in preferences as
 * Gson JSON (see CartHelper), so every field here is written under its own name.
 */
public class CartItem {

  /**
   * Tells a single item from a bundle once both sit in one List&lt;CartItem&gt;.
   */
  public enum CartItemType {
    SINGLE_ITEM, BUNDLED_ITEM
  }

  private CartItemType itemType;
  private int quantity;
  private String currency;
  private String image;
  private String note;
  private boolean alcoholicProduct;
  private boolean redeemedItem;
  private String reservationId;

  public CartItemType getItemType() {
    return itemType;
  }

  public int getQuantity() {
    return quantity;
  }

  public String getCurrency() {
    return currency;
  }

  public String getImage() {
    return image;
  }

  public String getNote() {
    return note;
  }

  public boolean isAlcoholicProduct() {
    return alcoholicProduct;
  }

  public boolean isRedeemedItem() {
    return redeemedItem;
  }

  public String getReservationId() {
    return reservationId;
  }

  public void setItemType(CartItemType itemType) {
    this.itemType = itemType;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setAlcoholicProduct(boolean alcoholicProduct) {
    this.alcoholicProduct = alcoholicProduct;
  }

  public void setRedeemedItem(boolean redeemedItem) {
    this.redeemedItem = redeemedItem;
  }

  public void setReservationId(String reservationId) {
    this.reservationId = reservationId;
  }

}
