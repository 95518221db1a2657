package io.jalrivik.basic.util.helper.reorder;

/**
 * A cart entry reported by the pre-checkout catalogue check, with its status, name change and
 * image.
 */
public class CartReOrderItem {

  private CartReOrderStatus status;
  private CartReOrderChangedItem name;
  private String image;

  public CartReOrderStatus getStatus() {
    return status;
  }

  public CartReOrderChangedItem getName() {
    return name;
  }

  public String getImage() {
    return image;
  }

  public void setStatus(CartReOrderStatus status) {
    this.status = status;
  }

  public void setName(CartReOrderChangedItem name) {
    this.name = name;
  }

  public void setImage(String image) {
    this.image = image;
  }

}
