/*
 * Answers delivery-time questions for one business: how a day's delivery hours are worded, whether
 * a given or current time falls inside them, and which day to suggest next. The constructor groups
 * the business's delivery hours by weekday name into businessHourMap, then indexes dates marked
 * unavailable for delivery by day of year and year. Every query reads these two maps and hands
 * day-name lookup, formatting and range checks to BusinessHoursCommonUtil. Months are zero-based,
 * as in Calendar.MONTH.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.util.Log;

import openhours.OpenHoursBreakdown;
import openhours.DayOfYearKey;

import com.annimon.stream.Stream;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.DisabledTimePeriodConfig;
import io.jalrivik.basic.rest.domain.PurchaseUnavailableDates;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.CollectionUtils;
import app.util.AppPreferences;
import app.util.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BusinessDeliveryHourHelper implements BusinessHoursManagementService {
    private final static String TAG = BusinessDeliveryHourHelper.class.getSimpleName();
    /**
     * Full weekday name pattern; used with Locale.ENGLISH and upper-cased so the result matches
     * the DayOfWeek-style map keys.
     */
    private static String DAY_IN_WEEK_FORMAT = "EEEE";
    /**
     * Formats a date followed by a 12-hour clock time with an AM/PM marker, in the default locale.
     */
    private static String DATE_24_FORMAT = "yyyy-MM-dd h:mm a";
    private static String LOG_ACTIVITY = BusinessDeliveryHourHelper.class.getSimpleName();
    /**
     * Replaces a null end time, and with the start default forms the all-day entry given to every
     * weekday when the business lists no delivery hours.
     */
    private String defaultShopEndTime = "24:00";
    private String defaultShopStartTime = "00:00";

    private BusinessInfo businessInfo;
    private Context context;
    private BusinessHoursCommonUtil businessHoursCommonUtil;
    /**
     * Keyed by the weekday string each entry carries; each list keeps the input order, and
     * nextSuggestedTime uses its first entry as the day's start. A weekday with no key counts as
     * closed everywhere in this class.
     */
    private Map<String, List<BusinessOpenHours>> businessHourMap = new HashMap<>();
    /**
     * Holds at most one disabled period per date, and only for DELIVER-type unavailable dates.
     */
    private final Map<DayOfYearKey, DisabledTimePeriodConfig> businessUnavailableDatesMap = new HashMap<>();

    private String collectionMethod;



    /**
     * Order matters: initialDeliveryOpenHoursLoadData creates businessHoursCommonUtil, which every
     * query method dereferences, before the unavailable dates are indexed.
     */
    public BusinessDeliveryHourHelper(BusinessInfo businessInfo, String collectionMethod, Context context) {
        this.businessInfo = businessInfo;
        this.collectionMethod = collectionMethod;
        this.context = context;
        initialDeliveryOpenHoursLoadData();
        loadBusinessUnavailableDeliveryDates();
    }

    /**
     * Adds the display text for one opening range of the given date to openHoursList. If the date
     * has an unavailable period, the open and closed breakdowns and the list go to
     * setBusinessOpenHours; otherwise the whole range becomes one formatted entry.
     */
    private void configureBusinessAvailableHours(int dayOfYear, int year,
        BusinessOpenHours businessOpenHours, List<String> openHoursList) {
        DayOfYearKey dayOfYearKey = new DayOfYearKey(dayOfYear,year);
        OpenHoursBreakdown closedHoursBreakdown = null;

        if (businessUnavailableDatesMap.containsKey(dayOfYearKey)) {
            DisabledTimePeriodConfig disabledTimePeriod = businessUnavailableDatesMap.get(dayOfYearKey);
            closedHoursBreakdown = getBusinessUnavailableTimeBreakDown(disabledTimePeriod);
            Log.d(TAG, "Unavailable delivery values are present : Start Time: "
                + disabledTimePeriod.getStartTime() + " End Time: "
                + disabledTimePeriod.getEndTime());
        }

        OpenHoursBreakdown openHoursBreakdown = getBusinessOpenTimeBreakDown(businessOpenHours);
        if (closedHoursBreakdown != null) {
            businessHoursCommonUtil.setBusinessOpenHours(openHoursBreakdown, closedHoursBreakdown, openHoursList);
        } else {
            openHoursList.add(businessHoursCommonUtil.getBusinessOpenTimeFormat(openHoursBreakdown));
        }
    }

    /**
     * An empty list gives each of the seven weekdays one default 00:00 to 24:00 entry. Otherwise
     * entries are grouped under their own dayOfWeek value, so MONDAY 09:00-12:00 and MONDAY
     * 14:00-18:00 form one two-element list. The map is appended to and never cleared here.
     */
    private void convertToCurrentZone(List<BusinessOpenHours> businessHours){
        String[] weekDays = {DayOfWeek.SUNDAY.name(), DayOfWeek.MONDAY.name(),
            DayOfWeek.TUESDAY.name(), DayOfWeek.WEDNESDAY.name(), DayOfWeek.THURSDAY.name(), DayOfWeek.FRIDAY.name(), DayOfWeek.SATURDAY.name()};

        if(businessHours.isEmpty()){

            Log.d(LOG_ACTIVITY, "Business Delivery Open Hours Empty");

            for (String day : weekDays){
                List<BusinessOpenHours> businessOpenHoursList = new ArrayList<>();
                BusinessOpenHours businessOpenHoursObj = new BusinessOpenHours();
                businessOpenHoursObj.setTo(defaultShopEndTime);
                businessOpenHoursObj.setFrom(defaultShopStartTime);
                businessOpenHoursObj.setDayOfWeek(day);

                businessOpenHoursList.add(businessOpenHoursObj);
                businessHourMap.put(day, businessOpenHoursList);
                Log.d(LOG_ACTIVITY, "Default Delivery Settings Enabled");

            }

        }else{

            Log.d(LOG_ACTIVITY, "Business Delivery Hours Length +"+ businessHours.size());

            for (BusinessOpenHours business : businessHours) {
                if(business.getTo() == null){
                    // Changes the passed entry itself, so the caller's list also sees the 24:00
                    // end.
                    business.setTo(defaultShopEndTime);
                }
                if(businessHourMap.containsKey(business.getDayOfWeek())){
                    businessHourMap.get(business.getDayOfWeek()).add(business);

                }else{
                    List<BusinessOpenHours> businessOpenHours = new ArrayList<>();
                    businessOpenHours.add(business);
                    businessHourMap.put(business.getDayOfWeek(), businessOpenHours);
                }
            }

            Log.d(LOG_ACTIVITY, "Business Delivery Enabled Days  +"+ businessHourMap.keySet().size());

        }

    }

    /**
     * When delivery is unsupported the map stays empty, so every day is closed and both wording
     * methods return null.
     */
    private void initialDeliveryOpenHoursLoadData(){

        businessHoursCommonUtil = new BusinessHoursCommonUtil(businessInfo, context);

        if(businessInfo.isDeliverySupported()) {

            List<BusinessOpenHours> businessOpenHours = businessInfo.getDeliverySettings().getDeliveryHours();
            convertToCurrentZone(businessOpenHours);

        }

    }

    /**
     * Handles the ranges after the helper prefix. With exactly one range it appends a space and
     * the range, preceded by the localized order_available_time_join_from word unless the range is
     * the 24/7 marker. With two or more, every range goes to extraOpeningHours for the caller to
     * join. E.g. ranges R1 and R2 leave the buffer unchanged and give extraOpeningHours [R1, R2].
     */
    private void setOpenHoursMessage(StringBuffer businessOpenTimeFormat, List<String> extraOpeningHours, List<String> openHoursList) {
        for (int i = 0;i < openHoursList.size(); i++) {
            if (openHoursList.size() == 1) {
                String openHours = openHoursList.get(0).equals("<b>24/7</b>") ? " " + openHoursList.get(0) :
                    " " + LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context))
                        .getString(R.string.order_available_time_join_from) + " " + openHoursList.get(0);
                businessOpenTimeFormat.append(openHours);
            } else {
                extraOpeningHours.add(openHoursList.get(i));
            }
        }
    }

    /**
     * Uses the default Calendar to turn each disabled date into its day of year and year. Only the
     * first disabled period of a date is kept, and a later entry for the same date replaces an
     * earlier one.
     */
    private void loadBusinessUnavailableDeliveryDates() {

        // Getting a list of dates where business is closed.
        List<PurchaseUnavailableDates> purchaseUnavailableDates = businessInfo.getPurchaseUnavailableDates();

        if(!CollectionUtils.isEmpty(purchaseUnavailableDates)) {

            for(PurchaseUnavailableDates unavailableDates : purchaseUnavailableDates) {
                if(unavailableDates.getType().equals("DELIVER")) {

                    List<DisabledTimePeriodConfig> disabledTimePeriodConfigs = unavailableDates.getDisabledTimeList();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(unavailableDates.getDisabledDate());
                    // A DELIVER entry whose disabled time list is empty makes get(0) throw
                    // IndexOutOfBoundsException.
                    businessUnavailableDatesMap.put(new DayOfYearKey(cal.get(Calendar.DAY_OF_YEAR), cal.get(Calendar.YEAR)),
                        disabledTimePeriodConfigs.get(0));

                }
            }

        }
    }

    /**
     * Builds the helper text plus the weekday's delivery ranges without applying unavailable
     * dates, or returns null when the weekday has no hours. E.g. ranges R1, R2 and R3 give the
     * helper text, then " R1 and R2 and R3" with the localized and word.
     */
    @Override
    public String getBusinessOpenTime(int day, int month, int year, String startDate) {

        StringBuffer businessOpenTimeFormat = new StringBuffer(context.getString(R.string.purchase_screen_delivery_helper_text));
        List<String> extraOpeningHours = new ArrayList<>();
        List<String> openHoursList = new ArrayList<>();
        String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(day, month, year);
        if (!businessHourMap.containsKey(dayOfWeek)) return null;

        for (BusinessOpenHours businessOpenHours : businessHourMap.get(dayOfWeek)) {
            if (businessOpenHours.getDayOfWeek().equals(DayOfWeek.EVERYDAY.name()) || dayOfWeek.equals(businessOpenHours.getDayOfWeek())) {
                OpenHoursBreakdown openHoursBreakdown = getBusinessOpenTimeBreakDown(businessOpenHours);
                String openHours = businessHoursCommonUtil.getBusinessOpenTimeFormat(openHoursBreakdown);
                openHoursList.add(openHours);
            }
        }

        if (openHoursList.size() > 0) {
            setOpenHoursMessage(businessOpenTimeFormat, extraOpeningHours, openHoursList);
            // Only non-empty with two or more ranges, since setOpenHoursMessage writes a single
            // range straight into the buffer.
            if(!extraOpeningHours.isEmpty()) {
                String openHours = " " + extraOpeningHours.get(0);
                businessOpenTimeFormat.append(openHours);
                // Removed so the loop below prefixes only the remaining ranges with the and word.
                extraOpeningHours.remove(0);

                String andJoin = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context))
                    .getString(R.string.order_available_time_join_and);
                Stream.of(extraOpeningHours)
                    .forEach(openTime -> businessOpenTimeFormat
                        .append(" ").append(andJoin).append(" ").append(openTime));
            }
            return businessOpenTimeFormat.toString();
        } else {
            return null;
        }
    }

    @Override
    public OpenHoursBreakdown getBusinessOpenTimeBreakDown(BusinessOpenHours businessOpenHours) {
        String startTime = businessOpenHours.getFrom();
        String endTime = businessOpenHours.getTo();
        String openFrH = startTime.split(":")[0];
        String openFrMin = startTime.split(":")[1];
        String openToH = endTime.split(":")[0];
        String openToMin = endTime.split(":")[1];

        OpenHoursBreakdown openHoursBreakdown = new OpenHoursBreakdown(openFrH, openFrMin, openToH, openToMin);

        return openHoursBreakdown;
    }

    @Override
    public String getBusinessOpenTimeWording(Calendar calendar) {

        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        StringBuffer businessOpenTimeFormat = new StringBuffer(context.getString(R.string.purchase_screen_delivery_helper_text));
        List<String> extraOpeningHours = new ArrayList<>();
        List<String> openHoursList = new ArrayList<>();
        String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(dayOfMonth, month, year);
        if (!businessHourMap.containsKey(dayOfWeek)) return null;

        for (BusinessOpenHours businessOpenHours : businessHourMap.get(dayOfWeek)) {
            if (businessOpenHours.getDayOfWeek().equals(DayOfWeek.EVERYDAY.name()) || dayOfWeek.equals(businessOpenHours.getDayOfWeek())) {
                configureBusinessAvailableHours(dayOfYear, year, businessOpenHours, openHoursList);
            }
        }

        if (openHoursList.size() > 0) {
            setOpenHoursMessage(businessOpenTimeFormat, extraOpeningHours, openHoursList);
            if(!extraOpeningHours.isEmpty()) {
                String openHours = " " + extraOpeningHours.get(0);
                businessOpenTimeFormat.append(openHours);
                extraOpeningHours.remove(0);

                String andJoin = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context))
                    .getString(R.string.order_available_time_join_and);
                Stream.of(extraOpeningHours)
                    .forEach(openTime -> businessOpenTimeFormat
                        .append(" ").append(andJoin).append(" ").append(openTime));
            }
            return businessOpenTimeFormat.toString();
        } else {
            return null;
        }
    }

    @Override
    public OpenHoursBreakdown getBusinessUnavailableTimeBreakDown(DisabledTimePeriodConfig businessUnavailableTime) {
        String startTime = businessUnavailableTime.getStartTime();
        String endTime = businessUnavailableTime.getEndTime();
        String openFrH = startTime.split(":")[0];
        String openFrMin = startTime.split(":")[1];
        String openToH = endTime.split(":")[0];
        String openToMin = endTime.split(":")[1];
        OpenHoursBreakdown businessUnavailableTimeBreakDown = new OpenHoursBreakdown(openFrH, openFrMin, openToH, openToMin);
        return businessUnavailableTimeBreakDown;
    }

    /**
     * Checks the moment incrementInMinutes from now and returns it formatted with DATE_24_FORMAT
     * if isThisValidTime accepts it, else an empty string. E.g. at 10:20 with 45, today's 11:05 is
     * checked. An increment past midnight checks the next day's date and weekday.
     */
    public String getSuggestedDeliveryTime(long incrementInMinutes){

        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, (int) incrementInMinutes);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_24_FORMAT);
        String formatMessage = simpleDateFormat.format(date.getTime());

        int day = date.get(Calendar.DAY_OF_MONTH);
        int month = date.get(Calendar.MONTH);
        int year = date.get(Calendar.YEAR);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);

        // Check if time is valid with business unavailable dates and delivery hours
        return isThisValidTime(day,month,year,hour, minute) ? formatMessage : "";

    }

    @Override
    public boolean isCurrentDayBetweenStartAndEndDate() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DAY_IN_WEEK_FORMAT, Locale.ENGLISH);
        Calendar date = Calendar.getInstance();
        // The key is the English weekday name, upper-cased. This gives e.g. "MONDAY", matching
        // the DayOfWeek names used as keys.
        String dayOfWeek = simpleDateFormat.format(date.getTime()).toUpperCase(Locale.ENGLISH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        if (businessHourMap.containsKey(dayOfWeek)) {
            return businessHoursCommonUtil.isValidTime(businessHourMap.get(dayOfWeek), hour, minute);
        }
        return false;
    }

    @Override
    public boolean isCurrentTimeBetweenStartAndEndTime(int minutes) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DAY_IN_WEEK_FORMAT, Locale.ENGLISH);
        Calendar date = Calendar.getInstance();
        // The shift can roll into the next day: on Monday at 23:50 with 20 minutes, the key is
        // TUESDAY and the time 0:10.
        date.add(Calendar.MINUTE, minutes);
        String dayOfWeek = simpleDateFormat.format(date.getTime()).toUpperCase(Locale.ENGLISH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        if (businessHourMap.containsKey(dayOfWeek)) {
            return businessHoursCommonUtil.isValidTime(businessHourMap.get(dayOfWeek), hour, minute);
        }
        return false;
    }

    @Override
    public boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    @Override
    public boolean isShopClosedToday(int day, int month, int year) {
        String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(day, month, year);
        return businessHourMap.containsKey(dayOfWeek) ? false : true;
    }

    @Override
    public boolean isThisValidTime(int day, int month, int year, int hour, int minute) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        DayOfYearKey dayOfYearKey = new DayOfYearKey(dayOfYear,year);

        if (businessUnavailableDatesMap.containsKey(dayOfYearKey)) {
            // Get disabled period.
            DisabledTimePeriodConfig disabledTimePeriod = businessUnavailableDatesMap.get(dayOfYearKey);
            String startTime = disabledTimePeriod.getStartTime();
            String endTime = disabledTimePeriod.getEndTime();
            // Requested time as "hour:minute".
            StringBuilder sb = new StringBuilder()
                .append(hour).append(":").append(minute);
            // Hour and minute are not zero-padded, so 9:05 is passed as "9:5".
            if (businessHoursCommonUtil.isTimeBetween(startTime, endTime, sb.toString())) {
                return false;
            }
        }

        String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(day, month, year);
        if (businessHourMap.containsKey(dayOfWeek)) {
            return businessHoursCommonUtil.isValidTime(businessHourMap.get(dayOfWeek), hour, minute);
        } else {
            return false;
        }
    }

    @Override
    public String nextSuggestedTime(int day, int month, int year) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
        // Date after a week.
        Calendar oneWeek = Calendar.getInstance();
        oneWeek.set(Calendar.DAY_OF_MONTH, day);
        oneWeek.set(Calendar.MONTH, month);
        oneWeek.set(Calendar.YEAR, year);
        oneWeek.add(Calendar.DAY_OF_MONTH, 7);

        String nextSuggestedTime = "";
        String dayOfWeekEnum = "";
        // Starts at the current moment and is advanced before each check, so today is never
        // suggested.
        Calendar tomorrow = Calendar.getInstance();

        // Check the following days until one is open outside its unavailable period,
        // giving up with an empty result once a week from the given date has passed.
        while (true) {
            // Tested before advancing, so the last day examined can be up to one day past the
            // limit.
            if (tomorrow.getTime().after(oneWeek.getTime())) {
                nextSuggestedTime = "";
                dayOfWeekEnum = "";
                break;
            }
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            int tomorrowDay = tomorrow.get(Calendar.DAY_OF_MONTH);
            int tomorrowMonth = tomorrow.get(Calendar.MONTH);
            int tomorrowYear = tomorrow.get(Calendar.YEAR);
            int tomorrowDayOfYear = tomorrow.get(Calendar.DAY_OF_YEAR);
            DayOfYearKey tomorrowDayOfYearKey = new DayOfYearKey(tomorrowDayOfYear,tomorrowYear);
            String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(tomorrowDay, tomorrowMonth, tomorrowYear);
            if (businessHourMap.containsKey(dayOfWeek)) {
                nextSuggestedTime = businessHourMap.get(dayOfWeek).get(0).getFrom();
                dayOfWeekEnum = businessHourMap.get(dayOfWeek).get(0).getDayOfWeek();
            } else {
                // A weekday without hours is skipped without checking its unavailable period.
                continue;
            }
            if (businessUnavailableDatesMap.containsKey(tomorrowDayOfYearKey)) {
                // Get disabled period.
                DisabledTimePeriodConfig disabledTimePeriod = businessUnavailableDatesMap.get(tomorrowDayOfYearKey);
                String startTime = disabledTimePeriod.getStartTime();
                String endTime = disabledTimePeriod.getEndTime();
                // The day's start falls inside its disabled period, so the next day is tried;
                // otherwise this day is kept.
                if (businessHoursCommonUtil.isTimeBetween(startTime, endTime, nextSuggestedTime)) {
                    continue;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        if (nextSuggestedTime != "") {
            // Turns the stored 24-hour start into the "h:mm a" form in the default locale, e.g.
            // "14:30" becomes "2:30 PM" before lowercasing.
            int hour = Integer.valueOf(nextSuggestedTime.split(":")[0]);
            int minutes = Integer.valueOf(nextSuggestedTime.split(":")[1]);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minutes);
            nextSuggestedTime = simpleDateFormat.format(c.getTime());
        }
        // When no day was found both parts are empty and the result is a single space.
        String finalNextSuggestedTime = dayOfWeekEnum.toLowerCase() + " " + nextSuggestedTime.toLowerCase();

        return finalNextSuggestedTime;
    }

}
