/*
 * Declares business-hours operations: checking a time or date against opening hours, building
 * opening-time text, breaking regular and disabled periods into parts, checking the present
 * against a configured period, suggesting a next time, and comparing two dates by day.
 */
package io.jalrivik.basic.util.helper;

import openhours.OpenHoursBreakdown;

import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.DisabledTimePeriodConfig;

import java.util.Calendar;
import java.util.Date;

public interface BusinessHoursManagementService {

    /**
     * Argument order differs between methods: this one takes hour, minute, year, month, day, while
     * isShopClosedToday takes day, month, year.
     */
    boolean isThisValidTime(int hour, int minute, int year, int month, int day);

    String getBusinessOpenTime(int year, int month, int day,String searched_day);

    boolean isShopClosedToday(int day, int month, int year);

    OpenHoursBreakdown getBusinessOpenTimeBreakDown(BusinessOpenHours openHours);

    OpenHoursBreakdown getBusinessUnavailableTimeBreakDown(DisabledTimePeriodConfig disabledTimePeriodConfig);


    boolean isCurrentDayBetweenStartAndEndDate();

    boolean isCurrentTimeBetweenStartAndEndTime(int timePeriod);

    public String getBusinessOpenTimeWording(Calendar cal);

    String nextSuggestedTime(int hour, int minute,int day);

    boolean isSameDay(Date date1, Date date2);
}
