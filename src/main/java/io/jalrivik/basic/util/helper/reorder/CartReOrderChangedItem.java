package io.jalrivik.basic.util.helper.reorder;

/**
 * A text value of a cart entry before (old) and after (updated) the catalogue check. updated is
 * null when the value did not change or the entry was removed.
 */
public class CartReOrderChangedItem {

  public CartReOrderChangedItem() {
  }

  public CartReOrderChangedItem(String old, String updated) {
    this.old = old;
    this.updated = updated;
  }

  private String old;
  private String updated;

  public String getOld() {
    return old;
  }

  public String getUpdated() {
    return updated;
  }

  public void setOld(String old) {
    this.old = old;
  }

  public void setUpdated(String updated) {
    this.updated = updated;
  }

}
