package io.jalrivik.basic.util.helper.dao;

/**
 * A cart line the server reported as out of stock, as shown in the stock dialog. The price is the
 * already formatted display text.
 */
public class CartStockItem {

  private String productId;
  private String variantId;
  private String productName;
  private String imageUrl;
  private String price;

  public String getProductId() {
    return productId;
  }

  public String getVariantId() {
    return variantId;
  }

  public String getProductName() {
    return productName;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getPrice() {
    return price;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setVariantId(String variantId) {
    this.variantId = variantId;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setPrice(String price) {
    this.price = price;
  }

}
