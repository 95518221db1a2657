/*
 * Checks BusinessOpenHourHelper with the "PICK_UP" type over a BusinessInfo that sets only pick-up
 * support and opening hours. Ranges are tagged with DayOfWeek enum names, and an EVERYDAY range
 * applies to each weekday. The Robolectric application is passed in as the helper's context, and
 * dates are given as day, zero-based Calendar month and year.
 */
package io.jalrivik.basic.util.helper;

import static io.jalrivik.basic.util.helper.BusinessHoursCommonUtilTest.hours;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Pick-up (opening-hour) decisions as the checkout, the food-truck banner and the time picker ask
 * them. 7 January 2030 is a Monday.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessOpenHourHelperTest {

    /**
     * The Robolectric application, set before each test and handed to each helper.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void everydayHoursApplyToEachWeekdayAndAMissingEndMeansEndOfDay() {
        // Opens at 09:00 with a null end, so on Tuesday 8 January 23:30 is open and 08:00, before
        // the start, is not.
        BusinessOpenHourHelper helper = helper(true, day(DayOfWeek.EVERYDAY, "09:00", null));
        assertTrue(helper.isThisValidTime(8, Calendar.JANUARY, 2030, 23, 30));
        assertFalse(helper.isThisValidTime(8, Calendar.JANUARY, 2030, 8, 0));
        // The food truck has not opened yet before its first range starts, and has after.
        assertTrue(helper.isFoodTruckYetToOpen(8, Calendar.JANUARY, 2030, 8, 59));
        // One minute either side of the 09:00 opening.
        assertFalse(helper.isFoodTruckYetToOpen(8, Calendar.JANUARY, 2030, 9, 1));

        // With pick-up off the day is closed although its hours are set.
        BusinessOpenHourHelper noPickUp = helper(false, day(DayOfWeek.EVERYDAY, "09:00", "17:00"));
        assertTrue(noPickUp.isShopClosedToday(8, Calendar.JANUARY, 2030));
    }

    @Test
    public void timeSlotsAreEveryQuarterHourWithinTheRangesEndsIncluded() {
        // Ranges are given out of order on purpose; the slots come back sorted by time.
        BusinessOpenHourHelper helper = helper(true,
                day(DayOfWeek.MONDAY, "13:00", "13:30"), day(DayOfWeek.MONDAY, "09:00", "09:15"));
        // 09:00 to 09:15 gives two slots and 13:00 to 13:30 three, 15 minutes apart with both ends
        // included.
        assertEquals(Arrays.asList("09:00 AM", "09:15 AM", "01:00 PM", "01:15 PM", "01:30 PM"),
                helper.getBusinessOperationHoursAsTimeSlots("Monday"));
        // The day name matches "MONDAY" although asked as "Monday"; Tuesday has no range, so its
        // list is empty.
        assertTrue(helper.getBusinessOperationHoursAsTimeSlots("TUESDAY").isEmpty());
    }

    private BusinessOpenHourHelper helper(boolean pickUp, BusinessOpenHours... openHours) {
        BusinessInfo business = new BusinessInfo();
        business.setIsPickUpSupported(pickUp);
        // Arrays.asList gives a fixed-size list.
        business.setOpenHours(Arrays.asList(openHours));
        return new BusinessOpenHourHelper(business, "PICK_UP", context);
    }

    private static BusinessOpenHours day(DayOfWeek dayOfWeek, String from, String to) {
        BusinessOpenHours hours = hours(from, to);
        hours.setDayOfWeek(dayOfWeek.name());
        return hours;
    }
}
