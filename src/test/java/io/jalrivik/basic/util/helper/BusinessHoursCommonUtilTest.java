/*
 * Tests BusinessHoursCommonUtil directly, with no Robolectric runner or context: isValidTime over
 * lists of open ranges, the HTML texts made from OpenHoursBreakdown ranges, and
 * setBusinessOpenHours, which appends to a list the parts of an open range left outside a closed
 * one. The hours builder is package-private and static so that the pick-up and delivery helper
 * tests build their ranges the same way.
 */
package io.jalrivik.basic.util.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.jalrivik.basic.rest.domain.BusinessOpenHours;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import openhours.OpenHoursBreakdown;

import org.junit.Test;

/**
 * The time checks and hour texts both the pick-up and the delivery helpers build on.
 */
public class BusinessHoursCommonUtilTest {

    /**
     * JUnit creates a new test object for each test method, so each test gets its own instance.
     */
    private final BusinessHoursCommonUtil util = new BusinessHoursCommonUtil();

    @Test
    public void bothEndsOfARangeAreOpen() {
        List<BusinessOpenHours> day = Collections.singletonList(hours("09:30", "17:15"));
        // Checked to the minute and both ends are inclusive, so 9:29 and 17:16, one minute
        // outside, are refused.
        assertTrue(util.isValidTime(day, 9, 30));
        assertTrue(util.isValidTime(day, 17, 15));
        assertFalse(util.isValidTime(day, 9, 29));
        assertFalse(util.isValidTime(day, 17, 16));
        // An empty list is closed here; open-all-day for no hours is decided by the delivery
        // helper, not by this check.
        assertFalse(util.isValidTime(new ArrayList<>(), 12, 0));
    }

    @Test
    public void aSecondRangeCountsAndEqualEndsMeanAllDay() {
        List<BusinessOpenHours> split = Arrays.asList(hours("09:00", "11:00"), hours("17:00", "22:00"));
        assertTrue(util.isValidTime(split, 18, 0));
        assertFalse(util.isValidTime(split, 12, 0));
        // A range whose start and end are both 00:00 counts as open all day.
        assertTrue(util.isValidTime(Collections.singletonList(hours("00:00", "00:00")), 3, 0));
    }

    @Test
    public void rangesShowOnATwelveHourClock() {
        // 13:05 shows as 01:05pm and hour 00 as 12:00am, and 00:00 to 24:00 collapses to 24/7;
        // getRowTimeFormat takes ints and gives upper-case AM and PM with no bold.
        assertEquals("<b>01:05pm</b> to <b>09:00pm</b>",
                util.getBusinessOpenTimeFormat(new OpenHoursBreakdown("13", "05", "21", "00")));
        assertEquals("<b>12:00am</b> to <b>12:30pm</b>",
                util.getBusinessOpenTimeFormat(new OpenHoursBreakdown("00", "00", "12", "30")));
        assertEquals("<b>24/7</b>", util.getBusinessOpenTimeFormat(new OpenHoursBreakdown("00", "00", "24", "00")));
        assertEquals("08:00AM to 12:30PM", util.getRowTimeFormat(8, 0, 12, 30));
    }

    @Test
    public void aClosedPeriodInsideTheHoursSplitsThemInTwo() {
        List<String> open = new ArrayList<>();
        // Closed 12:00 to 14:00 inside open 09:00 to 22:00 leaves two entries, the earlier part
        // first.
        util.setBusinessOpenHours(breakdown("09:00", "22:00"), breakdown("12:00", "14:00"), open);
        assertEquals(Arrays.asList("<b>09:00am</b> to <b>12:00pm</b>", "<b>02:00pm</b> to <b>10:00pm</b>"), open);
    }

    /**
     * The only caller (BusinessDeliveryHourHelper) passes the date's closed period as the second
     * breakdown, so what is left open is the part of the hours outside it.
     */
    @Test
    public void aClosedPeriodOverlappingOneEndLeavesTheOtherPartOpen() {
        List<String> open = new ArrayList<>();
        // Closed 08:00 to 11:00 overlaps the start, leaving 11:00 to 22:00; below, 20:00 to 23:00
        // overlaps the end, leaving 09:00 to 20:00.
        util.setBusinessOpenHours(breakdown("09:00", "22:00"), breakdown("08:00", "11:00"), open);
        assertEquals(Collections.singletonList("<b>11:00am</b> to <b>10:00pm</b>"), open);

        // setBusinessOpenHours appends to the list it is given, so the list is emptied before the
        // second call.
        open.clear();
        util.setBusinessOpenHours(breakdown("09:00", "22:00"), breakdown("20:00", "23:00"), open);
        assertEquals(Collections.singletonList("<b>09:00am</b> to <b>08:00pm</b>"), open);
    }

    static BusinessOpenHours hours(String from, String to) {
        BusinessOpenHours hours = new BusinessOpenHours();
        hours.setFrom(from);
        hours.setTo(to);
        return hours;
    }

    private static OpenHoursBreakdown breakdown(String from, String to) {
        // Expects "HH:mm"; hour and minute stay strings and are passed as from hour, from minute,
        // to hour, to minute.
        String[] f = from.split(":");
        String[] t = to.split(":");
        return new OpenHoursBreakdown(f[0], f[1], t[0], t[1]);
    }
}
