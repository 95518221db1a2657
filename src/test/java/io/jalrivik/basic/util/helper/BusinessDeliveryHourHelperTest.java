/*
 * Checks BusinessDeliveryHourHelper with the "DELIVER" type over a BusinessInfo that sets only
 * delivery support, delivery hours and unavailable dates. Each test builds its own helper through
 * helper, business, monday and unavailable. Expected texts are built from the app's string
 * resources, read through the Robolectric application, so a change to those strings does not break
 * the tests. Dates are passed as day, zero-based Calendar month and year, then hour and minute.
 */
package io.jalrivik.basic.util.helper;

import static io.jalrivik.basic.util.helper.BusinessHoursCommonUtilTest.hours;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.DeliverySettings;
import io.jalrivik.basic.rest.domain.DisabledTimePeriodConfig;
import io.jalrivik.basic.rest.domain.PurchaseUnavailableDates;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Delivery-hour decisions: which times and days take a delivery order, and the hours text the
 * date picker shows. 7 January 2030 is a Monday.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessDeliveryHourHelperTest {

    /**
     * The Robolectric application, set before each test; the helper is given it and the expected
     * texts are read from it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deliveryTakesOnlyTimesWithinThatWeekdaysHours() {
        // Only Monday has hours, so Tuesday 8 January is closed and refuses even 10:00, while
        // 18:00 on Monday 7 January lies past the 17:00 end.
        BusinessDeliveryHourHelper helper = helper(business(true, monday("09:00", "17:00")));
        assertTrue(helper.isThisValidTime(7, Calendar.JANUARY, 2030, 10, 0));
        assertFalse(helper.isThisValidTime(7, Calendar.JANUARY, 2030, 18, 0));
        assertFalse(helper.isThisValidTime(8, Calendar.JANUARY, 2030, 10, 0));
        assertFalse(helper.isShopClosedToday(7, Calendar.JANUARY, 2030));
        assertTrue(helper.isShopClosedToday(8, Calendar.JANUARY, 2030));
    }

    @Test
    public void noHoursMeansAllDayAndNoDeliveryMeansClosed() {
        // With delivery on and an empty hours list, any time on any day passes, and the text is
        // the helper text, one space, then 24/7 in bold.
        BusinessDeliveryHourHelper allDay = helper(business(true));
        assertTrue(allDay.isThisValidTime(8, Calendar.JANUARY, 2030, 3, 0));
        assertEquals(context.getString(R.string.purchase_screen_delivery_helper_text) + " <b>24/7</b>",
                allDay.getBusinessOpenTime(8, Calendar.JANUARY, 2030, null));

        // With delivery off the day is closed and every time is refused, although the hours list
        // is just as empty as above.
        BusinessDeliveryHourHelper none = helper(business(false));
        assertTrue(none.isShopClosedToday(8, Calendar.JANUARY, 2030));
        assertFalse(none.isThisValidTime(8, Calendar.JANUARY, 2030, 3, 0));
    }

    @Test
    public void aClosedPeriodBlocksThoseTimesOnThatDateOnly() {
        BusinessInfo business = business(true, monday("09:00", "17:00"));
        // Both entries fall on Monday 7 January; only the DELIVER one may count for this helper,
        // since the PICK_UP one covers all of 09:00 to 17:00 and would close the day.
        business.setPurchaseUnavailableDates(Arrays.asList(
                unavailable("DELIVER", 7, "12:00", "14:00"),
                unavailable("PICK_UP", 7, "09:00", "17:00")));
        BusinessDeliveryHourHelper helper = helper(business);

        // 13:00 lies inside the DELIVER closed period 12:00 to 14:00, 10:00 does not, and Monday
        // 14 January has no entry at all, so 13:00 passes there.
        assertFalse(helper.isThisValidTime(7, Calendar.JANUARY, 2030, 13, 0));
        assertTrue(helper.isThisValidTime(7, Calendar.JANUARY, 2030, 10, 0));
        assertTrue(helper.isThisValidTime(14, Calendar.JANUARY, 2030, 13, 0));

        // Two ranges left open are joined by this resource; a single range is preceded by
        // order_available_time_join_from instead, and times show on a twelve-hour clock with
        // lower-case am and pm.
        String and = context.getString(R.string.order_available_time_join_and);
        assertEquals(context.getString(R.string.purchase_screen_delivery_helper_text)
                        + " <b>09:00am</b> to <b>12:00pm</b> " + and + " <b>02:00pm</b> to <b>05:00pm</b>",
                helper.getBusinessOpenTimeWording(new GregorianCalendar(2030, Calendar.JANUARY, 7)));
        assertEquals(context.getString(R.string.purchase_screen_delivery_helper_text) + " "
                        + context.getString(R.string.order_available_time_join_from) + " <b>09:00am</b> to <b>05:00pm</b>",
                helper.getBusinessOpenTimeWording(new GregorianCalendar(2030, Calendar.JANUARY, 14)));
    }

    @Test
    public void nextSuggestionIsTheFirstOpeningOfTheNextOpenDay() {
        BusinessDeliveryHourHelper helper = helper(business(true, monday("09:00", "17:00")));
        // Uses the real current date, which works because Monday is the only open day: whatever
        // today is, the suggestion names Monday and its 09:00 opening, written in lower case and
        // without a leading zero.
        Calendar today = Calendar.getInstance();
        assertEquals("monday 9:00 am", helper.nextSuggestedTime(
                today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR)));
    }

    private BusinessDeliveryHourHelper helper(BusinessInfo business) {
        // Always "DELIVER", the type that unavailable entries must carry to close times for this
        // helper.
        return new BusinessDeliveryHourHelper(business, "DELIVER", context);
    }

    private static BusinessOpenHours monday(String from, String to) {
        // hours comes from BusinessHoursCommonUtilTest; the weekday is stored as the enum's name,
        // here "MONDAY".
        BusinessOpenHours hours = hours(from, to);
        hours.setDayOfWeek(DayOfWeek.MONDAY.name());
        return hours;
    }

    private static BusinessInfo business(boolean delivers, BusinessOpenHours... deliveryHours) {
        DeliverySettings settings = new DeliverySettings();
        // Copied into an ArrayList; called with no hours the list is empty, which the helper reads
        // as open all day when delivery is on.
        settings.setDeliveryHours(new ArrayList<>(Arrays.asList(deliveryHours)));
        BusinessInfo business = new BusinessInfo();
        business.setIsDeliverySupported(delivers);
        business.setDeliverySettings(settings);
        return business;
    }

    private static PurchaseUnavailableDates unavailable(String type, int januaryDay, String start, String end) {
        DisabledTimePeriodConfig period = new DisabledTimePeriodConfig();
        period.setStartTime(start);
        period.setEndTime(end);
        PurchaseUnavailableDates dates = new PurchaseUnavailableDates();
        dates.setType(type);
        // Midnight of that day in the default time zone, since GregorianCalendar's date
        // constructor leaves the time fields at zero.
        dates.setDisabledDate(new GregorianCalendar(2030, Calendar.JANUARY, januaryDay).getTime());
        // One closed period per date, given as "HH:mm" start and end strings.
        dates.setDisabledTimeList(Collections.singletonList(period));
        return dates;
    }
}
