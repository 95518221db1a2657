package io.jalrivik.basic.util.helper;

import lombok.Getter;
import lombok.Setter;

/**
 * One day offered in the checkout date picker: the day of the month ("5"), the short weekday
 * ("MON") and the full readable date that identifies the day when it is selected.
 */
@Getter
@Setter
public class CheckoutSelectionDateFormat {
    private String dateInMonth;
    private String dateInWeek;
    private String currentDate;
}
