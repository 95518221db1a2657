/*
 * Answers whether a clock time falls inside a business's opening windows and turns opening ranges
 * into 12-hour display text. Windows arrive as from/to strings of the form hours:minutes.
 * checkDateValid compares one window with a given hour and minute, and isValidTime and isYetToOpen
 * choose which windows to test. Display text comes from getShopOpenTimeFormat (bold HTML,
 * lower-case am/pm) or getRowTimeFormat (plain, upper-case AM/PM), and both return a 24/7 label
 * for 00:00 to 24:00 or for equal start and end. setBusinessOpenHours cuts a closed range out of
 * the regular range, deciding the overlap with isTimeBetween, which parses through the shared
 * formatter field.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;

import openhours.OpenHoursBreakdown;

import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BusinessHoursCommonUtil {

    /**
     * Upper-case suffixes used by getRowTimeFormat; the lower-case pair below is used by
     * getShopOpenTimeFormat.
     */
    public static String FULL_AM = "AM";
    public static String FULL_PM = "PM";
    public static String AM = "am";
    public static String PM = "pm";

    private Context context;
    private BusinessInfo businessInfo;
    /**
     * Shared "HH:mm" parser for isTimeBetween, isTimeAfter and isTimeBefore. Times become points
     * on a single day in the default time zone, and with the default lenient parsing an hour of 24
     * rolls over to the next day, so "24:00" sorts after "23:59".
     */
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    /**
     * Zero-pads to two digits: minute 5 becomes "05".
     */
    private static String HOUR_UI_FORMAT = "%02d";

    private static String DAY_IN_WEEK_FORMAT = "EEEE";

    public BusinessHoursCommonUtil(BusinessInfo businessInfo, Context context) {
        this.businessInfo = businessInfo;
        this.context = context;
    }

    public BusinessHoursCommonUtil(){

    }

    /**
     * Both ends are inclusive. Hours are compared first, and minutes only matter in the opening or
     * closing hour. Example: from "09:30" to "17:15" gives true at 9:30 and 17:15, and false at
     * 9:29 and 17:16. A from equal to to is treated as open all day. A window whose to hour is
     * below its from hour, such as 22:00 to 02:00, fails the outer hour test for every hour, so it
     * gives false unless from equals to. Text without ":" or with non-digits throws.
     */
    private boolean checkDateValid(BusinessOpenHours result, int hour, int minute) {
        int start_hours = Integer.valueOf(result.getFrom().split(":")[0]);
        int start_mins = Integer.valueOf(result.getFrom().split(":")[1]);
        int end_hours = Integer.valueOf(result.getTo().split(":")[0]);
        int end_mins = Integer.valueOf(result.getTo().split(":")[1]);
        boolean isValidTime = false;
        if (start_hours <= hour && end_hours >= hour) {
            if (end_hours == hour && start_hours == hour) {
                if ((minute >= start_mins && minute <= end_mins) || start_mins == end_mins) {
                    isValidTime = true;
                }
            } else if (start_hours == hour) {
                if (minute >= start_mins)
                    isValidTime = true;
            } else if (end_hours == hour) {
                if (minute <= end_mins)
                    isValidTime = true;
            } else {
                isValidTime = true;
            }
        } else if (start_hours == end_hours && end_mins == start_mins) {
            isValidTime = true;
        }
        return isValidTime;
    }

    /**
     * Converts each end from 24-hour to 12-hour form: 0 becomes 12am, 12 stays 12pm, 13 to 23 drop
     * 12 and take pm, 24 becomes 12pm, and 1 to 11 take am. Example: ("13","05","09","00") gives
     * "<b>01:05pm</b> to <b>09:00am</b>". Inputs must be integer strings, because parseInt throws
     * otherwise.
     */
    private String getShopOpenTimeFormat(String startHour,String startMinutes,String endHour, String endMinutes){
        int start_hours = Integer.parseInt(startHour);
        int start_mins = Integer.parseInt(startMinutes);
        int end_hours = Integer.parseInt(endHour);
        int end_mins = Integer.parseInt(endMinutes);
        String ui_from_time = "";
        String ui_till_time = "";
        if (start_hours >= 12 || start_hours == 0) {
            if (start_hours == 24) {
                ui_from_time = "12:" + String.format(HOUR_UI_FORMAT, start_mins) + PM;
            } else if (start_hours == 0) {
                ui_from_time = "12:" + String.format(HOUR_UI_FORMAT, start_mins) + AM;
            } else if (start_hours > 12) {
                ui_from_time = String.format("%02d", (start_hours - 12)) + ":" + String.format(HOUR_UI_FORMAT, start_mins) + PM;
            } else if (start_hours == 12) {
                ui_from_time = String.format("%02d", start_hours) + ":" + String.format(HOUR_UI_FORMAT, start_mins) + PM;
            }
        } else {
            ui_from_time = String.format("%02d", start_hours) + ":" + String.format(HOUR_UI_FORMAT, start_mins) + AM;
        }

        ui_from_time = "<b>" + ui_from_time + "</b>";

        if (end_hours >= 12 || end_hours == 0) {
            if(end_hours == 24) {
                ui_till_time = "12:" + String.format(HOUR_UI_FORMAT, end_mins) + PM;
            }else if (end_hours == 0) {
                ui_till_time = "12:" + String.format(HOUR_UI_FORMAT, end_mins) + AM;
            }else if (end_hours > 12) {
                ui_till_time = String.format("%02d", (end_hours - 12)) + ":" + String.format(HOUR_UI_FORMAT, end_mins) + PM;
            } else if (end_hours == 12) {
                ui_till_time = String.format("%02d", end_hours) + ":" + String.format(HOUR_UI_FORMAT, end_mins) + PM;
            }
        } else {
            ui_till_time = String.format("%02d", end_hours) + ":" + String.format(HOUR_UI_FORMAT, end_mins) + AM;
        }
        ui_till_time = "<b>" + ui_till_time + "</b>";

        // Checked after both ends are built, so the whole-day cases override them:
        // ("00","00","24","00") and any equal start and end return the bold 24/7 label.
        if((start_hours == 0 && start_mins == 0 && end_hours == 24 && end_mins == 0)
                ||(start_hours == end_hours && start_mins == end_mins)){
            return getAllHoursOpenTime();
        }
        return ui_from_time + " to " + ui_till_time;
    }

    /**
     * Tests at most the first two windows and returns true as soon as one matches. Windows past
     * index 1 are never checked, and an empty list gives false.
     */
    public boolean isValidTime(List<BusinessOpenHours> listResult, int hour, int minute) {

        if (listResult.size() > 0) {
            if (listResult.size() == 1) {
                BusinessOpenHours result = listResult.get(0);
                return checkDateValid(result, hour, minute);
            } else {
                BusinessOpenHours result = listResult.get(0);
                if (checkDateValid(result, hour, minute))
                    return true;
                result = listResult.get(1);
                return checkDateValid(result, hour, minute);
            }
        }
        return false;
    }


    /**
     * Only a list of exactly one window can give true: the time must be before the opening hour,
     * or in that hour at or before the opening minute. With an opening of 09:30, 9:30 gives true
     * here even though checkDateValid already counts 9:30 as open. The closing time is not read.
     */
    public boolean isYetToOpen(List<BusinessOpenHours> listResult, int hour, int minute){
        boolean isYetToOpenFlag = false;
        if(!listResult.isEmpty() && listResult.size() == 1 ){
            BusinessOpenHours result = listResult.get(0);
            int start_hours = Integer.valueOf(result.getFrom().split(":")[0]);
            int start_minutes = Integer.valueOf(result.getFrom().split(":")[1]);
            if(hour < start_hours) {
                isYetToOpenFlag = true;
            }else if(hour == start_hours && minute <= start_minutes) {
                isYetToOpenFlag = true;
            }
        }
        return isYetToOpenFlag;
    }


    /**
     * month is zero-based, as the Calendar field expects. The time of day is left at the current
     * time, which does not change the day name. Returns the English weekday name, upper-cased.
     */
    public String getDayOfWeek(int day, int month, int year){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH,day);
        calendar.set(Calendar.MONTH,month); //January=0
        calendar.set(Calendar.YEAR,year);

        SimpleDateFormat formatter= new SimpleDateFormat(DAY_IN_WEEK_FORMAT, Locale.ENGLISH);
        String day_name=formatter.format(calendar.getTime()).toUpperCase();
        return day_name;
    }


    /**
     * Adds display strings to businessHours: the regular hours less the closed (special) range.
     * When the special range lies wholly inside the regular one, two pieces are added: regular
     * start to special start, then special end to regular end. In the other two overlap cases one
     * piece is added. Because isTimeBetween is strict, shared endpoints match no case, and nothing
     * is added.
     */
    public void setBusinessOpenHours(OpenHoursBreakdown openHoursToday
            ,OpenHoursBreakdown specialOpenHoursToday, List<String> businessHours){

        String businessStartHour = openHoursToday.getStartHour();
        String businessStartMinute = openHoursToday.getStartMinute();
        String businessEndHour = openHoursToday.getEndHour();
        String businessEndMinute = openHoursToday.getEndMinute();

        String specialStartHour = specialOpenHoursToday.getStartHour();
        String specialStartMinute = specialOpenHoursToday.getStartMinute();
        String specialEndHour = specialOpenHoursToday.getEndHour();
        String specialEndMinute = specialOpenHoursToday.getEndMinute();

        // Each range end is rebuilt as hours:minutes so the shared "HH:mm" formatter can parse it
        // in isTimeBetween.
        String businessStartTime = businessStartHour + ":" + businessStartMinute;
        String businessEndTime = businessEndHour + ":" + businessEndMinute;
        String specialStartTime = specialStartHour + ":" + specialStartMinute;
        String specialEndTime = specialEndHour + ":" + specialEndMinute;

        String finalOpenHours = "";
        // Closed range strictly inside the regular one. Example: regular 09:00–17:00 with closed
        // 12:00–13:00 adds "<b>09:00am</b> to <b>12:00pm</b>" and then "<b>01:00pm</b> to
        // <b>05:00pm</b>". firstPart is added before the shared add below, which keeps the earlier
        // piece first.
        if(isTimeBetween(businessStartTime,businessEndTime,specialStartTime) &&
                isTimeBetween(businessStartTime,businessEndTime,specialEndTime)){
            String firstPart = getShopOpenTimeFormat(businessStartHour,businessStartMinute,specialStartHour,specialStartMinute);
            finalOpenHours = getShopOpenTimeFormat(specialEndHour,specialEndMinute,businessEndHour,businessEndMinute);
            businessHours.add(firstPart);
        }else if(isTimeBetween(specialStartTime,specialEndTime,businessStartTime)
                && isTimeBetween(businessStartTime,businessEndTime,specialEndTime)){
            // Closed range covers the opening: regular 09:00–17:00 with closed 08:00–10:00 keeps
            // 10:00 to 17:00.
            finalOpenHours = getShopOpenTimeFormat(specialEndHour,specialEndMinute,businessEndHour,businessEndMinute);
        }else if(isTimeBetween(businessStartTime,businessEndTime,specialStartTime)
                && isTimeBetween(specialStartTime,specialEndTime,businessEndTime)){
            // Closed range covers the closing: regular 09:00–17:00 with closed 16:00–18:00 keeps
            // 09:00 to 16:00.
            finalOpenHours = getShopOpenTimeFormat(businessStartHour,businessStartMinute,specialStartHour,specialStartMinute);
        }else{
            // Also reached when the ranges do not overlap, or when the closed range covers the
            // whole regular one (closed 08:00–18:00 over 09:00–17:00). In these cases the list is
            // left unchanged.
            return;
        }
        businessHours.add(finalOpenHours);
    }

    /**
     * Strict on both ends: with start 09:00 and end 17:00, the times 09:00 and 17:00 give false
     * and 09:01 gives true. A start later than end, as in 22:00 to 02:00, gives false for every
     * time. Unparseable text prints a stack trace and gives false.
     */
    public boolean isTimeBetween(String startTime, String endTime, String currentTime){
        try {
            Date start_date = formatter.parse(startTime);
            Calendar start_cal = Calendar.getInstance();
            start_cal.setTime(start_date);
            // All three parsed times get the same one-day shift before they are compared.
            start_cal.add(Calendar.DATE, 1);


            Date end_date = formatter.parse(endTime);
            Calendar end_cal = Calendar.getInstance();
            end_cal.setTime(end_date);
            end_cal.add(Calendar.DATE, 1);


            Date current_date = formatter.parse(currentTime);
            Calendar current_cal = Calendar.getInstance();
            current_cal.setTime(current_date);
            current_cal.add(Calendar.DATE, 1);
            Date current_time = current_cal.getTime();

            if (current_time.after(start_cal.getTime()) && current_time.before(end_cal.getTime())) {
                return true;
            }
            return false;
        }catch (ParseException e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * True when the first time is strictly later than the second. Equal times or a parse failure
     * give false. It uses the same parse-and-shift steps as isTimeBetween.
     */
    private boolean isTimeAfter(String startTime, String endTime){
        try {
            Date start_date = formatter.parse(startTime);
            Calendar start_cal = Calendar.getInstance();
            start_cal.setTime(start_date);
            start_cal.add(Calendar.DATE, 1);


            Date end_date = formatter.parse(endTime);
            Calendar end_cal = Calendar.getInstance();
            end_cal.setTime(end_date);
            end_cal.add(Calendar.DATE, 1);

            Date current_time = start_cal.getTime();

            if (current_time.after(end_cal.getTime())) {
                return true;
            }
            return false;
        }catch (ParseException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the first time is strictly earlier than the second. Equal times or a parse failure
     * give false.
     */
    private boolean isTimeBefore(String startTime, String endTime){
        try {
            Date start_date = formatter.parse(startTime);
            Calendar start_cal = Calendar.getInstance();
            start_cal.setTime(start_date);
            start_cal.add(Calendar.DATE, 1);


            Date end_date = formatter.parse(endTime);
            Calendar end_cal = Calendar.getInstance();
            end_cal.setTime(end_date);
            end_cal.add(Calendar.DATE, 1);

            Date current_time = start_cal.getTime();

            if (current_time.before(end_cal.getTime())) {
                return true;
            }
            return false;
        }catch (ParseException e){
            e.printStackTrace();
        }
        return false;
    }

    private String getAllHoursOpenTime(){
        return "<b>" + "24/7" + "</b>";
    }

    /**
     * Reads the four string parts of the breakdown and formats them as bold HTML, including the
     * 24/7 case.
     */
    public String getBusinessOpenTimeFormat(OpenHoursBreakdown openHours){
        String startHours = openHours.getStartHour();
        String startMinutes = openHours.getStartMinute();
        String endHours = openHours.getEndHour();
        String endMinutes = openHours.getEndMinute();
        return getShopOpenTimeFormat(startHours,startMinutes,endHours,endMinutes);
    }

    private String getRowAllHoursOpenTime(){
        return "24/7";
    }

    /**
     * Uses the same 24-hour to 12-hour mapping as getShopOpenTimeFormat, but takes ints and
     * returns upper-case AM/PM with no bold tags and a plain 24/7. Example: (8,0,20,30) gives
     * "08:00AM to 08:30PM", while (0,0,24,0) and (10,15,10,15) give "24/7".
     */
    public String getRowTimeFormat(int start_hours, int start_mins,int end_hours, int end_mins){
        String ui_from_time = "";
        String ui_till_time = "";
        if (start_hours >= 12 || start_hours == 0) {
            if (start_hours == 24) {
                ui_from_time = "12:" + String.format(HOUR_UI_FORMAT, start_mins) + FULL_PM;
            } else if (start_hours == 0) {
                ui_from_time = "12:" + String.format(HOUR_UI_FORMAT, start_mins) + FULL_AM;
            } else if (start_hours > 12) {
                ui_from_time = String.format("%02d", (start_hours - 12)) + ":" + String.format(HOUR_UI_FORMAT, start_mins) + FULL_PM;
            } else if (start_hours == 12) {
                ui_from_time = String.format("%02d", start_hours) + ":" + String.format(HOUR_UI_FORMAT, start_mins) + FULL_PM;
            }
        } else {
            ui_from_time = String.format("%02d", start_hours) + ":" + String.format(HOUR_UI_FORMAT, start_mins) + FULL_AM;
        }

        if (end_hours >= 12 || end_hours == 0) {
            if(end_hours == 24) {
                ui_till_time = "12:" + String.format(HOUR_UI_FORMAT, end_mins) + FULL_PM;
            }else if (end_hours == 0) {
                ui_till_time = "12:" + String.format(HOUR_UI_FORMAT, end_mins) + FULL_AM;
            }else if (end_hours > 12) {
                ui_till_time = String.format("%02d", (end_hours - 12)) + ":" + String.format(HOUR_UI_FORMAT, end_mins) + FULL_PM;
            } else if (end_hours == 12) {
                ui_till_time = String.format("%02d", end_hours) + ":" + String.format(HOUR_UI_FORMAT, end_mins) + FULL_PM;
            }
        } else {
            ui_till_time = String.format("%02d", end_hours) + ":" + String.format(HOUR_UI_FORMAT, end_mins) + FULL_AM;
        }

        if((start_hours == 0 && start_mins == 0 && end_hours == 24 && end_mins == 0)
                ||(start_hours == end_hours && start_mins == end_mins)){
            return getRowAllHoursOpenTime();
        }
        return ui_from_time + " to " + ui_till_time;
    }
}
