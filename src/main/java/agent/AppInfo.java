package agent;

/**
 * Facts about the running app, sent with the consumer-terms acceptance.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The platform's default HTTP user agent (the http.agent property, e.g. "Dalvik/2.1.0 (Linux;
     * U; Android 13; Pixel 7 Build/TQ3A)"), or "" when the platform sets none.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
