/*
 * Selects the pricing durations that apply at a given moment in a named time zone.
 * getBestMatchingPriceGroup sorts the durations by priority and keeps each one whose rule matches
 * currentTime. To test the rules, the private helpers turn that time into day names, zero-padded
 * date strings or Date values in the zone. The instance carries a SimpleDateFormat whose time zone
 * is reset on each use, so formatter state is shared across calls.
 */
package io.jalrivik.utils.calc.pricing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date & Time Utilities are provided here.
 */
public class DurationUtil {

    /**
     * Shared by buildDateFromCalendar and the weekly-window branch; each sets its time zone before
     * use, and the zone from the last call stays on it.
     */
    private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Rebuilds the calendar's wall-clock fields as zero-padded text and parses it in tz, which
     * yields the same instant with milliseconds dropped. For example, MONTH 0 becomes "01" and
     * 9:05:00 becomes "09:05:00".
     */
    private Date buildDateFromCalendar(Calendar c, TimeZone tz) throws ParseException {

        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        if (c.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + month;
        }
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + day;
        }
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        if (c.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0" + hour;
        }
        String min = String.valueOf(c.get(Calendar.MINUTE));
        if (c.get(Calendar.MINUTE) < 10) {
            min = "0" + min;
        }
        String second = String.valueOf(c.get(Calendar.SECOND));
        if (c.get(Calendar.SECOND) < 10) {
            second = "0" + second;
        }
        String dateTxt = String.format("%s-%s-%s %s:%s:%s", year, month, day, hour, min, second);

