/*
 * Splits a number of minutes into months, weeks, days, hours and minutes, largest first, and names
 * each nonzero unit, singular for 1, each followed by a space. For example 1500 gives 1 day, 1
 * hour and 0 minutes, so "1 Day 1 Hour ". Zero or negative input gives "", because every part is
 * then at most zero.
 */
package app.util;

public class DurationFormatter {
    private static long minutesPerHour = 60;
    private static long minutesPerDay = minutesPerHour * 24L;
    private static long minutesPerWeek = minutesPerDay * 7L;
    /**
     * A month here is a fixed four weeks: 60 × 24 × 7 × 4 = 40320 minutes.
     */
    private static long minutesPerMonth = minutesPerWeek * 4;

    public static String format(long mins) {
        StringBuilder formattedText = new StringBuilder();
        long month = mins / minutesPerMonth;
        mins = mins % minutesPerMonth;

        long weeks = mins / minutesPerWeek;
        mins = mins % minutesPerWeek;


        long days = mins / minutesPerDay;
        mins = mins % minutesPerDay;

        long hours = mins / minutesPerHour;
        mins = mins % minutesPerHour;

        if (month > 0) {
            formattedText.append(month + (month == 1 ? " Month " : " Months "));
        }
        if (weeks > 0) {
            formattedText.append(weeks + (weeks == 1 ? " Week " : " Weeks "));
        }
        if (days > 0) {
            formattedText.append(days + (days == 1 ? " Day " : " Days "));
        }

        if (hours > 0) {
            formattedText.append(hours + (hours == 1 ? " Hour " : " Hours "));
        }

        if (mins > 0) {
            formattedText.append(mins + (mins == 1 ? " Minute " : " Minutes "));
        }

        return formattedText.toString().replace(",", " ");
    }

}
