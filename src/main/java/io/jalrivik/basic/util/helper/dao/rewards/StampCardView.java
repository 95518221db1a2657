/*
 * Keeps one stamp card's view state as plain mutable fields with getters and setters and no
 * checks, so any mix of status, stamp counts, expiry text and reserveId is stored exactly as set.
 */
package io.jalrivik.basic.util.helper.dao.rewards;

import io.jalrivik.basic.rest.domain.rewards.RewardItem;

import java.util.ArrayList;

/**
 * What the rewards screen shows for one stamp card: its state, stamp counts, expiry text and the
 * reward items it grants. reserveId is set while its reward is reserved.
 */
public class StampCardView {

  /**
   * Nested, so other code names it StampCardView.Status; getStatus returns null until setStatus is
   * called.
   */
  public enum Status {
    NEW, ACTIVE, COMPLETED, REDEEMABLE, RESERVE
  }

  private String stampCardId;
  private String title;
  private String imageUrl;
  private Status status;
  /**
   * The three counts are independent ints that start at 0, and nothing here ties completedStamps
   * or pendingStamps to milestone or keeps them non-negative.
   */
  private int milestone;
  private int completedStamps;
  private int pendingStamps;
  private String cardExpiry;
  private String reserveId;
  /**
   * Declared as ArrayList, so setRewardItems needs that class rather than any List. The getter and
   * setter share the list by reference, so changes made through either one show in this view.
   */
  private ArrayList<RewardItem> rewardItems;

  public String getStampCardId() {
    return stampCardId;
  }

  public String getTitle() {
    return title;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public Status getStatus() {
    return status;
  }

  public int getMilestone() {
    return milestone;
  }

  public int getCompletedStamps() {
    return completedStamps;
  }

  public int getPendingStamps() {
    return pendingStamps;
  }

  public String getCardExpiry() {
    return cardExpiry;
  }

  public String getReserveId() {
    return reserveId;
  }

  public ArrayList<RewardItem> getRewardItems() {
    return rewardItems;
  }

  public void setStampCardId(String stampCardId) {
    this.stampCardId = stampCardId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public void setMilestone(int milestone) {
    this.milestone = milestone;
  }

  public void setCompletedStamps(int completedStamps) {
    this.completedStamps = completedStamps;
  }

  public void setPendingStamps(int pendingStamps) {
    this.pendingStamps = pendingStamps;
  }

  public void setCardExpiry(String cardExpiry) {
    this.cardExpiry = cardExpiry;
  }

  public void setReserveId(String reserveId) {
    this.reserveId = reserveId;
  }

  public void setRewardItems(ArrayList<RewardItem> rewardItems) {
    this.rewardItems = rewardItems;
  }

}
