package io.jalrivik.basic.util.helper.dao.rewards;

import java.util.List;

/**
 * One rewards pager page that swipes through the stamp cards of a campaign.
 */
public class CampaignViewSwiper {

  private List<StampCardView> stampCardViews;

  public List<StampCardView> getStampCardViews() {
    return stampCardViews;
  }

  public void setStampCardViews(List<StampCardView> stampCardViews) {
    this.stampCardViews = stampCardViews;
  }

}
