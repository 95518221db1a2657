package io.jalrivik.basic.util.helper.dao;

import java.util.List;

/**
 * The pages of the rewards pager. Entries are view models of different kinds; the stamp-card
 * pages are CampaignViewSwiper.
 */
public class RewardsViewPagerListView {

  private List<Object> campaignViews;

  public List<Object> getCampaignViews() {
    return campaignViews;
  }

  public void setCampaignViews(List<Object> campaignViews) {
    this.campaignViews = campaignViews;
  }

}
