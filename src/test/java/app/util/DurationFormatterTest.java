/*
 * Checks DurationFormatter.format on minute counts. Each unit that is not zero shows its count,
 * its singular or plural name and a trailing space, and zero or a negative count gives an empty
 * string.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {

    @Test
    public void formatsEachUnitWithSingularAndPlural() {
        // 1500 minutes is 1440 plus 60, so one day and one hour.
        assertEquals("1 Day 1 Hour ", DurationFormatter.format(1500));
        // The units used are 40320 minutes to a month, 10080 to a week, 1440 to a day and 60 to an
        // hour.
        assertEquals("1 Month 2 Weeks 3 Days 2 Hours 1 Minute ",
                DurationFormatter.format(40320 + 2 * 10080 + 3 * 1440 + 2 * 60 + 1));
    }

    @Test
    public void zeroOrNegativeIsEmpty() {
        assertEquals("", DurationFormatter.format(0));
        assertEquals("", DurationFormatter.format(-5));
    }
}
