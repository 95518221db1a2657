package openhours;

/**
 * One time range split into its parts, as strings taken from "H:mm" values: "09:30" to "24:00"
 * gives start "09", "30" and end "24", "00". The parts are kept as given.
 */
public class OpenHoursBreakdown {

    private final String startHour;
    private final String startMinute;
    private final String endHour;
    private final String endMinute;

    public OpenHoursBreakdown(String startHour, String startMinute, String endHour, String endMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getStartMinute() {
        return startMinute;
    }

    public String getEndHour() {
        return endHour;
    }

    public String getEndMinute() {
        return endMinute;
    }

    @Override
    public String toString() {
        return startHour + ":" + startMinute + "-" + endHour + ":" + endMinute;
    }
}