        dateFormatter.setTimeZone(tz);
        Date date = dateFormatter.parse(dateTxt);
        return date;

    }

    private List<String> calendarDates = Arrays.asList("SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY");

    /**
     * Maps a day name from calendarDates to Calendar's DAY_OF_WEEK value, which is its list index
     * plus one (SUNDAY 1 to SATURDAY 7); any other string, including lower-case names, gives 404.
     */
    private int getCalendarDayOfWeekIndex(String dayOfWeek) {
        switch (calendarDates.indexOf(dayOfWeek)) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            default:
                return 404;
        }
    }

    /**
     * Formats the instant as wall-clock text in tz and parses that text back in the default zone,
     * so the parsed date's weekday equals the weekday in tz. Returns it upper-cased, as in
     * "MONDAY", or null if parsing fails.
     */
    private String getDayOfWeek(Date date, TimeZone tz) {

        Calendar now = Calendar.getInstance();
        now.setTime(date);

        SimpleDateFormat kullaniciFormat = new SimpleDateFormat("E," + "yyyy-MM-dd" + " " + "hh:mm" + " ", Locale.ENGLISH);

        kullaniciFormat.setTimeZone(tz);


        SimpleDateFormat myDate = new SimpleDateFormat("E," + "yyyy-MM-dd" + " " + "hh:mm" + " ", Locale.ENGLISH);

        try {
            Date parsed = myDate.parse(kullaniciFormat.format(now.getTime()));
            myDate = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            String myDateStrDayOfweek = myDate.format(parsed);
            return myDateStrDayOfweek.toUpperCase();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String dateTimeFormat = "yyyy-MM-dd HH:mm";
    private String dateFormat = "yyyy-MM-dd";
    private String dayTimeFormat = "EEEE HH:mm";

    public List<Duration> getBestMatchingPriceGroup(List<Duration> priceGroupDurations, Date currentTime, String timeZone) {

        List<Duration> duration = new ArrayList<Duration>();
        TimeZone tz = TimeZone.getTimeZone(timeZone);


        // Sorts the caller's list in place by ascending priority, so matches are returned in that
        // order.
        Collections.sort(priceGroupDurations, new Comparator<Duration>() {
            @Override
            public int compare(Duration o1, Duration o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });

        for (Duration d : priceGroupDurations) {
            // Each duration is tested by the first rule whose fields are set: day of week, then
            // start and end time, then specific dates, then a weekly day-and-time window.
            if (d.getDayOfWeek() != null) {
                String dayOfTheWeek = getDayOfWeek(currentTime, tz);
                if (dayOfTheWeek.equals(d.getDayOfWeek())) {
                    duration.add(d);
                }
            } else if (d.getStartTime() != null && d.getEndTime() != null) {
                DateFormat dateTimeFormatter = new SimpleDateFormat(this.dateTimeFormat);
                dateTimeFormatter.setTimeZone(tz);
                String date = dateTimeFormatter.format(currentTime);
                // Plain string comparison works because both sides are zero-padded "yyyy-MM-dd
                // HH:mm" text, so 09:59 sorts before 10:05; both bounds are inclusive.
                if (date.compareTo(d.getStartTime()) >= 0 && date.compareTo(d.getEndTime()) <= 0) {
                    duration.add(d);
                }
            } else if (d.getSpecificDates() != null) {

                List<String> specificDates = d.getSpecificDates();
                boolean isMatching = false;
                // This local formatter shadows the field only within this branch; the weekly
                // branch below uses the field.
                DateFormat dateFormatter = new SimpleDateFormat(this.dateFormat);
                dateFormatter.setTimeZone(tz);
                String date = dateFormatter.format(currentTime);
                for (String specificDate : specificDates) {
                    // A match needs exact "yyyy-MM-dd" equality with today's date in tz.
                    if (date.equals(specificDate)) {
                        isMatching = true;
                        break;
                    }
                }
                if (isMatching) {
                    duration.add(d);
                }
            } else if (d.getStartDayAndTime() != null && d.getEndDayAndTime() != null) {

                Calendar tempInterval = Calendar.getInstance(tz);
                // Values look like "FRIDAY 22:00"; setting DAY_OF_WEEK moves the calendar within
                // its current week in tz.
                tempInterval.set(Calendar.DAY_OF_WEEK, this.getCalendarDayOfWeekIndex(d.getStartDayAndTime().split(" ")[0]));
                tempInterval.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.getStartDayAndTime().split(" ")[1].split(":")[0]));
                tempInterval.set(Calendar.MINUTE, Integer.parseInt(d.getStartDayAndTime().split(" ")[1].split(":")[1]));
                tempInterval.set(Calendar.SECOND, 0);
                tempInterval.set(Calendar.MILLISECOND, 0);
                Calendar tempInterval2 = Calendar.getInstance(tz);
                tempInterval2.set(Calendar.DAY_OF_WEEK, this.getCalendarDayOfWeekIndex(d.getEndDayAndTime().split(" ")[0]));
                tempInterval2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.getEndDayAndTime().split(" ")[1].split(":")[0]));
                tempInterval2.set(Calendar.MINUTE, Integer.parseInt(d.getEndDayAndTime().split(" ")[1].split(":")[1]));
                // The end gets seconds 59.999 so the whole end minute counts, though
                // buildDateFromCalendar keeps only the seconds.
                tempInterval2.set(Calendar.SECOND, 59);
                tempInterval2.set(Calendar.MILLISECOND, 999);
                {
                    //Check Current time
                    Date start = null;
                    Date end = null;
                    Date now = null;

                    try {
                        start = this.buildDateFromCalendar(tempInterval, tz);
                        end = this.buildDateFromCalendar(tempInterval2, tz);
                        dateFormatter.setTimeZone(tz);
                        // Round-trips currentTime through the formatter to drop its milliseconds,
                        // like start and end.
                        now = dateFormatter.parse(dateFormatter.format(currentTime));

                        // If end falls before start, the window crosses the calendar week's
                        // boundary, as in FRIDAY 22:00 to MONDAY 06:00, and a time matches when
                        // after start or before end. Otherwise it must lie strictly between them,
                        // so a time exactly at start does not match.
                        if (end.before(start) ? (now.after(start) || now.before(end)) : (now.after(start) && now.before(end))) {
                            duration.add(d);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return duration;
    }
}
