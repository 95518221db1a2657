package io.jalrivik.basic.util.helper.dao;

import io.jalrivik.basic.rest.domain.DynamicUiDropdown;

import java.util.List;

/**
 * A dynamic field the business asks for (delivery notes, curbside notes, ...). order is sent as
 * text and doubles as the base of the view ids the screens give the field, so it must hold an
 * integer. Fields sort by that number.
 */
public class BusinessSpecialInformation implements Comparable<BusinessSpecialInformation> {

  private String id;
  private String label;
  private String hint;
  private String order;
  private String uiType;
  private String appearance;
  private List<String> channel;
  private boolean mandatory;
  private List<DynamicUiDropdown> options;

  public String getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  public String getHint() {
    return hint;
  }

  public String getOrder() {
    return order;
  }

  public String getUiType() {
    return uiType;
  }

  public String getAppearance() {
    return appearance;
  }

  public List<String> getChannel() {
    return channel;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public List<DynamicUiDropdown> getOptions() {
    return options;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public void setOrder(String order) {
    this.order = order;
  }

  public void setUiType(String uiType) {
    this.uiType = uiType;
  }

  public void setAppearance(String appearance) {
    this.appearance = appearance;
  }

  public void setChannel(List<String> channel) {
    this.channel = channel;
  }

  public void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }

  public void setOptions(List<DynamicUiDropdown> options) {
    this.options = options;
  }

  /**
   * Compares the numeric value of order; a field whose order is missing or not a number sorts
   * last.
   */
  @Override
  public int compareTo(BusinessSpecialInformation other) {
    return Integer.compare(orderValue(this), orderValue(other));
  }

  private static int orderValue(BusinessSpecialInformation information) {
    try {
      return Integer.parseInt(information.order.trim());
    } catch (RuntimeException e) {
      return Integer.MAX_VALUE;
    }
  }
}
