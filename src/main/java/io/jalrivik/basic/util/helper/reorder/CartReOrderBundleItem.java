package io.jalrivik.basic.util.helper.reorder;

/**
 * A bundle reported by the pre-checkout catalogue check.
 */
public class CartReOrderBundleItem extends CartReOrderItem {

  private String bundleId;

  public String getBundleId() {
    return bundleId;
  }

  public void setBundleId(String bundleId) {
    this.bundleId = bundleId;
  }

}
