package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.util.Log;

import openhours.DayOfYearKey;
import openhours.OpenHoursBreakdown;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DisabledTimePeriodConfig;
import io.jalrivik.basic.rest.domain.PurchaseUnavailableDates;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.AppPreferences;
import app.util.CollectionUtils;
import app.util.DurationFormatter;
import app.util.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The pick-up counterpart of BusinessDeliveryHourHelper: the business's open hours by weekday and
 * the dates on which pick-up is switched off for part of the day, with the same questions
 * answered from them (is a time open, is a day closed, what are today's hours, when does it open
 * next).
 *
 * <p>Open hours come from BusinessInfo.getOpenHours(). An entry for EVERYDAY applies to every
 * weekday. An empty list means open all day on every weekday. Without pick-up support the map
 * stays empty, so every day is closed. Unavailable periods are the business's purchase
 * unavailable dates whose type is PICK_UP (the first period of each date counts).
 */
public class BusinessOpenHourHelper implements BusinessHoursManagementService {

    private static final String TAG = BusinessOpenHourHelper.class.getSimpleName();
    private static final String DAY_IN_WEEK_FORMAT = "EEEE";
    private static final String ALL_DAY_MARKER = "<b>24/7</b>";
    private static final String DEFAULT_START_TIME = "00:00";
    private static final String DEFAULT_END_TIME = "24:00";
    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final int SLOT_MINUTES = 15;
    private static final String[] WEEK_DAYS = {DayOfWeek.SUNDAY.name(), DayOfWeek.MONDAY.name(),
            DayOfWeek.TUESDAY.name(), DayOfWeek.WEDNESDAY.name(), DayOfWeek.THURSDAY.name(),
            DayOfWeek.FRIDAY.name(), DayOfWeek.SATURDAY.name()};

    private final BusinessInfo businessInfo;
    private final Context context;
    private final BusinessHoursCommonUtil businessHoursCommonUtil;
    /**
     * Weekday name ("MONDAY") to that day's ranges, in input order. A weekday without a key is
     * closed for pick-up.
     */
    private final Map<String, List<BusinessOpenHours>> businessHourMap = new HashMap<>();
    private final Map<DayOfYearKey, DisabledTimePeriodConfig> businessUnavailableDatesMap = new HashMap<>();

    /**
     * collectionMethod is the order's collection method as the callers know it; the hours read are
     * always the pick-up (open) hours.
     */
    public BusinessOpenHourHelper(BusinessInfo businessInfo, String collectionMethod, Context context) {
        this.businessInfo = businessInfo;
        this.context = context;
        this.businessHoursCommonUtil = new BusinessHoursCommonUtil(businessInfo, context);
        loadOpenHours();
        loadUnavailablePickupDates();
    }

    private void loadOpenHours() {
        if (businessInfo == null || !businessInfo.isPickUpSupported()) {
            return;
        }
        List<BusinessOpenHours> openHours = businessInfo.getOpenHours();
        if (openHours == null || openHours.isEmpty()) {
            for (String day : WEEK_DAYS) {
                BusinessOpenHours allDay = new BusinessOpenHours();
                allDay.setDayOfWeek(day);
                allDay.setFrom(DEFAULT_START_TIME);
                allDay.setTo(DEFAULT_END_TIME);
                addHours(day, allDay);
            }
            return;
        }
        for (BusinessOpenHours hours : openHours) {
            if (hours.getFrom() == null || hours.getDayOfWeek() == null) {
                continue;
            }
            // A missing end means open until the end of the day.
            if (hours.getTo() == null) {
                hours.setTo(DEFAULT_END_TIME);
            }
            if (DayOfWeek.EVERYDAY.name().equals(hours.getDayOfWeek())) {
                for (String day : WEEK_DAYS) {
                    addHours(day, hours);
                }
            } else {
                addHours(hours.getDayOfWeek(), hours);
            }
        }
        Log.d(TAG, "Pick-up open days: " + businessHourMap.keySet().size());
    }

    private void addHours(String day, BusinessOpenHours hours) {
        List<BusinessOpenHours> dayHours = businessHourMap.get(day);
        if (dayHours == null) {
            dayHours = new ArrayList<>();
            businessHourMap.put(day, dayHours);
        }
        dayHours.add(hours);
    }

