package app.util;

public class AppConstants {

    public static final String emptyString = "";
    public static final String cloverServicesUrl = "https://services.example";
    public static final String cloverServicesBackupUrl = "https://services.example";
    public static final String cloverServicesFallbackUrl = "https://services.example";
    /**
     * Digits only: "94", then one or more "7", then exactly eight digits, e.g. "94771234567".
     */
    public static final String mobileNumberPattern = "^947+[0-9]{8}$";

    //iso 8601 date time format
    public static final String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * hh is the 12-hour clock, paired with the a marker for AM or PM.
     */
    public static final String displayDateTimeFormat = "MMM dd, hh:mm a";
    public static final String displayDateFormat = "MMM dd";
    public static final String analyticsTrackingId = "YOUR_ANALYTICS_TRACKING_ID";

    public static final String loginTokenPath = "/pgw/api/v1/consumer/login/token";

}
