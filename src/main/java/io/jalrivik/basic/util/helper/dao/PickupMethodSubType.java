package io.jalrivik.basic.util.helper.dao;

import java.util.Map;

/**
 * One pickup method subtype (for example CURBSIDE or IN_STORE_TO_GO) read with Gson from a
 * business config value holding a JSON array of them.
 */
public class PickupMethodSubType {

  /**
   * Where the subtype is offered.
   */
  public static class Availability {
    private boolean enabledForOrderAhead;

    public boolean isEnabledForOrderAhead() {
      return enabledForOrderAhead;
    }

    public void setEnabledForOrderAhead(boolean enabledForOrderAhead) {
      this.enabledForOrderAhead = enabledForOrderAhead;
    }
  }

  /**
   * Texts of the subtype keyed by language code.
   */
  public static class Data {
    private Map<String, MessageData> messages;

    public Map<String, MessageData> getMessages() {
      return messages;
    }

    public void setMessages(Map<String, MessageData> messages) {
      this.messages = messages;
    }
  }

  /**
   * The subtype's texts in one language.
   */
  public static class MessageData {
    private String title;
    private String postCheckoutInstructions;
    private String customerArrivedInstructions;

    public String getTitle() {
      return title;
    }

    public String getPostCheckoutInstructions() {
      return postCheckoutInstructions;
    }

    public String getCustomerArrivedInstructions() {
      return customerArrivedInstructions;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setPostCheckoutInstructions(String postCheckoutInstructions) {
      this.postCheckoutInstructions = postCheckoutInstructions;
    }

    public void setCustomerArrivedInstructions(String customerArrivedInstructions) {
      this.customerArrivedInstructions = customerArrivedInstructions;
    }
  }

  private String type;
  private Availability availability;
  private Data data;

  public String getType() {
    return type;
  }

  public Availability getAvailability() {
    return availability;
  }

  public Data getData() {
    return data;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setAvailability(Availability availability) {
    this.availability = availability;
  }

  public void setData(Data data) {
    this.data = data;
  }

}