    private void loadUnavailablePickupDates() {
        if (businessInfo == null) {
            return;
        }
        List<PurchaseUnavailableDates> unavailableDates = businessInfo.getPurchaseUnavailableDates();
        if (CollectionUtils.isEmpty(unavailableDates)) {
            return;
        }
        for (PurchaseUnavailableDates unavailable : unavailableDates) {
            if (!CollectionMethod.PICK_UP.name().equals(unavailable.getType())
                    || CollectionUtils.isEmpty(unavailable.getDisabledTimeList())
                    || unavailable.getDisabledDate() == null) {
                continue;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(unavailable.getDisabledDate());
            businessUnavailableDatesMap.put(new DayOfYearKey(cal.get(Calendar.DAY_OF_YEAR), cal.get(Calendar.YEAR)),
                    unavailable.getDisabledTimeList().get(0));
        }
    }

    private List<BusinessOpenHours> hoursOf(String dayOfWeek) {
        List<BusinessOpenHours> hours = businessHourMap.get(dayOfWeek);
        return hours != null ? hours : new ArrayList<>();
    }

    private static String currentDayOfWeek(Calendar calendar) {
        return new SimpleDateFormat(DAY_IN_WEEK_FORMAT, Locale.ENGLISH).format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
    }

    /**
     * True when the time is within the day's open hours and outside that date's unavailable
     * period. month is zero-based, as in Calendar.
     */
    @Override
    public boolean isThisValidTime(int day, int month, int year, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        DayOfYearKey key = new DayOfYearKey(cal.get(Calendar.DAY_OF_YEAR), year);
        DisabledTimePeriodConfig disabled = businessUnavailableDatesMap.get(key);
        if (disabled != null && businessHoursCommonUtil.isTimeBetween(disabled.getStartTime(), disabled.getEndTime(), hour + ":" + minute)) {
            return false;
        }
        String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(day, month, year);
        return businessHourMap.containsKey(dayOfWeek)
                && businessHoursCommonUtil.isValidTime(businessHourMap.get(dayOfWeek), hour, minute);
    }

    /**
     * The day's pick-up hours as text: the pick-up helper text followed by "from" and the single
     * range (or just the range when it is 24/7), or by the ranges joined with "and". Null when the
     * day has no hours.
     */
    @Override
    public String getBusinessOpenTime(int day, int month, int year, String searchedDay) {
        String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(day, month, year);
        List<String> ranges = new ArrayList<>();
        for (BusinessOpenHours hours : hoursOf(dayOfWeek)) {
            ranges.add(businessHoursCommonUtil.getBusinessOpenTimeFormat(getBusinessOpenTimeBreakDown(hours)));
        }
        return openTimeText(ranges);
    }

    /**
     * Same as getBusinessOpenTime for the calendar's date, with each range cut around that date's
     * unavailable period.
     */
    @Override
    public String getBusinessOpenTimeWording(Calendar calendar) {
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), year);
        DisabledTimePeriodConfig disabled = businessUnavailableDatesMap.get(new DayOfYearKey(dayOfYear, year));
        List<String> ranges = new ArrayList<>();
        for (BusinessOpenHours hours : hoursOf(dayOfWeek)) {
            OpenHoursBreakdown open = getBusinessOpenTimeBreakDown(hours);
            if (disabled != null) {
                businessHoursCommonUtil.setBusinessOpenHours(open, getBusinessUnavailableTimeBreakDown(disabled), ranges);
            } else {
                ranges.add(businessHoursCommonUtil.getBusinessOpenTimeFormat(open));
            }
        }
        return openTimeText(ranges);
    }

    private String openTimeText(List<String> ranges) {
        if (ranges.isEmpty()) {
            return null;
        }
        Context localized = LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context));
        StringBuilder text = new StringBuilder(context.getString(R.string.purchase_screen_pickup_helper_text));
        if (ranges.size() == 1) {
            String range = ranges.get(0);
            if (ALL_DAY_MARKER.equals(range)) {
                text.append(" ").append(range);
            } else {
                text.append(" ").append(localized.getString(R.string.order_available_time_join_from)).append(" ").append(range);
            }
            return text.toString();
        }
        String and = localized.getString(R.string.order_available_time_join_and);
        text.append(" ").append(ranges.get(0));
        for (int i = 1; i < ranges.size(); i++) {
            text.append(" ").append(and).append(" ").append(ranges.get(i));
        }
        return text.toString();
    }

    /**
     * Only the weekly hours decide; a date with an unavailable period still counts as open.
     */
    @Override
    public boolean isShopClosedToday(int day, int month, int year) {
        return !businessHourMap.containsKey(businessHoursCommonUtil.getDayOfWeek(day, month, year));
    }

    /**
     * True when the day has a single range that has not started yet at the given time (the
     * opening minute itself still counts as not yet open).
     */
    public boolean isFoodTruckYetToOpen(int day, int month, int year, int hour, int minute) {
        String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(day, month, year);
        return businessHoursCommonUtil.isYetToOpen(hoursOf(dayOfWeek), hour, minute);
    }

    /**
     * The ready-time text when pick-up time can't be chosen: the preparation time, e.g. "Ready in
     * 1 Hour 15 Minutes".
     */
    public String getPreparationTime(int preparationTimeInMinutes) {
        String duration = DurationFormatter.format(preparationTimeInMinutes).trim();
        if (duration.isEmpty()) {
            return context.getString(R.string.core_pickup_ready_now);
        }
        return String.format(context.getString(R.string.core_pickup_ready_in), duration);
    }

    /**
     * The times a pick-up can be ordered for on the given weekday ("MONDAY", any case): every
     * quarter hour within the day's ranges, ends included, in "hh:mm AM" form (e.g. "09:30 AM"),
     * earliest first, without repeats. A range that starts and ends at the same time, or runs
     * 00:00 to 24:00, covers the whole day. A closed day gives an empty list.
     */
    public List<String> getBusinessOperationHoursAsTimeSlots(String dayOfWeek) {
        List<Integer> minutesOfDay = new ArrayList<>();
        if (dayOfWeek == null) {
            return new ArrayList<>();
        }
        for (BusinessOpenHours hours : hoursOf(dayOfWeek.trim().toUpperCase(Locale.ENGLISH))) {
            int start = minutesOf(hours.getFrom());
            int end = minutesOf(hours.getTo());
            if (start == end || (start == 0 && end >= MINUTES_PER_DAY)) {
                start = 0;
                end = MINUTES_PER_DAY - SLOT_MINUTES;
            }
            for (int minute = start; minute <= Math.min(end, MINUTES_PER_DAY - 1); minute += SLOT_MINUTES) {
                if (!minutesOfDay.contains(minute)) {
                    minutesOfDay.add(minute);
                }
            }
        }
        Collections.sort(minutesOfDay);
        SimpleDateFormat slotFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        Calendar slot = Calendar.getInstance();
        List<String> slots = new ArrayList<>();
        for (int minute : minutesOfDay) {
            slot.set(Calendar.HOUR_OF_DAY, minute / 60);
            slot.set(Calendar.MINUTE, minute % 60);
            slots.add(slotFormat.format(slot.getTime()));
        }
        return slots;
    }

    /**
     * "H:mm" as minutes since midnight; "24:00" gives 1440.
     */
    private static int minutesOf(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * "H:mm" strings split at the colon: "09:30" to "24:00" gives 09, 30, 24, 00.
     */
    @Override
    public OpenHoursBreakdown getBusinessOpenTimeBreakDown(BusinessOpenHours openHours) {
        String[] from = openHours.getFrom().split(":");
        String[] to = openHours.getTo().split(":");
        return new OpenHoursBreakdown(from[0], from[1], to[0], to[1]);
    }

    @Override
    public OpenHoursBreakdown getBusinessUnavailableTimeBreakDown(DisabledTimePeriodConfig disabledTimePeriodConfig) {
        String[] from = disabledTimePeriodConfig.getStartTime().split(":");
        String[] to = disabledTimePeriodConfig.getEndTime().split(":");
        return new OpenHoursBreakdown(from[0], from[1], to[0], to[1]);
    }

    /**
     * Whether pick-up is open now, by today's weekly hours.
     */
    @Override
    public boolean isCurrentDayBetweenStartAndEndDate() {
        return isOpenAt(Calendar.getInstance());
    }

    /**
     * Whether pick-up is open the given number of minutes from now (which may be tomorrow).
     */
    @Override
    public boolean isCurrentTimeBetweenStartAndEndTime(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return isOpenAt(time);
    }

    private boolean isOpenAt(Calendar time) {
        String dayOfWeek = currentDayOfWeek(time);
        return businessHourMap.containsKey(dayOfWeek)
                && businessHoursCommonUtil.isValidTime(businessHourMap.get(dayOfWeek), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    /**
     * The first opening after the given date within a week, as the lower-case weekday and time,
     * e.g. "tuesday 9:00 am". A day's first range counts unless its start falls in that date's
     * unavailable period. " " (empty day and time) when nothing opens within the week.
     */
    @Override
    public String nextSuggestedTime(int day, int month, int year) {
        Calendar limit = Calendar.getInstance();
        limit.set(Calendar.YEAR, year);
        limit.set(Calendar.MONTH, month);
        limit.set(Calendar.DAY_OF_MONTH, day);
        limit.add(Calendar.DAY_OF_MONTH, 7);

        String time = "";
        String dayName = "";
        Calendar next = Calendar.getInstance();
        while (!next.getTime().after(limit.getTime())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
            String dayOfWeek = businessHoursCommonUtil.getDayOfWeek(next.get(Calendar.DAY_OF_MONTH), next.get(Calendar.MONTH), next.get(Calendar.YEAR));
            List<BusinessOpenHours> hours = businessHourMap.get(dayOfWeek);
            if (hours == null || hours.isEmpty()) {
                continue;
            }
            String start = hours.get(0).getFrom();
            DisabledTimePeriodConfig disabled = businessUnavailableDatesMap.get(
                    new DayOfYearKey(next.get(Calendar.DAY_OF_YEAR), next.get(Calendar.YEAR)));
            if (disabled != null && businessHoursCommonUtil.isTimeBetween(disabled.getStartTime(), disabled.getEndTime(), start)) {
                continue;
            }
            time = start;
            dayName = dayOfWeek;
            break;
        }
        if (!time.isEmpty()) {
            String[] parts = time.split(":");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            c.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
            time = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(c.getTime());
        }
        return dayName.toLowerCase(Locale.ENGLISH) + " " + time.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Compares day of year and year in the default time zone, ignoring the time of day.
     */
    @Override
    public boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }
}
