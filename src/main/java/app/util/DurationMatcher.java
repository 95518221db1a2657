/*
 * Filters a list of price durations down to those that apply at a given moment in a named time
 * zone, kept in priority order. getBestMatchingPriceGroup sorts a copy of the list, then tests
 * each entry against the first rule it sets: a weekday name, an absolute start and end date-time,
 * a set of calendar dates, or a weekly day-and-time window. Private helpers turn a moment into an
 * uppercase English weekday name, map such names to Calendar constants, and rebuild Calendar
 * fields as a seconds-precision Date. The helpers and the weekly check share parseFormat, whose
 * zone is reset before each parse.
 */
package app.util;

import io.jalrivik.utils.calc.pricing.Duration;
import io.jalrivik.utils.calc.pricing.DurationUtil;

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

public class DurationMatcher extends DurationUtil{

    /**
     * Index order matches Calendar's Sunday-first week; getDayOfWeek results and weekly-window day
     * names are compared against these exact uppercase strings.
     */
    private List<String> weekDays = Arrays.asList("SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY");
    private DateFormat parseFormat;
    private String dateTimePattern = "yyyy-MM-dd HH:mm";
    private String dateOnlyPattern = "yyyy-MM-dd";
    private String dayTimePattern = "EEEE HH:mm";
    private Locale locale;

    public DurationMatcher(Locale locale){
        // Seconds-precision English parser for the strings built by buildDateFromCalendar and for
        // the current time; callers set its zone before each parse.
        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        this.locale = locale;
    }

    private String getWeekdayName(Date date, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", locale);
        return sdf.format(date).toUpperCase();
    }

