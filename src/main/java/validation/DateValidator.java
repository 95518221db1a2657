package validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks dates in the yyyy-MM-dd form the server takes (for example a birthday).
 */
public final class DateValidator {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private DateValidator() {
    }

    /**
     * True only for a real calendar date written exactly as yyyy-MM-dd: "2001-02-29", "2001-2-3"
     * and trailing text are rejected, and so is null.
     */
    public static boolean isValid(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
