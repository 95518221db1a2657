package io.jalrivik.basic.util.helper.dao;

/**
 * The business's terms and conditions settings, as sent with the business details.
 */
public class BusinessTermConditionDetails {

  private String termAndConditionsUrl;

  public String getTermAndConditionsUrl() {
    return termAndConditionsUrl;
  }

  public void setTermAndConditionsUrl(String termAndConditionsUrl) {
    this.termAndConditionsUrl = termAndConditionsUrl;
  }

}
