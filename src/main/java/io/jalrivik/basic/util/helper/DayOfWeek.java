package io.jalrivik.basic.util.helper;

/**
 * Day names as the business hours carry them (BusinessOpenHours.getDayOfWeek). EVERYDAY marks a
 * range that applies to every day of the week.
 */
public enum DayOfWeek {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY, EVERYDAY
}
