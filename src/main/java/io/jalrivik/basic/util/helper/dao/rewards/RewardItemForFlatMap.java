package io.jalrivik.basic.util.helper.dao.rewards;

import io.jalrivik.basic.rest.response.ProductDetailResponse;

import java.util.List;

/**
 * One unit of a reward item after a reward of count n is spread into n entries, each with its own
 * rewardItemId (group id followed by the unit index).
 */
public class RewardItemForFlatMap {

  private String rewardItemId;
  private int groupId;
  private String caption;
  private int count;
  private List<ProductDetailResponse> products;

  public String getRewardItemId() {
    return rewardItemId;
  }

  public int getGroupId() {
    return groupId;
  }

  public String getCaption() {
    return caption;
  }

  public int getCount() {
    return count;
  }

  public List<ProductDetailResponse> getProducts() {
    return products;
  }

  public void setRewardItemId(String rewardItemId) {
    this.rewardItemId = rewardItemId;
  }

  public void setGroupId(int groupId) {
    this.groupId = groupId;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setProducts(List<ProductDetailResponse> products) {
    this.products = products;
  }

}
