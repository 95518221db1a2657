package openhours;

/**
 * Map key for one calendar date: the day of the year (Calendar.DAY_OF_YEAR) and the year. Two keys
 * are equal when both numbers are, so a date looked up from another Calendar finds its entry.
 */
public final class DayOfYearKey {

    private final int dayOfYear;
    private final int year;

    public DayOfYearKey(int dayOfYear, int year) {
        this.dayOfYear = dayOfYear;
        this.year = year;
    }

    public int getDayOfYear() {
        return dayOfYear;
    }

    public int getYear() {
        return year;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DayOfYearKey)) {
            return false;
        }
        DayOfYearKey other = (DayOfYearKey) o;
        return dayOfYear == other.dayOfYear && year == other.year;
    }

    @Override
    public int hashCode() {
        return 31 * year + dayOfYear;
    }

    @Override
    public String toString() {
        return year + "/" + dayOfYear;
    }
}
