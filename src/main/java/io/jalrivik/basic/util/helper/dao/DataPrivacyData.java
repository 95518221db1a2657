/*
 * Describes a data privacy popup: a body content URL, a title map and a positive and a negative
 * button. Each button carries its own text map through the nested DataPrivacyButtonData.
 */
package io.jalrivik.basic.util.helper.dao;

import java.util.HashMap;

public  class DataPrivacyData {

  private String bodyContentUrl;
  private DataPrivacyButtonData negativeButton;
  /**
   * Stored and returned as the same HashMap instance, so a caller's edits after setPopupTitle show
   * up here. An unset title is null, not an empty map.
   */
  private HashMap<String, String> popupTitle;
  private DataPrivacyButtonData positiveButton;

  public String getBodyContentUrl() {
    return bodyContentUrl;
  }

  public DataPrivacyButtonData getNegativeButton() {
    return negativeButton;
  }

  public HashMap<String, String> getPopupTitle() {
    return popupTitle;
  }

  public DataPrivacyButtonData getPositiveButton() {
    return positiveButton;
  }

  public void setBodyContentUrl(String bodyContentUrl) {
    this.bodyContentUrl = bodyContentUrl;
  }

  public void setNegativeButton(
    DataPrivacyButtonData negativeButton) {
    this.negativeButton = negativeButton;
  }

  public void setPopupTitle(HashMap<String, String> popupTitle) {
    this.popupTitle = popupTitle;
  }

  public void setPositiveButton(
    DataPrivacyButtonData positiveButton) {
    this.positiveButton = positiveButton;
  }

  /**
   * Static, so it can be created without an enclosing DataPrivacyData. If one instance is set as
   * both buttons, the two buttons share a single text map.
   */
  public static class DataPrivacyButtonData {

    private HashMap<String, String> text;

    public HashMap<String, String> getText() {
      return text;
    }

    public void setText(HashMap<String, String> text) {
      this.text = text;
    }
  }
}
