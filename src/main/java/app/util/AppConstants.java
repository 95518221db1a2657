package app.util;

public class AppConstants {

    public static final String emptyString = "";
    /**
     * Name of the system property that points every services URL below at another server, for
     * example "http://127.0.0.1:8080" for a local backend in runs and tests. It is read once, when
     * this class is loaded; without it the placeholder host is used.
     */
    public static final String SERVICES_URL_PROPERTY = "app.services.url";
    public static final String servicesUrl = servicesHost();
    public static final String cloverServicesUrl = servicesUrl;
    public static final String cloverServicesBackupUrl = servicesUrl;
    public static final String cloverServicesFallbackUrl = servicesUrl;
    /**
     * Retrofit base URL: the services host with the trailing slash Retrofit requires.
     */
    public static final String BASE_URL = servicesUrl + "/";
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

    /**
     * Dates as the API sends them, e.g. "2024-03-05T14:30:00".
     */
    public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT = "MMM dd, yyyy";
    public static final String DATE_TIME_FORMAT = "MMM dd, yyyy hh:mm a";

    /**
     * The configured host without a trailing slash, so paths that start with "/" can be appended.
     */
    private static String servicesHost() {
        String configured = System.getProperty(SERVICES_URL_PROPERTY);
        String host = (configured == null || configured.trim().isEmpty()) ? "https://services.example" : configured.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

}
