package app.common;

/**
 * Outcome of AppSecurityChecker.checkDeviceSecurity: whether the device passed, and, when it did
 * not, the message to show before the app closes.
 */
public class ConnectionResult {
    private final boolean passed;
    private final String message;

    public ConnectionResult(boolean passed, String message) {
        this.passed = passed;
        this.message = message;
    }

    /**
     * The message for a failed check; null when the check passed.
     */
    public String getMessage() {
        return message;
    }

    /**
     * True when the device passed every enabled check.
     */
    public boolean isPassed() {
        return passed;
    }
}
