package io.jalrivik.utils.calc.pricing;

import java.util.List;

/**
 * A time window of a duration-based price group, as sent with the business details. Only one way
 * of giving the window is expected per entry: a day of week ("MONDAY"), a start and end date-time
 * ("yyyy-MM-dd HH:mm"), specific dates ("yyyy-MM-dd"), or a weekly start and end ("MONDAY 09:30").
 * Lower priority values take precedence.
 */
public class Duration {

  private String id;
  private int priority;
  private String dayOfWeek;
  private String startTime;
  private String endTime;
  private List<String> specificDates;
  private String startDayAndTime;
  private String endDayAndTime;

  public String getId() {
    return id;
  }

  public int getPriority() {
    return priority;
  }

  public String getDayOfWeek() {
    return dayOfWeek;
  }

  public String getStartTime() {
    return startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public List<String> getSpecificDates() {
    return specificDates;
  }

  public String getStartDayAndTime() {
    return startDayAndTime;
  }

  public String getEndDayAndTime() {
    return endDayAndTime;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setDayOfWeek(String dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setSpecificDates(List<String> specificDates) {
    this.specificDates = specificDates;
  }

  public void setStartDayAndTime(String startDayAndTime) {
    this.startDayAndTime = startDayAndTime;
  }

  public void setEndDayAndTime(String endDayAndTime) {
    this.endDayAndTime = endDayAndTime;
  }

}