    /**
     * Writes the calendar's wall-clock fields as "yyyy-MM-dd HH:mm:ss" text and parses it in
     * timeZone, so seconds survive but milliseconds are dropped. Parts under 10 get a leading
     * zero: month 3, day 7 and hour 9 become "03", "07" and "09".
     */
    private Date buildDateFromCalendar(Calendar calendar, TimeZone timeZone) throws ParseException {
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        // Despite its name, day holds the padded month and fills the second slot of the format
        // string below.
        String day = (calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + month : month; // month is zero-based
        String dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + dayOfMonth : dayOfMonth;
        String hourOfDay = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + hourOfDay : hourOfDay;
        String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
        minutes = (calendar.get(Calendar.MINUTE) < 10) ? "0" + minutes : minutes;
        String seconds = String.valueOf(calendar.get(Calendar.SECOND));
        seconds = (calendar.get(Calendar.SECOND) < 10) ? "0" + seconds : seconds;
        String dateTime = String.format("%s-%s-%s %s:%s:%s", year, day, dayOfMonth, hourOfDay, minutes, seconds);
        parseFormat.setTimeZone(timeZone);
        return parseFormat.parse(dateTime);
    }

    /**
     * Converts a weekday name to its Calendar constant through its position in weekDays; a name
     * not in the list gives 404.
     */
    private int getCalendarDayOfWeekIndex(String dayOfWeek){
        switch(weekDays.indexOf(dayOfWeek)){
            case 0:
                return Calendar.SUNDAY;
            case 1:
                return Calendar.MONDAY;
            case 2:
                return Calendar.TUESDAY;
            case 3:
                return Calendar.WEDNESDAY;
            case 4:
                return Calendar.THURSDAY;
            case 5:
                return Calendar.FRIDAY;
            case 6:
                return Calendar.SATURDAY;
            default:
                return 404;
        }
    }

    /**
     * Formats the moment in timeZone and parses the text back in the default zone, so the date
     * part, and with it the weekday, is the one seen in timeZone; the result is an uppercase
     * English name such as "TUESDAY".
     */
    private String getDayOfWeek(Date date, TimeZone timeZone){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DateFormat cSdf = new SimpleDateFormat("E,yyyy-MM-dd hh:mm");
        DateFormat currentFormat = new SimpleDateFormat("E,yyyy-MM-dd hh:mm");
        currentFormat.setTimeZone(timeZone);
        Date currentDate = null;
        try {
            currentDate = cSdf.parse(currentFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getWeekdayName(currentDate, Locale.ENGLISH);
    }

    @Override
    public List<Duration> getBestMatchingPriceGroup(List<Duration> list, Date currentTime, String timeZone){
        List<Duration> durations = new ArrayList<>();
        TimeZone timeZone1 = TimeZone.getTimeZone(timeZone);
        // Sorting a copy leaves the caller's list in its order; lower priority values come first,
        // and the result keeps that order.
        list = new ArrayList<>(list);
        Collections.sort(list, new Comparator<Duration>() {
            @Override
            public int compare(Duration o1, Duration o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });
        // Each duration is judged only by the first criterion it sets, in this order. Passing
        // entries reach the add at the bottom, except in the weekly-window branch, which adds its
        // own matches and always continues.
        for(Duration duration : list){
            if(duration.getDayOfWeek() != null){
                if(!getDayOfWeek(currentTime, timeZone1).equals(duration.getDayOfWeek())){
                    continue;
                }
            } else if(duration.getStartTime() != null && duration.getEndTime() != null){
                boolean isValid = true;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimePattern);
                simpleDateFormat.setTimeZone(timeZone1);
                String currentDateTime = simpleDateFormat.format(currentTime);
                // Both strings use the zero-padded "yyyy-MM-dd HH:mm" form, so string order equals
                // time order; both bounds are inclusive, so a time equal to the end string still
                // matches.
                isValid = currentDateTime.compareTo(duration.getStartTime()) >= 0 && currentDateTime.compareTo(duration.getEndTime()) <= 0 ? true : false;
                if(!isValid){
                    continue;
                }
            } else if(duration.getSpecificDates() != null){
                boolean isValid = false;
                List<String> specificDates = duration.getSpecificDates();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateOnlyPattern);
                simpleDateFormat.setTimeZone(timeZone1);
                String currentDate = simpleDateFormat.format(currentTime);
                for(String specificDate : specificDates){
                    if(currentDate.equals(specificDate)){
                        isValid = true;
                        break;
                    }
                }
                if(!isValid){
                    continue;
                }
            } else {
                // Weekly window: both ends are placed in the current week at the given "DAY HH:mm"
                // values. A duration lacking either end, like one with no criterion at all, is
                // never added.
                if (duration.getStartDayAndTime() != null && duration.getEndDayAndTime() != null){
                    Calendar calendar = Calendar.getInstance(timeZone1);
                    // "FRIDAY 18:00" splits into "FRIDAY", hour 18 and minute 0.
                    calendar.set(Calendar.DAY_OF_WEEK, getCalendarDayOfWeekIndex(duration.getStartDayAndTime().split(" ")[0]));
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(duration.getStartDayAndTime().split(" ")[1].split(":")[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(duration.getStartDayAndTime().split(" ")[1].split(":")[1]));
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Calendar nextWeekMonday = Calendar.getInstance(timeZone1);
                    nextWeekMonday.set(Calendar.DAY_OF_WEEK, getCalendarDayOfWeekIndex(duration.getEndDayAndTime().split(" ")[0]));
                    nextWeekMonday.set(Calendar.HOUR_OF_DAY, Integer.parseInt(duration.getEndDayAndTime().split(" ")[1].split(":")[0]));
                    nextWeekMonday.set(Calendar.MINUTE, Integer.parseInt(duration.getEndDayAndTime().split(" ")[1].split(":")[1]));
                    // The end is stretched to the end of its minute, but buildDateFromCalendar
                    // keeps only whole seconds, leaving HH:mm:59.
                    nextWeekMonday.set(Calendar.SECOND, 59);
                    nextWeekMonday.set(Calendar.MILLISECOND, 999);
                    // An end before the start means the window wraps over the week boundary, e.g.
                    // FRIDAY 18:00 to MONDAY 06:00. If now is before this week's Monday 06:00, the
                    // start moves back to last Friday; otherwise the end moves on to next Monday.
                    if (nextWeekMonday.before(calendar)) {
                        if (currentTime.before(nextWeekMonday.getTime())) {
                            calendar.add(Calendar.WEEK_OF_YEAR, -1);
                        } else {
                            nextWeekMonday.add(Calendar.WEEK_OF_YEAR, 1);
                        }
                    }
                    try {
                        Date weekRange = buildDateFromCalendar(calendar, timeZone1);
                        Date nextWeekMondayDate = buildDateFromCalendar(nextWeekMonday, timeZone1);
                        Date today = null;
                        parseFormat.setTimeZone(timeZone1);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        sdf.setTimeZone(timeZone1);
                        // The current time is cut to whole seconds in the same way, so all three
                        // dates compare at equal precision; both bounds here are exclusive.
                        today = parseFormat.parse(sdf.format(currentTime));
                        if (today.after(weekRange)) {
                            if (today.before(nextWeekMondayDate)) {
                                durations.add(duration);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            durations.add(duration);
        }
        return durations;
    }


}
